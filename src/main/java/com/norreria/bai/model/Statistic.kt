/*
 * A plain holder of nullable figures, with amounts kept both as Int and as String.
 */
package com.norreria.bai.model

data class Statistic(
    val description: String?,
    val balance: Int?,
    val balance_str: String?,
    val expenditure: Int?,
    val expenditure_str: String?,
    val income: Int?,
    val income_str: String?,
    val record_num: Int?
)
