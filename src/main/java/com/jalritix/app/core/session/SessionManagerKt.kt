package com.jalritix.app.core.session

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Declared once at top level, so only one DataStore opens this file in the process.
 */
internal val Context.sessionDataStore by preferencesDataStore(name = "session")
