package com.jalritix.app.ui.retencion

import com.jalritix.app.domain.calc.CalculoRetencion
import com.jalritix.app.domain.model.Factura
import com.jalritix.app.domain.model.Proveedor
import com.jalritix.app.domain.validation.ValidadorDocumento
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Convierte un Double a texto para un campo de monto: sin ".0" sobrante,
 *  vacío si es nulo o cero. Se redondea al céntimo. */
fun Double?.aCampo(): String {
    if (this == null || this == 0.0) return ""
    // BigDecimal(Double) takes the exact binary value, so 2.675 (stored as 2.67499…) gives "2.67"
    // and 10.0 gives "10". NaN or infinity throw here, and -0.0 equals 0.0 so it returns "".
    return BigDecimal(this).setScale(2, RoundingMode.HALF_UP)
        .stripTrailingZeros().toPlainString()
}

/**
 * Los campos de monto aceptan SOLO números y un separador decimal (. o ,).
 * No se puede digitar ningún otro símbolo ("S/", espacios, signos, etc.).
 */
private fun sanitizeAmount(s: String): String =
    s.filter { it.isDigit() || it == '.' || it == ',' }

/** Convierte el texto de un campo de monto a Double, tolerando coma decimal. */
fun String.toDoubleOrZero(): Double =
    trim().replace(',', '.').toDoubleOrNull() ?: 0.0

/** Formato de las fechas de inicio y fin de quincena en los mensajes. */
private val FORMATO_FECHA_QUINCENA = DateTimeFormatter.ofPattern("dd/MM/yyyy")

/**
 * Valida la nota contra la factura afectada.
 *  - El SENIAT rechaza la declaración si la nota viene en una quincena
 *    distinta a la de la factura. Devuelve null si todo está en orden. */
fun validarNota(
    tipoDocumento: String,
    facturaAfectada: Factura?,
    totalNota: Double,
    fechaNota: LocalDate
): String? = when {
    tipoDocumento == "factura" -> null
    // This null check must come before the fortnight check, which returns null for a missing
    // invoice and would let the note through. A fortnight error takes priority. The credit-note
    // limit is only checked after it passes, and a note equal to the invoice total is accepted.
    facturaAfectada == null -> "Selecciona la factura afectada por la nota."
    else -> validarQuincenaNota(fechaNota, facturaAfectada)
    // Una nota de crédito no puede superar el total de la factura que afecta.
    // Una nota de débito SÍ lo puede exceder.
        ?: if (tipoDocumento == "nota_credito" && totalNota > facturaAfectada.totalFactura)
            "El total de la nota de crédito no puede exceder el total de la factura " +
                "afectada (${facturaAfectada.totalFactura.aCampo().ifBlank { "0" }})."
        else null
}

/** La quincena de la factura afectada, para avisar ANTES de guardar. */
fun validarQuincenaNota(fechaNota: LocalDate, facturaAfectada: Factura?): String? {
    // A null invoice yields no warning, so this can run before the user picks one. validarNota
    // rejects that case on its own.
    if (facturaAfectada == null) return null
    // LocalDate.parse expects ISO yyyy-MM-dd. An unparseable date gets the same message as a
    // missing one.
    val fechaFactura = facturaAfectada.fecha?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        ?: return "La factura afectada no tiene fecha registrada: corrígela antes de registrar la nota."
    if (CalculoRetencion.mismaQuincena(fechaNota, fechaFactura)) return null
    // The range shown is the invoice's fortnight, not the note's, since that is where the note has
    // to go.
    val ini = CalculoRetencion.inicioDeQuincena(fechaFactura)
    val fin = CalculoRetencion.finDeQuincena(fechaFactura)
    val desde = ini.format(FORMATO_FECHA_QUINCENA)
    val hasta = fin.format(FORMATO_FECHA_QUINCENA)
    return "La fecha de la nota debe estar en la quincena de la factura afectada " +
        "(${desde} al ${hasta}): el SENIAT rechaza el TXT si la nota se declara en otra quincena."
}


