package com.norreria.bai.model

/**
 * The bill server's answer; an absent list reads as empty.
 */
data class BillInfoModel(
    val replys: List<CreateDetailReply> = emptyList()
)
