/*
 * Lists two acceptance origins, each paired with a lowercase string valor.
 */
package com.jalritix.app.domain.model

enum class OrigenAceptacion(val valor: String) {

    REGISTRO("registro"),

    REACEPTACION("reaceptacion")
}
