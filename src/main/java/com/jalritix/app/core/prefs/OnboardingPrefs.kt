package com.jalritix.app.core.prefs

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first

/**
 * Declared once at top level, so only one DataStore opens this file in the process.
 */
internal val Context.onboardingDataStore by preferencesDataStore(name = "onboarding_prefs")

/**
 * Ayudas de primer uso ya vistas por el usuario (tutorial de Inicio, consejos de foto).
 */
@Singleton
class OnboardingPrefs @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    suspend fun tutorialHomeVisto(): Boolean =
        context.onboardingDataStore.data.first()[Keys.TUTORIAL_HOME] ?: false

    suspend fun marcarTutorialHomeVisto() {
        context.onboardingDataStore.edit { it[Keys.TUTORIAL_HOME] = true }
    }

    suspend fun consejosFotoVistos(): Boolean =
        context.onboardingDataStore.data.first()[Keys.CONSEJOS_FOTO] ?: false

    suspend fun marcarConsejosFotoVistos() {
        context.onboardingDataStore.edit { it[Keys.CONSEJOS_FOTO] = true }
    }

    private object Keys {
        val TUTORIAL_HOME = booleanPreferencesKey("tutorial_home_visto")
        val CONSEJOS_FOTO = booleanPreferencesKey("consejos_foto_vistos")
    }
}
