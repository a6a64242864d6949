/*
 * Describes one payment method with a label, key-value details and sort position.
 */
package com.jalritix.app.domain.model

data class ConfigPago(
    val id: String,
    val metodo: String,
    val etiqueta: String,
    val datos: Map<String, String>,
    val orden: Int
)