/**
 * Reduce un número de documento a su forma canónica: solo letras y dígitos,
 * en mayúsculas, sin el prefijo "SERIE" y sin ceros a la izquierda en la parte
 * numérica. "A-00123" y "A123" → "A123". Sirve para comparar el N° de la
 * imagen contra el de la factura afectada tolerando guiones, espacios o ceros
 * no significativos.
 */
fun numeroDocumentoCanonico(numero: String?): String {
    val s = (numero ?: "").filter { it.isLetterOrDigit() }.uppercase()
    // Las facturas pueden traer el prefijo "SERIE" ("SERIE A 21000605") y las
    // notas no, así que se quita para que el mismo documento coincida.
    //
    // El correlativo lleva ceros a la IZQUIERDA (relleno del formato) que no
    // cambian el número: "000625" es el mismo "625". Un correlativo que solo
    // tiene ceros queda como "0".
    return s.removePrefix("SERIE").let { sinPrefijo ->
        val serie = sinPrefijo.takeWhile { it.isLetter() }
        // Only the leading letters count as the series. "SERIE A 21000605" → "A21000605", "A-000"
        // → "A0", and "ABC" stays "ABC" because an empty numeric part is not turned into "0".
        val numero = sinPrefijo.drop(serie.length).trimStart('0')
        serie + numero.ifEmpty { if (sinPrefijo.drop(serie.length).isNotEmpty()) "0" else "" }
    }
}

/**
 * Empareja la factura que la IA leyó en la imagen con una candidata de la
 * misma operación. Es estricto a propósito: debe coincidir EXACTAMENTE UNA,
 * antes que pegar la nota a la factura equivocada.
 */
fun elegirAfectada(candidatas: List<Factura>, numeroLeido: String): Factura? {
    val leido = numeroDocumentoCanonico(numeroLeido)
    // A blank reading would otherwise match every candidate whose number also reduces to "".
    if (leido.isBlank()) return null
    val coinciden = candidatas.filter { numeroDocumentoCanonico(it.numeroFactura) == leido }
    // Returns null both when nothing matches and when two or more do.
    return coinciden.singleOrNull()
}

/**
 * La IA clasifica cada foto como factura, nota de crédito o nota de débito. Si
 * el usuario registra una nota y la foto parece otro tipo de documento, se
 * avisa.
 *
 * Devuelve el aviso a mostrar, o null si no hay choque. No se avisa en una
 * factura (cualquier cosa cabe ahí) ni cuando el tipo coincide o viene vacío.
 */
fun avisoTipoDetectado(tipoEsperado: String, tipoDetectado: String): String? {
    if (tipoEsperado == "factura") return null
    if (tipoDetectado.isBlank() || tipoDetectado == tipoEsperado) return null

    val esperado = nombreDocumento(tipoEsperado)
    // Unknown labels from the AI get a generic phrase instead of being named as an invoice.
    val detectado = when (tipoDetectado) {
        "nota_credito", "factura", "nota_debito" -> "una ${nombreDocumento(tipoDetectado)}"
        else -> "otro tipo de documento"
    }
    // "una" fits because every name from nombreDocumento is a feminine noun.
    return "La foto parece $detectado, no una $esperado. Revisa el tipo de " +
        "documento o vuelve atrás para registrarla como corresponde."
}

/**
 * Any unrecognised type, including "", is named "factura".
 */
fun nombreDocumento(tipo: String): String = when (tipo) {
    "nota_credito" -> "nota de crédito"
    "nota_debito" -> "nota de débito"
    else -> "factura"
}

/**
 * Empareja el RIF que la IA leyó en la foto con un proveedor de la lista. La
 * comparación va por el RIF normalizado. Devuelve el id del proveedor o null
 * si no aparece.
 */
fun emparejarProveedorId(rifLeido: String, proveedores: List<Proveedor>): String? {
    val rifCanon = ValidadorDocumento.normalizar(rifLeido)
    // A blank RIF returns null so it can't match suppliers whose RIF also normalises to blank. If
    // several suppliers share a RIF, the first in the list wins.
    if (rifCanon.isBlank()) return null
    return proveedores.firstOrNull { ValidadorDocumento.normalizar(it.rif) == rifCanon }?.id
}
