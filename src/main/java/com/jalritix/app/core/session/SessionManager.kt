package com.jalritix.app.core.session

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Declared once at top level, so only one DataStore opens this file in the process.
 */
internal val Context.sessionDataStore by preferencesDataStore(name = "session")

/**
 * Sesión persistida del usuario (tokens, id y empresa activa).
 */
@Singleton
class SessionManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /** Emite la sesión guardada cada vez que cambia. */
    val session: Flow<Session> = context.sessionDataStore.data.map { it.toSession() }

    /** Foto actual de la sesión. */
    suspend fun current(): Session = session.first()

    /** Guarda los tokens y el usuario tras iniciar sesión; conserva la empresa activa. */
    suspend fun saveAuth(accessToken: String, refreshToken: String, userId: String) {
        context.sessionDataStore.edit {
            it[Keys.ACCESS_TOKEN] = accessToken
            it[Keys.REFRESH_TOKEN] = refreshToken
            it[Keys.USER_ID] = userId
        }
    }

    /** Reemplaza los tokens tras un refresco. */
    suspend fun updateTokens(accessToken: String, refreshToken: String) {
        context.sessionDataStore.edit {
            it[Keys.ACCESS_TOKEN] = accessToken
            it[Keys.REFRESH_TOKEN] = refreshToken
        }
    }

    /** "" deja la sesión sin empresa activa. */
    suspend fun saveEmpresaActiva(empresaId: String) {
        context.sessionDataStore.edit { it[Keys.EMPRESA_ACTIVA] = empresaId }
    }

    /** Borra todo: tokens, usuario y empresa activa. */
    suspend fun clear() {
        context.sessionDataStore.edit { it.clear() }
    }

    private fun Preferences.toSession() = Session(
        accessToken = this[Keys.ACCESS_TOKEN],
        refreshToken = this[Keys.REFRESH_TOKEN],
        userId = this[Keys.USER_ID],
        empresaActivaId = this[Keys.EMPRESA_ACTIVA],
    )

    /** These names are persisted. Renaming one signs the user out. */
    private object Keys {
        val ACCESS_TOKEN = stringPreferencesKey("access_token")
        val REFRESH_TOKEN = stringPreferencesKey("refresh_token")
        val USER_ID = stringPreferencesKey("user_id")
        val EMPRESA_ACTIVA = stringPreferencesKey("empresa_activa_id")
    }
}
