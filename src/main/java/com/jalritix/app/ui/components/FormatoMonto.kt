package com.jalritix.app.ui.components

import java.math.BigDecimal
import java.util.Locale

/**
 * Formateadores de números a formato venezolano.
 *
 * ## Por qué existen
 * Según el idioma del dispositivo, Java puede formatear con coma para miles
 * y punto para decimales (`Bs. 155,097.00`). En Venezuela se usa al revés:
 * punto para miles y coma para decimales (`Bs. 155.097,00`). Esta utilidad
 * fuerza esa convención usando explícitamente `Locale("es", "VE")` con
 * `String.format`, que respeta el locale indicado sin depender del idioma
 * del dispositivo.
 *
 * ## Patrón usado
 * `%,.2f` imprime el número con separador de miles (el que corresponda
 * al locale: un punto en VE) y exactamente 2 decimales (separados por
 * coma).
 *
 * ## Uso
 * ```
 * suma.aMonedaBs()         // "Bs. 12.345,67"
 * 2_000_789.0.aMonedaBs()  // "Bs. 2.000.789,00"
 * 155_097.0.aNumeroVe()    // "155.097,00"
 * ```
 */
private val LOCALE_VE = Locale("es", "VE")

/** Formatea un monto en bolívares con prefijo "Bs." y formato venezolano. */
fun Double.aMonedaBs(): String = String.format(LOCALE_VE, "Bs. %,.2f", this)

/** Formatea un [BigDecimal] en bolívares con prefijo "Bs." y formato venezolano. */
fun BigDecimal.aMonedaBs(): String = String.format(LOCALE_VE, "Bs. %,.2f", this)

/**
 * Formatea un [BigDecimal] como número con miles y decimales venezolanos,
 * SIN prefijo de moneda.
 */
fun BigDecimal.aNumeroVe(): String = String.format(LOCALE_VE, "%,.2f", this)

/**
 * Formatea un [Double] como número con miles y decimales venezolanos,
 * SIN prefijo de moneda.
 */
fun Double.aNumeroVe(): String = String.format(LOCALE_VE, "%,.2f", this)
