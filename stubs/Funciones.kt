/*
 * functions/v1 (edge functions) of the stand-in backend, for local runs and tests.
 *
 * Recognition is NOT rebuilt: the hosted `extraer-factura` reads invoice photos with an AI/OCR service
 * and `ocr-documento` compares the responsable's ID document with an OCR service. Here `extraer-factura`
 * makes the real checks (the photo exists in bucket facturas, credits are left) and then answers that
 * the photo could not be read, so the app's manual-entry path runs; `ocr-documento` records "coincide"
 * (and verifies the responsable) when the uploaded document exists, else "no_disponible".
 *
 * `generar-comprobante` numbers and emits a retention, spends a credit and stores its PDF (PDFBox);
 * `exportar-txt-seniat` builds the fortnight's TXT; `comprobante-pago` stores a payment's invoice PDF.
 */
package com.jalritix.stubs

import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.util.Locale
import kotlinx.serialization.json.JsonArray
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject

/**
 * Routes each function call by slug to a branch that checks membership with exigirMiembro, reads
 * rows from t(...) and changes them in place, and stores any generated PDF in objetos. Emitting a
 * voucher goes ahead only for a pending retention while saldo's first value is positive. A
 * starting number is taken only while the company has no emitted vouchers; it must be 14 digits,
 * begin with the period and end in a number of at least 1, and otherwise siguienteNumero supplies
 * one. unico rejects a duplicate number before the row is marked emitted, and the voucher's text
 * comes from that retention's vistaHistorial row, laid out by pdf, which also draws the payment
 * invoice. The TXT export reads the same view, keeps the emitted rows of the period and fortnight
 * sorted by voucher number, and fails with 422 when there are none.
 */
private const val SIN_CREDITOS = "Te quedaste sin créditos. Recarga un paquete para continuar."
private val VE = Locale.forLanguageTag("es-VE")
private val NEGRITA by lazy { PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD) }
private val NORMAL by lazy { PDType1Font(Standard14Fonts.FontName.HELVETICA) }

private fun bs(v: Double) = String.format(VE, "%,.2f", v)
private fun txt(v: Double) = String.format(Locale.ROOT, "%.2f", v)
private fun rifPlano(rif: String?) = rif.orEmpty().replace("-", "").replace(" ", "").uppercase()

internal fun StubBackend.funcion(p: Peticion, uid: String, slug: String): Respuesta {
    val b = p.cuerpo
    return when (slug) {
        "extraer-factura" -> {
            val emp = b.s("empresa_id")
            exigirMiembro(uid, emp)
            if ("facturas/${b.s("path")}" !in objetos) throw errorSimple(404, "No se encontró la foto de la factura.")
            if (saldo(emp!!).first <= 0) throw errorSimple(402, SIN_CREDITOS)
            okJson(obj("estado" to "ilegible", "error" to "No se pudo leer la foto"))
        }
        "generar-comprobante" -> generarComprobante(uid, b.s("retencion_id"), b.s("fecha_emision"), b.s("numero_inicial"))
        "exportar-txt-seniat" -> exportarTxt(uid, b.s("empresa_id"), b.s("periodo"), b.i("quincena"))
        "comprobante-pago" -> {
            val pago = t("pagos").find { it.s("id") == b.s("pago_id") } ?: throw errorSimple(404, "Pago no encontrado.")
            val emp = pago.s("empresa_id")!!
            exigirMiembro(uid, emp)
            if (pago.s("estado") != "verificado" || pago.s("factura_numero") == null) {
                return okJson(obj("pdf_path" to null, "pdf_generado" to false, "error" to "La factura de este pago aún no ha sido emitida."))
            }
            val ruta = "$emp/${pago.s("id")}.pdf"
            objetos["facturas-comprobantes/$ruta"] = Objeto(pdfFacturaPago(pago), "application/pdf")
            okJson(obj("pdf_path" to ruta, "pdf_generado" to true))
        }
        "ocr-documento" -> {
            val emp = b.s("empresa_id")
            exigirMiembro(uid, emp)
            val r = t("empresa_responsable").find { it.s("empresa_id") == emp }
                ?: throw errorSimple(404, "La empresa no tiene responsable registrado.")
            val existe = r.s("documento_imagen_url")?.let { "documentos-identidad/$it" in objetos } == true
            r["ocr_estado"] = j(if (existe) "coincide" else "no_disponible")
            r["ocr_motivo"] = j(null)
            if (existe) { r["verificado"] = j(true); r["rechazado"] = j(false); r["motivo_rechazo"] = j(null) }
            okJson(obj("ocr_estado" to r["ocr_estado"]))
        }
        else -> throw errorSimple(404, "Función desconocida: $slug")
    }
}

