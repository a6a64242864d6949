package com.jalritix.app

import androidx.test.core.app.ApplicationProvider
import com.jalritix.app.core.session.SessionManager
import com.jalritix.stubs.StubBackend
import java.net.URI
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * Test support: the stand-in backend (stubs/) runs once per test JVM on the port that the build's
 * `jalritix.backend` setting names, so the real app (RetencionApp's Hilt graph) talks to it.
 * Use as the first rule, `@get:Rule(order = 0) val backend = TestBackend()`, before the compose rule:
 * each test starts signed out, with the backend's default settings and manifest.
 */
open class TestBackend : ExternalResource() {
    override fun before() {
        stub.confirmarEmail = true
        stub.publicar()
        runBlocking { SessionManager(ApplicationProvider.getApplicationContext()).clear() }
    }

    companion object {
        private var propio: Runnable? = null
        private lateinit var actual: StubBackend

        /**
         * One server per JVM: a sandbox with another Robolectric config loads its own copy of this class,
         * so it stops the running server (through a Runnable kept in the JVM-wide properties) and takes the port.
         */
        val stub: StubBackend
            get() {
                val clave = "jalritix.stub.parar"
                if (propio == null || System.getProperties()[clave] !== propio) {
                    (System.getProperties()[clave] as? Runnable)?.run()
                    actual = StubBackend(URI(System.getProperty("jalritix.backend")).port).start()
                    propio = Runnable { actual.stop() }.also { System.getProperties()[clave] = it }
                }
                return actual
            }
    }
}
