package com.jalritix.app.ui.retencion

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.jalritix.app.TestBackend
import com.jalritix.app.core.prefs.OnboardingPrefs
import com.jalritix.app.ui.AppDePrueba
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.Shadows.shadowOf

/**
 * Test support for the retention screens: an account whose active company has a verified
 * responsable (so "Nueva retención" is enabled), with [creditos] trial credits, plus seed data.
 */
internal fun cuentaLista(consejosVistos: Boolean = true, creditos: Int = 5): AppDePrueba.Cuenta {
    AppDePrueba.reiniciar()
    val stub = TestBackend.stub
    val previos = stub.creditosPrueba
    stub.creditosPrueba = creditos
    val c = try { AppDePrueba.sesion() } finally { stub.creditosPrueba = previos }
    AppDePrueba.responsable(c)
    stub.verificarResponsable(c.empresaId!!)
    if (consejosVistos) runBlocking { OnboardingPrefs(ApplicationProvider.getApplicationContext()).marcarConsejosFotoVistos() }
    return c
}

internal fun AppDePrueba.Cuenta.proveedor(rif: String, nombre: String): String =
    AppDePrueba.post("/rest/v1/proveedores", """{"empresa_id":"$empresaId","rif":"$rif","nombre":"$nombre"}""", token)!!
        .jsonArray[0].jsonObject.getValue("id").jsonPrimitive.content

/** An invoice of [base] + 16 % VAT and its pending retention (75 %), emitted when [emitir]; returns the retention id. */
internal fun AppDePrueba.Cuenta.retencion(proveedorId: String, numero: String, fecha: String, base: Double = 100.0, emitir: Boolean = false): String {
    fun id(ruta: String, cuerpo: String) =
        AppDePrueba.post(ruta, cuerpo, token)!!.jsonArray[0].jsonObject.getValue("id").jsonPrimitive.content
    val iva = base * 0.16
    val facturaId = id("/rest/v1/facturas", """{"empresa_id":"$empresaId","proveedor_id":"$proveedorId","numero_factura":"$numero",
        "numero_control":"00-$numero","fecha":"$fecha","total_factura":${base + iva},"base_exenta":0,"base_gravada":$base,
        "alicuota_iva":16,"monto_iva":$iva,"estado":"procesada"}""")
    val quincena = if (fecha.takeLast(2).toInt() <= 15) 1 else 2
    val retencionId = id("/rest/v1/retenciones", """{"empresa_id":"$empresaId","factura_id":"$facturaId","porcentaje_retencion":75,
        "iva_retenido":${iva * 0.75},"periodo":"${fecha.take(7).replace("-", "")}","quincena":$quincena}""")
    if (emitir) AppDePrueba.post("/functions/v1/generar-comprobante", """{"retencion_id":"$retencionId","fecha_emision":"$fecha"}""", token)
    return retencionId
}

/** Clicks the first enabled, clickable node with [texto] once it appears. */
internal fun ComposeTestRule.tocar(texto: String, substring: Boolean = false) {
    val nodo = hasText(texto, substring = substring) and hasClickAction() and isEnabled()
    waitUntil(10_000) { onAllNodes(nodo).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(nodo).onFirst().apply { runCatching { performScrollTo() } }.performClick()
    waitForIdle()
}

/** Replaces the text of the first editable field labelled [campo] once it appears. */
internal fun ComposeTestRule.escribir(campo: String, texto: String) {
    val nodo = hasText(campo) and hasSetTextAction()
    waitUntil(10_000) { onAllNodes(nodo).fetchSemanticsNodes().isNotEmpty() }
    onAllNodes(nodo).onFirst().apply { runCatching { performScrollTo() } }.performTextReplacement(texto)
    waitForIdle()
}

/** The intent of the activity's pending request that [es]. */
internal fun Activity.pedido(es: (Intent) -> Boolean): Intent =
    generateSequence { shadowOf(this).nextStartedActivityForResult }.first { es(it.intent) }.intent

/** Answers the activity's pending request whose intent [es], as the Android host does; returns that intent. */
internal fun Activity.responder(es: (Intent) -> Boolean, codigo: Int = Activity.RESULT_OK, datos: (Intent) -> Intent? = { null }): Intent {
    val pedido = pedido(es)
    shadowOf(this).receiveResult(pedido, codigo, datos(pedido))
    return pedido
}

/** A JPEG photo of dark strokes on white paper (an invoice or a signature) written to [uri]. */
internal fun escribirFoto(uri: Uri) {
    val bmp = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)
    Canvas(bmp).apply {
        drawColor(Color.WHITE)
        val tinta = Paint().apply { color = Color.rgb(20, 30, 120); strokeWidth = 8f; style = Paint.Style.STROKE }
        drawLine(60f, 140f, 200f, 60f, tinta)
        drawLine(200f, 60f, 340f, 150f, tinta)
        drawCircle(300f, 100f, 40f, tinta)
    }
    val salida = if (uri.scheme == "file") File(uri.path!!).outputStream()
    else ApplicationProvider.getApplicationContext<android.content.Context>().contentResolver.openOutputStream(uri)!!
    salida.use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
}