private fun StubBackend.generarComprobante(uid: String, retencionId: String?, fechaTexto: String?, numeroInicial: String?): Respuesta {
    val r = t("retenciones").find { it.s("id") == retencionId } ?: throw errorSimple(404, "Retención no encontrada.")
    val emp = r.s("empresa_id")!!
    exigirMiembro(uid, emp)
    when (r.s("estado")) {
        "pendiente" -> Unit
        "emitida" -> throw errorSimple(409, "Esta retención ya tiene comprobante.")
        "exenta" -> throw errorSimple(409, "Una retención exenta no lleva comprobante.")
        else -> throw errorSimple(409, "La retención está anulada.")
    }
    if (saldo(emp).first <= 0) throw errorSimple(402, SIN_CREDITOS)
    val fecha = fechaTexto?.let { runCatching { LocalDate.parse(it) }.getOrNull() ?: throw errorSimple(400, "Fecha de emisión inválida.") } ?: hoy()
    val periodo = periodoDe(fecha)
    val numero = numeroInicial?.trim()?.takeIf { emitidos(emp).isEmpty() }?.also {
        if (!Regex("\\d{14}").matches(it) || !it.startsWith(periodo) || it.takeLast(8).toLong() < 1) {
            throw errorSimple(400, "El número de comprobante debe tener 14 dígitos y empezar por $periodo.")
        }
    } ?: siguienteNumero(emp, fecha)
    unico("retenciones", listOf("empresa_id", "numero_comprobante"), "retenciones_numero_comprobante_key",
        mapOf("empresa_id" to j(emp), "numero_comprobante" to j(numero)))
    val ruta = "$emp/$numero.pdf"
    r["estado"] = j("emitida")
    r["numero_comprobante"] = j(numero)
    r["fecha_emision"] = j(fecha.toString())
    r["pdf_url"] = j(ruta)
    val h = vistaHistorial().first { it.s("id") == r.s("id") }
    val e = empresa(emp)!!
    val tipo = when (h.s("tipo_documento")) { "nota_credito" -> "Nota de crédito"; "nota_debito" -> "Nota de débito"; else -> "Factura" }
    val lineas = listOfNotNull(
        "Nº de comprobante: $numero", "Fecha de emisión: $fecha", "Período fiscal: ${periodo.take(4)}-${periodo.drop(4)}", "",
        "Agente de retención: ${e.s("razon_social")}", "RIF del agente: ${e.s("rif")}", "Dirección: ${e.s("direccion").orEmpty()}", "",
        "Sujeto retenido: ${h.s("proveedor_nombre").orEmpty()}", "RIF del sujeto retenido: ${h.s("proveedor_rif").orEmpty()}", "",
        "Documento: $tipo Nº ${h.s("numero_factura") ?: "-"}   Control Nº ${h.s("numero_control") ?: "-"}",
        "Fecha del documento: ${h.s("factura_fecha") ?: "-"}",
        h.s("numero_factura_afectada")?.let { "Factura afectada: Nº $it" },
        "Total del documento: Bs. ${bs(h.d("total_factura"))}", "Monto exento: Bs. ${bs(h.d("base_exenta"))}",
        "Base imponible: Bs. ${bs(h.d("base_gravada"))}", "Alícuota: ${bs(h.d("alicuota_iva"))} %",
        "Impuesto IVA: Bs. ${bs(h.d("monto_iva"))}", "Porcentaje de retención: ${bs(h.d("porcentaje_retencion"))} %",
        "IVA retenido: Bs. ${bs(h.d("iva_retenido"))}",
    )
    val firma = e.s("firma_sello_url")?.let { objetos["firmas-sellos/$it"]?.bytes }
    objetos["comprobantes/$ruta"] = Objeto(pdf("COMPROBANTE DE RETENCIÓN DEL IVA", lineas, firma), "application/pdf")
    return okJson(obj("estado" to "emitida", "numero_comprobante" to numero, "fecha_emision" to fecha.toString(),
        "pdf_path" to ruta, "pdf_generado" to true))
}

