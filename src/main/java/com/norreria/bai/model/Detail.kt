/*
 * Describes one entry, with amount, category, date parts, remark images and deletion flag; every
 * field may be null except record_ts.
 */
package com.norreria.bai.model

data class Detail(
    val description: String?,
    val amount: Int?,
    val amount_str: String?,
    val cate_id: Int?,
    val ct: Int?,
    val day: Int?,
    val emoji_id: Int?,
    val id: Int?,
    val is_del: Boolean?,
    val ledger_id: Int?,
    val month: Int?,
    val record_ts: Long = 0, // 详细时间
    val remark: String?,
    val type: Int?,
    val week: Int?,
    val year: Int?,
    val remark_img: List<String>?
)
