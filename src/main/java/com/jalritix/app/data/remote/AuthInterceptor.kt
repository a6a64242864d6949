package com.jalritix.app.data.remote

import com.jalritix.app.core.Constants
import com.jalritix.app.core.session.SessionManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Pone la clave anónima y el token de la sesión (o la clave anónima sin sesión) en cada
 * petición. TokenAuthenticator compara su header Authorization para saber si ya se refrescó.
 */
@Singleton
class AuthInterceptor @Inject constructor(
    private val sessionManager: SessionManager,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val token = runBlocking { sessionManager.current() }.accessToken
            ?.takeIf { it.isNotBlank() } ?: Constants.SUPABASE_ANON_KEY
        val request = chain.request().newBuilder()
            .header("apikey", Constants.SUPABASE_ANON_KEY)
            .header("Authorization", "Bearer $token")
            .build()
        return chain.proceed(request)
    }
}
