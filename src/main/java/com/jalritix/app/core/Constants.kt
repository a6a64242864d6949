package com.jalritix.app.core

object Constants {
    /** The setting `jalritix.backend` (a system property) replaces this host, e.g. with a local stand-in. */
    val SUPABASE_URL = System.getProperty("jalritix.backend") ?: "https://backend.example"
    const val SUPABASE_ANON_KEY = "YOUR_SUPABASE_ANON_KEY"
    /**
     * Every endpoint derives from SUPABASE_URL, so changing it moves all of them.
     */
    val REST_BASE_URL = "$SUPABASE_URL/rest/v1/"
    val AUTH_BASE_URL = "$SUPABASE_URL/auth/v1/"
    val FUNCTIONS_BASE_URL = "$SUPABASE_URL/functions/v1/"
    /**
     * Trailing slashes let relative paths append instead of replacing the last segment.
     */
    val STORAGE_BASE_URL = "$SUPABASE_URL/storage/v1/object/"
    /** The setting `jalritix.descargas` replaces the downloads host. */
    val LATEST_JSON_URL = (System.getProperty("jalritix.descargas") ?: "https://downloads.example") + "/latest.json"

    // Documentos legales publicados en la web.
    const val TERMINOS_URL = "https://legal.example/terminos"
    const val PRIVACIDAD_URL = "https://legal.example/privacidad"

    // Versión vigente de Términos+Privacidad.
    const val VERSION_TERMINOS = 3
}
