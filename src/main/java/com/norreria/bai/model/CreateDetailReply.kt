/*
 * Holds a reply with optional content and ledger detail plus a required integer message type.
 */
package com.norreria.bai.model

data class CreateDetailReply(
    val content: Content?,
    val ledger_detail: LedgerDetail?,
    val msg_type: Int
)