/** One tab-separated line per emitted retention of the fortnight, in the SENIAT withholding-TXT layout. */
private fun StubBackend.exportarTxt(uid: String, emp: String?, periodo: String?, quincena: Int?): Respuesta {
    exigirMiembro(uid, emp)
    val e = empresa(emp)!!
    val deQuincena = vistaHistorial().filter { it.s("empresa_id") == emp && it.s("periodo") == periodo && it.i("quincena") == quincena }
    val filas = deQuincena.filter { it.s("estado") == "emitida" }.sortedBy { it.s("numero_comprobante") }
    if (filas.isEmpty()) throw Http(422, obj("error" to "No hay comprobantes emitidos en esa quincena.", "codigo" to "SIN_FILAS"))
    val lineas = filas.map { h ->
        listOf(
            rifPlano(e.s("rif")), periodo, h.s("factura_fecha").orEmpty(), "C",
            when (h.s("tipo_documento")) { "nota_debito" -> "02"; "nota_credito" -> "03"; else -> "01" },
            rifPlano(h.s("proveedor_rif")), h.s("numero_factura") ?: "0", h.s("numero_control") ?: "0",
            txt(h.d("total_factura")), txt(h.d("base_gravada")), txt(h.d("iva_retenido")),
            h.s("numero_factura_afectada") ?: "0", h.s("numero_comprobante"), txt(h.d("base_exenta")),
            txt(h.d("alicuota_iva")), "0",
        ).joinToString("\t")
    }
    val advertencias = listOfNotNull(
        deQuincena.count { it.s("estado") == "pendiente" }.takeIf { it > 0 }?.let { "Hay $it retenciones pendientes sin comprobante en esta quincena." },
        filas.count { it.s("proveedor_rif") == null }.takeIf { it > 0 }?.let { "$it filas sin RIF de proveedor." },
    )
    val total = Math.round(filas.sumOf { it.d("iva_retenido") } * 100) / 100.0
    return okJson(obj("nombre_archivo" to "retenciones_${rifPlano(e.s("rif"))}_${periodo}_q$quincena.txt",
        "contenido" to lineas.joinToString("\n", postfix = "\n"), "filas" to filas.size, "total_iva_retenido" to total,
        "advertencias" to JsonArray(advertencias.map(::j))))
}

private fun StubBackend.pdfFacturaPago(pago: Fila): ByteArray {
    val plan = t("planes").find { it.s("codigo") == pago.s("plan_codigo") }
    val tasa = pago.d("tasa_bcv")
    val totalUsd = pago.d("monto_base_usd") + pago.d("monto_iva_usd") + pago.d("monto_igtf_usd")
    return pdf("FACTURA Nº ${pago.s("factura_numero")}", listOfNotNull(
        "Fecha de emisión: ${pago.s("factura_emitida_en")?.take(10)}", "",
        "Cliente: ${pago.s("factura_nombre").orEmpty()}", "RIF: ${pago.s("factura_rif").orEmpty()}",
        "Domicilio fiscal: ${pago.s("factura_domicilio").orEmpty()}", "",
        "Concepto: paquete ${plan?.s("nombre") ?: pago.s("plan_codigo")} (${plan?.s("creditos") ?: "-"} créditos)",
        "Base imponible: USD ${bs(pago.d("monto_base_usd"))}", "IVA: USD ${bs(pago.d("monto_iva_usd"))}",
        "IGTF: USD ${bs(pago.d("monto_igtf_usd"))}", "Total: USD ${bs(totalUsd)}",
        if (tasa > 0) "Tasa BCV: ${bs(tasa)} Bs/USD - Total Bs. ${bs(totalUsd * tasa)}" else null, "",
        "Método de pago: ${pago.s("metodo")}   Referencia: ${pago.s("referencia")}",
    ))
}

/** A one-page PDF: a bold title, text lines and, when given, an image (signature and seal) at the bottom right. */
internal fun pdf(titulo: String, lineas: List<String>, imagen: ByteArray? = null): ByteArray = PDDocument().use { doc ->
    val pagina = PDPage(PDRectangle.LETTER).also(doc::addPage)
    fun limpio(s: String) = s.map { if (it.code in 32..255) it else '?' }.joinToString("")
    PDPageContentStream(doc, pagina).use { cs ->
        cs.beginText()
        cs.setFont(NEGRITA, 14f)
        cs.newLineAtOffset(50f, 730f)
        cs.showText(limpio(titulo))
        cs.setFont(NORMAL, 10f)
        cs.setLeading(15f)
        cs.newLine()
        lineas.forEach { cs.newLine(); cs.showText(limpio(it)) }
        cs.endText()
        imagen?.let { bytes ->
            runCatching { PDImageXObject.createFromByteArray(doc, bytes, "firma") }.getOrNull()?.let { img ->
                cs.drawImage(img, 380f, 60f, 160f, 160f * img.height / img.width)
            }
        }
    }
    ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
}
