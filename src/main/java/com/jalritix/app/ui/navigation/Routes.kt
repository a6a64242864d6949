package com.jalritix.app.ui.navigation

import android.net.Uri

/**
 * Each pattern has a builder that percent-encodes its argument with Uri.encode. For example, "a/b"
 * becomes "a%2Fb", so it stays one path segment or query value.
 */
object Routes {
    const val LOGIN = "login"
    const val FORGOT_PASSWORD = "forgot_password"
    const val HOME = "home"
    const val EMPRESAS = "empresas"

    // Responsable de la empresa.
    const val ARG_EMPRESA_ID = "empresaId"
    /**
     * The builder must produce the same prefix as this pattern, or the route will not match.
     */
    const val RESPONSABLE = "responsable/{$ARG_EMPRESA_ID}"
    fun responsable(empresaId: String): String =
        "responsable/${Uri.encode(empresaId)}"

    // Firma y sello de la empresa. Mismo argumento empresaId.
    const val FIRMA_SELLO = "firma_sello/{$ARG_EMPRESA_ID}"
    fun firmaSello(empresaId: String): String =
        "firma_sello/${Uri.encode(empresaId)}"

    // Gestion de miembros de la empresa.
    const val MIEMBROS = "miembros/{$ARG_EMPRESA_ID}"
    fun miembros(empresaId: String): String =
        "miembros/${Uri.encode(empresaId)}"

    // Nueva retencion; el tipo por defecto es "factura".
    const val ARG_TIPO = "tipo"
    const val NUEVA_RETENCION = "nueva_retencion?tipo={$ARG_TIPO}"
    /**
     * Called with no argument, this yields "nueva_retencion?tipo=factura".
     */
    fun nuevaRetencion(tipo: String = "factura"): String =
        "nueva_retencion?tipo=${Uri.encode(tipo)}"

    // Compra de creditos.
    const val CREDITOS = "creditos"

    // Verificacion del pago de un paquete, identificado por su codigo.
    const val ARG_CODIGO_PAQUETE = "codigoPaquete"
    const val VERIFICACION_PAGO = "verificacion_pago/{$ARG_CODIGO_PAQUETE}"
    fun verificacionPago(codigoPaquete: String): String =
        "verificacion_pago/${Uri.encode(codigoPaquete)}"

    // Detalle de un pago.
    const val ARG_PAGO_ID = "pagoId"
    const val PAGO_DETALLE = "pago_detalle/{$ARG_PAGO_ID}"
    fun pagoDetalle(pagoId: String): String =
        "pago_detalle/${Uri.encode(pagoId)}"

    // Deep link externo al detalle de un pago, con el esquema propio de la app.
    const val DEEPLINK_PAGO_DETALLE = "jalritix://pago_detalle/{$ARG_PAGO_ID}"
    /**
     * Uses the same pagoId argument name as PAGO_DETALLE.
     */
    fun deeplinkPagoDetalle(pagoId: String): String =
        "jalritix://pago_detalle/${Uri.encode(pagoId)}"

    // Historial con parametro opcional `?estado=`; sin estado no se filtra.
    const val ARG_ESTADO = "estado"
    const val HISTORIAL = "historial?estado={$ARG_ESTADO}"
    /**
     * With null, no query string is appended at all, rather than an empty estado value.
     */
    fun historial(estado: String? = null): String =
        if (estado == null) "historial"
        else "historial?estado=${Uri.encode(estado)}"

    // Deep link externo al historial.
    const val DEEPLINK_HISTORIAL = "jalritix://historial?estado={$ARG_ESTADO}"

    // Verificacion del registro para el email indicado.
    const val ARG_EMAIL = "email"
    const val VERIFY_SIGNUP = "verify_signup/{$ARG_EMAIL}"
    fun verifySignup(email: String): String =
        "verify_signup/${Uri.encode(email)}"

    // Clave de resultado para avisar que se reporto un pago.
    const val RESULT_PAGO_REPORTADO = "pago_reportado"
}
