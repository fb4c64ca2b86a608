/*
 * Bundles a category, detail and ledger, each nullable, with an optional description.
 */
package com.norreria.bai.model

data class LedgerDetail(
    val description: String?,
    val category: Category?,
    val detail: Detail?,
    val ledger: Ledger?
)
