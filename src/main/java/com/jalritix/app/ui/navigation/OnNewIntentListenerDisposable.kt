package com.jalritix.app.ui.navigation

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.util.Consumer

/**
 * [DisposableEffectResult] que quita el listener de nuevos intents al
 * desecharse. Sin Activity no hace nada.
 */
class OnNewIntentListenerDisposable(
    private val activity: ComponentActivity?,
    private val listener: Consumer<Intent>
) : DisposableEffectResult {
    /**
     * The listener is matched by instance, so it must be the one that was registered.
     */
    override fun dispose() {
        activity?.removeOnNewIntentListener(listener)
    }
}
