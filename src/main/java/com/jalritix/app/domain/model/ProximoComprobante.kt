/*
 * Holds the next comprobante number as a string and whether it may be edited.
 */
package com.jalritix.app.domain.model

data class ProximoComprobante(
    val numero: String,
    val editable: Boolean
)
