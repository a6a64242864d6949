package com.jalritix.app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException

/**
 * Reduce una imagen local a JPEG comprimido, respetando un
 * máximo de bytes y de lado. Decodifica con muestreo para no cargar el bitmap
 * completo en memoria.
 */
object CompresorImagen {

    /** Resolución de referencia a la que se escala el lado mayor (px). */
    const val MAX_LADO_DEFAULT = 1600

    /** Tamaño máximo del JPEG resultante (bytes). */
    const val MAX_BYTES_DEFAULT = 1_048_576

    /**
     * Quality runs 90, 80, 70, 60, 50, 40: at most six compress passes before giving up on
     * maxBytes.
     */
    private const val CALIDAD_INICIAL = 90
    private const val CALIDAD_MINIMA = 40
    private const val PASO_CALIDAD = 10

    /**
     * Decodifica el [uri] con muestreo/escala a [maxLado] px de lado mayor
     * (mismo criterio de decodificación que [comprimirAJpeg]) y aplica su
     * orientación EXIF, de modo que la imagen devuelta ya está derecha.
     * El caller debe `recycle()` el bitmap devuelto cuando termine.
     *
     * @throws IllegalStateException si el URI no se puede decodificar como imagen válida.
     */
    @Throws(FileNotFoundException::class)
    fun decodificarOrientado(context: Context, uri: Uri, maxLado: Int = MAX_LADO_DEFAULT): Bitmap {
        val decodificado = decodificarEscalado(context, uri, maxLado)
            ?: throw IllegalStateException("No se pudo leer la imagen seleccionada.")
        val orientado = aplicarOrientacion(context, uri, decodificado)
        // Recycle the intermediate only when a new bitmap was produced; recycling the returned one
        // would hand back a dead bitmap.
        if (orientado !== decodificado) decodificado.recycle()
        return orientado
    }

    /**
     * Comprime la imagen del [uri] a JPEG. Si tras alcanzar la calidad mínima
     * sigue superando [maxBytes], devuelve el último intento.
     *
     * @throws IllegalStateException si el URI no se puede decodificar como imagen válida.
     */
    @Throws(FileNotFoundException::class)
    fun comprimirAJpeg(
        context: Context,
        uri: Uri,
        maxBytes: Int = MAX_BYTES_DEFAULT,
        maxLado: Int = MAX_LADO_DEFAULT,
    ): ByteArray {
        // Decodificación con corrección EXIF de orientación (delegada a decodificarOrientado).
        val orientado = decodificarOrientado(context, uri, maxLado)

        return try {
            var calidad = CALIDAD_INICIAL
            var bytes = comprimir(orientado, calidad)
            // Stops at CALIDAD_MINIMA even if still over maxBytes, so the result can exceed the
            // limit.
            while (bytes.size > maxBytes && calidad > CALIDAD_MINIMA) {
                calidad -= PASO_CALIDAD
                bytes = comprimir(orientado, calidad)
            }
            bytes
        } finally {
            // Recycles even when compress throws, so the decoded pixels are always freed here.
            orientado.recycle()
        }
    }

    private fun comprimir(bitmap: Bitmap, calidad: Int): ByteArray =
        ByteArrayOutputStream().use { out ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, calidad, out)
            out.toByteArray()
        }

    /**
     * Decodifica el [uri] con escalado de muestreo de memoria para no superar
     * [maxLado] px por lado. Devuelve `null` si el URI no apunta a una imagen
     * válida.
     */
    @Throws(FileNotFoundException::class)
    private fun decodificarEscalado(context: Context, uri: Uri, maxLado: Int): Bitmap? {
        val opciones = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The first pass reads only dimensions. The stream is consumed, so the second decode
        // reopens the URI.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opciones) }
        // Non-positive dimensions mean the content is not a decodable image.
        if (opciones.outWidth <= 0 || opciones.outHeight <= 0) return null

        opciones.inSampleSize = calcularInSampleSize(opciones.outWidth, opciones.outHeight, maxLado)
        opciones.inJustDecodeBounds = false
        return context.contentResolver.openInputStream(uri)
            ?.use { BitmapFactory.decodeStream(it, null, opciones) }
    }

    /**
     * Power-of-two sample so the longer side ends at or below maxLado. Example: 4000x3000 with
     * maxLado 1600 gives 2000 > 1600, then 4, so about 1000x750.
     */
    private fun calcularInSampleSize(ancho: Int, alto: Int, maxLado: Int): Int {
        var muestra = 1
        val mayor = maxOf(ancho, alto)
        while (mayor / muestra > maxLado) muestra *= 2
        return muestra
    }

    /**
     * Rota/voltea el bitmap según la orientación EXIF del [uri], para que la imagen
     * quede derecha antes de comprimir.
     * Si no se puede leer el EXIF, devuelve el bitmap sin cambios.
     */
    private fun aplicarOrientacion(context: Context, uri: Uri, bitmap: Bitmap): Bitmap {
        // Any failure reading EXIF, or a null stream, falls back to ORIENTATION_NORMAL rather than
        // failing the whole decode.
        val orientacion = runCatching {
            context.contentResolver.openInputStream(uri)?.use { input ->
                ExifInterface(input).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL,
                )
            }
        }.getOrNull() ?: ExifInterface.ORIENTATION_NORMAL

        val matriz = Matrix()
        // Any other orientation value returns the bitmap as decoded.
        when (orientacion) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matriz.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matriz.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matriz.postRotate(270f)
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matriz.postScale(-1f, 1f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matriz.postScale(1f, -1f)
            else -> return bitmap
        }
        // filter = true smooths pixels during rotation and mirroring.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matriz, true)
    }
}
