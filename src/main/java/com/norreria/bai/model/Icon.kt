/*
 * Pairs an optional id and description with an optional image URL string.
 */
package com.norreria.bai.model

data class Icon(
    val description: String?,
    val id: Int?,
    val img_url: String?
)
