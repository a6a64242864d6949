package com.jalritix.app.core

object Constants {
    const val SUPABASE_URL = "https://backend.example"
    const val SUPABASE_ANON_KEY = "YOUR_SUPABASE_ANON_KEY"
    /**
     * Every endpoint derives from SUPABASE_URL, so changing it moves all of them.
     */
    const val REST_BASE_URL = "$SUPABASE_URL/rest/v1/"
    const val AUTH_BASE_URL = "$SUPABASE_URL/auth/v1/"
    const val FUNCTIONS_BASE_URL = "$SUPABASE_URL/functions/v1/"
    /**
     * Trailing slashes let relative paths append instead of replacing the last segment.
     */
    const val STORAGE_BASE_URL = "$SUPABASE_URL/storage/v1/object/"
    const val LATEST_JSON_URL = "https://downloads.example/latest.json"

    // Documentos legales publicados en la web.
    const val TERMINOS_URL = "https://legal.example/terminos"
    const val PRIVACIDAD_URL = "https://legal.example/privacidad"

    // Versión vigente de Términos+Privacidad.
    const val VERSION_TERMINOS = 3
}
