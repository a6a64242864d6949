package com.jalritix.app.core.prefs

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Declared once at top level, so only one DataStore opens this file in the process.
 */
internal val Context.notificacionesDataStore by preferencesDataStore(name = "notificaciones_prefs")

/**
 * Preferencias de notificación elegidas por el usuario.
 */
@Singleton
class NotificacionesPrefs @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * `false` por defecto: el recordatorio de cierre de quincena nunca
     * se activa sin acción explícita del usuario.
     */
    suspend fun recordatorioActivo(): Boolean =
        context.notificacionesDataStore.data.first()[Keys.RECORDATORIO_ACTIVO] ?: false

    suspend fun setRecordatorioActivo(activo: Boolean) {
        context.notificacionesDataStore.edit { it[Keys.RECORDATORIO_ACTIVO] = activo }
    }

    /**
     * Última fecha (`YYYY-MM-DD`) en la que se mostró el recordatorio,
     * para no notificar más de una vez por día.
     */
    suspend fun ultimoDiaNotificado(): String? =
        context.notificacionesDataStore.data.first()[Keys.ULTIMO_DIA_NOTIFICADO]

    /**
     * Stores the string exactly as passed, with no format check.
     */
    suspend fun marcarNotificado(dia: String) {
        context.notificacionesDataStore.edit { it[Keys.ULTIMO_DIA_NOTIFICADO] = dia }
    }

    /**
     * These names are persisted. Renaming one turns the reminder off again and forgets the last
     * notified day.
     */
    private object Keys {
        val RECORDATORIO_ACTIVO = booleanPreferencesKey("recordatorio_quincena_activo")
        val ULTIMO_DIA_NOTIFICADO = stringPreferencesKey("recordatorio_ultimo_dia_notificado")
    }
}
