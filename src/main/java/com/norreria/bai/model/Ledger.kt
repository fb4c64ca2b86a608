/*
 * Groups a ledger's name, owner id, icon, start day, usage flags and statistic, all nullable.
 */
package com.norreria.bai.model

data class Ledger(
    val description: String?,
    val ct: Int?,
    val icon: Icon?,
    val id: Int?,
    val is_use: Boolean?,
    val name: String?,
    val start_day: Int?,
    val statistic: Statistic?,
    val time_ledger_is_use: Boolean?,
    val user_id: String?
)
