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
    val stub: StubBackend get() = Companion.stub

    override fun before() {
        stub.confirmarEmail = true
        stub.publicar()
        runBlocking { SessionManager(ApplicationProvider.getApplicationContext()).clear() }
    }

    companion object {
        val stub: StubBackend by lazy {
            StubBackend(URI(System.getProperty("jalritix.backend")).port).start()
        }
    }
}
