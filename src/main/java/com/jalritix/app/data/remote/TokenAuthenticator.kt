/*
 * Recovers from an authentication challenge by refreshing the session's tokens and retrying the
 * failed request with the new bearer token. OkHttp hands authenticate the rejected response, and
 * the lock serializes refreshes so concurrent failures reuse a token another thread already
 * stored. A rejected or empty refresh clears the session, while a network error leaves it intact.
 */
package com.jalritix.app.data.remote

import com.jalritix.app.core.session.SessionManager
import com.jalritix.app.data.remote.dto.RefreshRequest
import dagger.Lazy
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

@Singleton
class TokenAuthenticator @Inject constructor(
    private val sessionManager: SessionManager,
    private val authApi: Lazy<AuthApi>,
) : Authenticator {

    private val refreshLock = Any()

    override fun authenticate(route: Route?, response: Response): Request? {
        // With MAX_RETRIES of 2, a response that already has one prior response stops here, so
        // each request is retried once.
        if (responseCount(response) >= MAX_RETRIES) return null

        // Holding the lock across the refresh lets waiting threads find the stored tokens instead
        // of refreshing again.
        synchronized(refreshLock) {
            val currentSession = runBlocking { sessionManager.current() }
            if (currentSession.refreshToken.isNullOrBlank()) return null

            val authHeader = response.request.header("Authorization")
            // This is the token this request actually sent; it is null when the request had no
            // Authorization header.
            val oldToken = authHeader?.removePrefix("Bearer ")?.trim()

            // If another thread already refreshed the token, retry with the new token
            if (!currentSession.accessToken.isNullOrBlank() && currentSession.accessToken != oldToken) {
                return response.retryWith(currentSession.accessToken)
            }

            // Attempt refresh
            val refreshResult = runCatching {
                runBlocking {
                    val result = authApi.get().refresh(
                        request = RefreshRequest(refresh_token = currentSession.refreshToken),
                    )
                    val newAccessToken = result.access_token
                    // Tokens are stored only when the server reports a session and a non-blank
                    // access token; a missing refresh token is stored as empty.
                    if (result.hasSession && !newAccessToken.isNullOrBlank()) {
                        sessionManager.updateTokens(
                            accessToken = newAccessToken,
                            refreshToken = result.refresh_token.orEmpty(),
                        )
                        newAccessToken
                    } else {
                        null
                    }
                }
            }
            // A network failure (timeout, no connection) says nothing of the refresh token: the
            // session stays for the next request.
            if (refreshResult.exceptionOrNull() is IOException) return null
            val newToken = refreshResult.getOrNull()

            return if (newToken != null) {
                response.retryWith(newToken)
            } else {
                // Any other failure, or a reply without a usable token, ends the session.
                runBlocking { sessionManager.clear() }
                null
            }
        }
    }

    private fun Response.retryWith(token: String): Request =
        request.newBuilder()
            .header("Authorization", "Bearer $token")
            .build()

    private fun responseCount(response: Response): Int {
        // Starts at 1 for this response and adds one for each earlier response in the chain.
        var count = 1
        var prior = response.priorResponse
        while (prior != null) {
            count += 1
            prior = prior.priorResponse
        }
        return count
    }

    private companion object {
        const val MAX_RETRIES = 2
    }
}
