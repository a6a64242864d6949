package com.jalritix.app.domain.calc

import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.ZoneId

/**
 * Lógica pura de cálculo de retención de IVA.
 */
object CalculoRetencion {

    /**
     * The check is inclusive: a difference of exactly 0.01 still counts as matching.
     */
    private const val TOLERANCIA = 0.01
    private val ZONA_VE = ZoneId.of("America/Caracas")
    // ── Numeración fiscal: reglas para evitar errores de parte del usuario ──
    /** Número de comprobante válido: AAAAMM (6 d.) + correlativo (8 d.) = 14 dígitos. */
    const val LONGITUD_NUMERO_COMPROBANTE = 14   // ej. 20260500000001
    /**
     * BigDecimal.valueOf reads the Double's shortest decimal text, so 2.675 (stored just below)
     * becomes 2.68, half-up.
     */
    fun redondear(valor: Double): Double =
        BigDecimal.valueOf(valor).setScale(2, RoundingMode.HALF_UP).toDouble()

    /** IVA retenido = (monto de IVA × porcentaje de retención) / 100, redondeado a 2 decimales. */
    fun ivaRetenido(montoIva: Double, porcentajeRetencion: Double): Double =
        BigDecimal.valueOf(montoIva).multiply(BigDecimal.valueOf(porcentajeRetencion)).movePointLeft(2)
            .setScale(2, RoundingMode.HALF_UP).toDouble()

    /** Total recalculado a partir de los conceptos: base exenta + base gravada + IVA + IGTF. */
    fun totalCalculado(baseExenta: Double, baseGravada: Double, montoIva: Double, montoIgtf: Double = 0.0): Double =
        redondear(baseExenta + baseGravada + montoIva + montoIgtf)

    /** ¿El total recibido cuadra con la suma de sus partes (tolerancia de 1 centavo)? */
    fun cuadra(
        totalFactura: Double, baseExenta: Double, baseGravada: Double, montoIva: Double, montoIgtf: Double = 0.0
    ): Boolean = BigDecimal.valueOf(totalCalculado(baseExenta, baseGravada, montoIva, montoIgtf))
        .subtract(BigDecimal.valueOf(totalFactura)).abs() <= BigDecimal.valueOf(TOLERANCIA)
    // Régimen quincenal: 1ª = días 1-15, 2ª = días 16-fin de mes.
    /** Periodo contable "AAAAMM" de un comprobante según su fecha de emisión. */
    fun periodo(fecha: LocalDate): String = "%04d%02d".format(fecha.year, fecha.monthValue)
    /**
     * Day 15 belongs to the first half. Day 16 through month end, whether 28, 29, 30 or 31, is the
     * second.
     */
    fun quincena(fecha: LocalDate): Int = if (fecha.dayOfMonth <= 15) 1 else 2
    /** Último día calendario de la quincena que contiene la fecha. */
    fun finDeQuincena(fecha: LocalDate): LocalDate =
        if (fecha.dayOfMonth <= 15) fecha.withDayOfMonth(15)
        else fecha.withDayOfMonth(fecha.lengthOfMonth())
    /** Día 1 o 16 de la quincena que contiene la fecha. */
    fun inicioDeQuincena(fecha: LocalDate): LocalDate =
        fecha.withDayOfMonth(if (fecha.dayOfMonth <= 15) 1 else 16)
    /**
     * The period check keeps the 5th of two different months from matching.
     */
    fun mismaQuincena(a: LocalDate, b: LocalDate): Boolean =
        periodo(a) == periodo(b) && quincena(a) == quincena(b)
    /**
     * This uses Caracas time rather than the device zone, so near midnight it can differ from the
     * phone's date.
     */
    fun hoyVenezuela(): LocalDate = LocalDate.now(ZONA_VE)

    /**
     * Valida la fecha de emisión: no puede ser futura ni anterior a la fecha de la factura.
     * @param hoy fecha de referencia; por defecto hoy en Venezuela.
     * @return mensaje para mostrar al usuario, o null si la validación pasa
     */
    fun validarFechaEmision(fechaEmision: LocalDate, fechaFactura: LocalDate?, hoy: LocalDate = hoyVenezuela()): String? = when {
        // Today or the invoice's own date passes. A null invoice date skips the second check.
        fechaEmision.isAfter(hoy) -> "La fecha de emisión no puede ser futura."
        fechaFactura != null && fechaEmision.isBefore(fechaFactura) ->
            "La fecha de emisión no puede ser anterior a la fecha de la factura."
        else -> null
    }

    /**
     * Alinea el periodo embebido del número (posiciones 1-6) con la fecha de emisión, sin
     * cambiar el correlativo. Solo aplica a números de 14 dígitos: otros formatos se dejan intactos.
     */
    fun sincronizarPeriodoComprobante(numero: String, fechaEmision: LocalDate): String {
        // Example: "20260400000123" emitted in May of that year becomes "20260500000123".
        if (numero.length != LONGITUD_NUMERO_COMPROBANTE || !numero.all { it.isDigit() }) return numero
        return periodo(fechaEmision) + numero.substring(6)
    }

    /** Correlativo del número mínimo si es del mes de emisión; 1 en cualquier otro caso. */
    fun correlativoMinimo(numeroMinimo: String?, fechaEmision: LocalDate): Int {
        val minimoDelMes = numeroMinimo
            ?.takeIf { it.length == LONGITUD_NUMERO_COMPROBANTE && it.startsWith(periodo(fechaEmision)) }
        // A minimum from another month, or one with non-digits in its last 8 characters, yields 1.
        return minimoDelMes?.takeLast(8)?.toIntOrNull() ?: 1
    }

    /**
     * Valida un número de control antes de guardarlo: 14 dígitos (AAAAMM + 8), periodo igual al
     * mes de emisión y correlativo mayor o igual al mínimo ya usado en ese mes.
     */
    fun validarNumeroComprobante(numero: String, fechaEmision: LocalDate, correlativoMinimo: Int = 1): String? {
        val periodo = periodo(fechaEmision)
        return when {
            // Length and digits are checked first, so the toInt calls below cannot throw, and 8
            // digits always fit in an Int.
            numero.length != LONGITUD_NUMERO_COMPROBANTE || !numero.all { it.isDigit() } ->
                "El número de comprobante debe tener 14 dígitos (AAAAMM + correlativo de 8)."
            !numero.startsWith(periodo) ->
                "Los primeros 6 dígitos deben ser el año y mes de emisión ($periodo)."
            // Example: a minimum of 42 in period 202605 rejects 20260500000041, and the message
            // names 20260500000042.
            correlativoMinimo > 1 && numero.takeLast(8).toInt() < correlativoMinimo ->
                "El número no puede retroceder: el mínimo disponible para este mes es $periodo${correlativoMinimo.toString().padStart(8, '0')}."
            // This rejects a correlative of 00000000.
            numero.takeLast(8).toInt() < 1 ->
                "El correlativo inicial debe ser 1 o mayor."
            else -> null
        }
    }
}
