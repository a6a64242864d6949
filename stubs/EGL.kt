/*
 * Stand-in for the device's GPU under Robolectric, the app's host, which has no EGL: the platform's EGL10
 * and EGLContext bind native code that the host lacks. These come before the platform's classes on the test
 * classpath. The image cropper asks EGL for the largest texture before it loads a photo: here no display
 * initialises and no configuration is found, so the cropper keeps its own default size. Only the members
 * that are called.
 */
package javax.microedition.khronos.egl

interface EGL10 : EGL {
    fun eglGetDisplay(native_display: Any?): EGLDisplay?
    fun eglInitialize(display: EGLDisplay?, major_minor: IntArray?): Boolean
    fun eglGetConfigs(display: EGLDisplay?, configs: Array<EGLConfig?>?, config_size: Int, num_config: IntArray?): Boolean
    fun eglGetConfigAttrib(display: EGLDisplay?, config: EGLConfig?, attribute: Int, value: IntArray?): Boolean
    fun eglTerminate(display: EGLDisplay?): Boolean

    companion object {
        @JvmField val EGL_DEFAULT_DISPLAY: Any? = null
    }
}

abstract class EGLContext {
    companion object {
        private val sinPantalla = object : EGL10 {
            override fun eglGetDisplay(native_display: Any?): EGLDisplay? = null
            override fun eglInitialize(display: EGLDisplay?, major_minor: IntArray?) = false
            override fun eglGetConfigs(display: EGLDisplay?, configs: Array<EGLConfig?>?, config_size: Int, num_config: IntArray?) = false
            override fun eglGetConfigAttrib(display: EGLDisplay?, config: EGLConfig?, attribute: Int, value: IntArray?) = false
            override fun eglTerminate(display: EGLDisplay?) = true
        }

        @JvmStatic fun getEGL(): EGL = sinPantalla
    }
}
