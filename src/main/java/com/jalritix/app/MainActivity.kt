/*
 * Hosts the whole app UI in one activity: it switches to edge-to-edge drawing, then sets a Compose
 * tree that places the navigation graph inside the app theme and a full-screen surface. Hilt
 * injection comes through the generated base class.
 */
package com.jalritix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.jalritix.app.ui.navigation.AppNavGraph
import com.jalritix.app.ui.theme.JalriTixTheme
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge: la app ocupa la totalidad del viewport (status bar
        // y navigation bar transparentes).
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent {
            JalriTixTheme {
                // Filling the whole screen lets the theme background show behind every
                // destination, including under the transparent system bars.
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    AppNavGraph()
                }
            }
        }
    }
}
