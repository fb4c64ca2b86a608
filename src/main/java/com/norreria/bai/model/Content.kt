/*
 * Holds a title and a text; either may be null.
 */
package com.norreria.bai.model

data class Content(
    val title: String?,
    val text: String?
)
