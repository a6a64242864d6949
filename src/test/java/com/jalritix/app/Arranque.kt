package com.jalritix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import com.jalritix.app.ui.AppDePrueba
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, as a user meets it: the stand-in backend (stubs/) on 127.0.0.1, then RetencionApp and
 * MainActivity under Robolectric, their host. Waits for the first screen, writes its picture and texts to
 * target/arranque/ and prints them. Run by the README's start command; `-Darranque.sesion=true` starts
 * with a stored session (a new user and company), which opens Home.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Arranque {
    @get:Rule(order = 0)
    val backend = object : TestBackend() {
        override fun before() {
            super.before()
            AppDePrueba.reiniciar(tutorialVisto = false)
            if (System.getProperty("arranque.sesion") == "true") AppDePrueba.sesion()
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun arrancar() {
        // The first screen is there once its texts stop changing (the app loads them from the backend).
        var textos = emptyList<String>()
        var antes: List<String>? = null
        compose.waitUntil(30_000) {
            compose.waitForIdle()
            Thread.sleep(700)
            antes = textos
            textos = compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { textosDe(it) }
            textos.size > 2 && textos == antes
        }
        val carpeta = File("target/arranque").apply { mkdirs() }
        val png = File(carpeta, "pantalla.png")
        val pantalla = compose.runOnUiThread {
            val vista = compose.activity.window.decorView
            Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888).also { vista.draw(Canvas(it)) }
        }
        png.outputStream().use { pantalla.compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(carpeta, "textos.txt").writeText(textos.joinToString("\n"))
        println("== Backend: ${TestBackend.stub.url}")
        println("== Pantalla: ${png.absolutePath}")
        println("== Textos:\n" + textos.joinToString("\n"))
    }

    private fun textosDe(nodo: SemanticsNode): List<String> = (
        (nodo.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(nodo.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            nodo.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()) +
            nodo.children.flatMap { textosDe(it) }).filter { it.isNotBlank() }
}
