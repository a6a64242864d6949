/*
 * Groups five optional history filters, each defaulting to null when omitted.
 */
package com.jalritix.app.domain.repository

data class FiltrosHistorial(
    val periodo: String? = null,
    val quincena: Int? = null,
    val estado: String? = null,
    val proveedorId: String? = null,
    val busqueda: String? = null,
)
