/*
 * Holds a category's name and icon; either may be null.
 */
package com.norreria.bai.model

data class Category(
    val name: String?,
    val icon: Icon?
)
