package com.jalritix.app.core

import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayOutputStream
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Extrae la firma de una foto tomada sobre una hoja en blanco.
 *
 * Separa el trazo (firma y sello) del fondo y devuelve un bitmap con transparencia: la opacidad de
 * cada píxel depende de cuánto se distingue del papel, y el fondo queda transparente.
 *
 * Estrategia: el fondo varía por iluminación y aparece moteado, así que en vez de un umbral global
 * se estima la luminancia de *papel* por celdas (malla de percentiles por celda, con un suelo
 * global) y se mide cuánto se oscurece cada píxel respecto a su celda, junto con su saturación de
 * color. Eso separa tinta negra y sello de color del papel. Se eliminan pequeñas motas, se recorta
 * el bounding box de la tinta con margen y se escala a un tamaño de salida acotado.
 *
 * El punto de entrada recibe un [Bitmap] ya decodificado y devuelve el bitmap recortado y con
 * transparencia; la codificación a PNG es una función aparte.
 *
 * Errores de fotografía (imagen vacía, sin trazo, hoja casi toda oscura) se reportan con
 * [FirmaNoValidaException] y un mensaje accionable para el usuario.
 */
object ExtraccionFirma {

    class FirmaNoValidaException(mensaje: String) : Exception(mensaje)

    // Fracción de tinta (sobre el total de píxeles) por encima de la cual la foto no es un trazo válido.
    private const val FRACCION_MAX_TINTA = 0.40f

    // Fracción de píxeles por debajo de la cual se asume que no hay trazo en la foto.
    private const val FRACCION_MIN_TINTA = 0.0005f

    // Rampa de alfa: por debajo de FUERZA_PAPEL es papel de fondo (alfa 0); la tinta se satura a
    // opacidad plena al cruzar FUERZA_TINTA. Interpolar entre ambos deja transiciones suaves.
    // La fuerza es cuánto se oscurece el píxel respecto a su celda; también cuenta la saturación de
    // color, así que el sello de color también es trazo.
    private const val FUERZA_PAPEL = 0.10f  // por debajo, papel → alfa 0
    private const val FUERZA_TINTA = 0.30f  // por encima, tinta → alfa máxima
    private const val SATURACION_TINTA = 0.30f // por encima, color apreciable (firma/sello) → tinta

    // Componentes conexos más pequeños que esto (o esta fracción de la imagen) se descartan como motas.
    private const val AREA_MIN_COMPONENTE = 12
    private const val FRACCION_MIN_COMPONENTE = 0.00002f

    // Celdas por lado menor de la imagen para estimar el fondo; cada celda toma su propio percentil
    // de papel, así se adapta a los cambios de iluminación de la foto.
    private const val CELDAS_LADO_MENOR = 12

    // Margen alrededor del bounding box de la tinta, como fracción del tamaño del trazo.
    private const val MARGEN_RECORTE = 0.03f

    // Lado mayor máximo del PNG de salida, en píxeles.
    private const val MAX_LADO_SALIDA = 800

    /**
     * Devuelve el bitmap recortado de la firma con fondo transparente. Lanza
     * [FirmaNoValidaException] si la imagen no contiene un trazo de tinta válido.
     */
    @Throws(FirmaNoValidaException::class)
    fun extraer(foto: Bitmap): Bitmap {
        val ancho = foto.width
        val alto = foto.height
        if (ancho <= 0 || alto <= 0) {
            throw FirmaNoValidaException("No se pudo leer la imagen.")
        }
        val total = ancho * alto

        val pixeles = IntArray(total)
        foto.getPixels(pixeles, 0, ancho, 0, 0, ancho, alto)

        // Luminancia por píxel (peso ITU-R BT.601).
        val lum = IntArray(total)
        for (i in 0 until total) {
            val px = pixeles[i]
            // The weights sum to 1000, so the result stays within 0..255 and can index the
            // 256-entry histograms directly.
            lum[i] = (Color.red(px) * 299 + Color.green(px) * 587 + Color.blue(px) * 114) / 1000
        }

        // Malla del fondo: luminancia de papel por celda (p75), con un suelo de la mitad del p90 global
        // para que una celda cubierta casi solo de tinta no lleve el fondo hasta el trazo.
        val fondo = estimarFondo(lum, ancho, alto)

        val alfa = IntArray(total)
        for (y in 0 until alto) {
            val fila = y * ancho
            for (x in 0 until ancho) {
                val i = fila + x
                // The floor of 1 avoids dividing by zero where the estimated paper is black.
                val pGris = max(1f, fondo.en(x, y))
                // Cuánto se oscurece respecto al papel de su zona (sombras y tinta negra).
                val oscurecido = (pGris - lum[i]) / pGris
                // Color apreciable (firma/sello de color): la saturación cuenta solo sobre el umbral.
                val px = pixeles[i]
                val r = Color.red(px); val g = Color.green(px); val b = Color.blue(px)
                val mx = max(r, max(g, b))
                val saturacion = if (mx == 0) 0f else (mx - min(r, min(g, b))).toFloat() / mx
                // Saturation is an on/off contribution: at 0.30 or more it already maps to t = 1,
                // so any clearly coloured pixel becomes fully opaque.
                val porColor = if (saturacion < SATURACION_TINTA) 0f else saturacion
                val f = max(oscurecido, porColor)
                // Example: f = 0.20 gives t = 0.5 and alpha 128 (127.5 rounded); f ≤ 0.10 gives 0
                // and f ≥ 0.30 gives 255. Pixels brighter than their paper give a negative
                // oscurecido and end at 0.
                val t = ((f - FUERZA_PAPEL) / (FUERZA_TINTA - FUERZA_PAPEL)).coerceIn(0f, 1f)
                alfa[i] = (t * 255f).roundToInt()
            }
        }

        quitarMotas(alfa, ancho, alto)

        // Bounding box del trazo y construcción del bitmap con transparencia.
        val argb = IntArray(total)
        var minX = ancho; var maxX = -1; var minY = alto; var maxY = -1; var conteoTinta = 0
        for (y in 0 until alto) {
            val fila = y * ancho
            for (x in 0 until ancho) {
                val i = fila + x
                val a = alfa[i]
                if (a != 0) {
                    // Se copia el color real con el alfa calculado.
                    argb[i] = (a shl 24) or (pixeles[i] and 0x00FFFFFF)
                    conteoTinta++
                    if (x < minX) minX = x
                    if (x > maxX) maxX = x
                    if (y < minY) minY = y
                    if (y > maxY) maxY = y
                }
            }
        }

        // Validación: que haya un trazo razonable.
        val fraccionTinta = conteoTinta.toFloat() / total
        // maxX < minX means no pixel kept any alpha after removing specks.
        if (maxX < minX || fraccionTinta < FRACCION_MIN_TINTA) {
            throw FirmaNoValidaException(
                "No se detectó ningún trazo. Usa una hoja blanca bien iluminada, con la firma y el sello nítidos."
            )
        }
        if (fraccionTinta > FRACCION_MAX_TINTA) {
            throw FirmaNoValidaException(
                "La foto no parece una hoja en blanco con solo la firma y el sello. Usa una hoja blanca sin sombras fuertes."
            )
        }

        // Recorte con margen.
        val anchoTrazo = maxX - minX + 1
        val altoTrazo = maxY - minY + 1
        // Example: a stroke 500 px wide gets a 15 px margin on each side, clamped to the image.
        val margenX = (anchoTrazo * MARGEN_RECORTE).roundToInt()
        val margenY = (altoTrazo * MARGEN_RECORTE).roundToInt()
        val left = (minX - margenX).coerceAtLeast(0)
        val top = (minY - margenY).coerceAtLeast(0)
        val right = (maxX + margenX).coerceAtMost(ancho - 1)
        val bottom = (maxY + margenY).coerceAtMost(alto - 1)

        val recorteAncho = right - left + 1
        val recorteAlto = bottom - top + 1
        // The crop is read straight out of the full-size argb array: the offset points at (left,
        // top) and the stride stays the full width, so no intermediate copy of the region is made.
        val recortada = Bitmap.createBitmap(argb, top * ancho + left, ancho, recorteAncho, recorteAlto, Bitmap.Config.ARGB_8888)

        // Escalado acotado para salida nítida pero liviana.
        val ladoMayor = max(recortada.width, recortada.height)
        // Crops already within the limit are returned without resampling.
        if (ladoMayor <= MAX_LADO_SALIDA) return recortada
        val factor = MAX_LADO_SALIDA.toFloat() / ladoMayor
        val escalada = Bitmap.createScaledBitmap(
            recortada,
            (recortada.width * factor).roundToInt().coerceAtLeast(1),
            (recortada.height * factor).roundToInt().coerceAtLeast(1),
            true,
        )
        // createScaledBitmap can return the same instance it was given, so only a distinct source
        // is recycled; recycling the returned bitmap would hand back a dead one.
        if (escalada !== recortada) recortada.recycle()
        return escalada
    }

    /** Codifica el bitmap a PNG (conserva la transparencia). */
    fun exportarPng(bitmap: Bitmap): ByteArray {
        return ByteArrayOutputStream().use { salida ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida)
            salida.toByteArray()
        }
    }

    /** Malla de luminancia de fondo (papel) con muestreo bilineal para un fondo sin costuras. */
    private class MallaFondo(
        private val valores: FloatArray,
        private val nx: Int,
        private val ny: Int,
        private val celda: Int,
    ) {
        fun en(x: Int, y: Int): Float {
            // Muestras de celda como puntos en su centro: el borde de la malla imita al interior.
            val fx = x.toFloat() / celda - 0.5f
            val fy = y.toFloat() / celda - 0.5f
            // Truncating to the cell below the centre, then clamping, holds the edge value
            // constant outside the outermost centres.
            val x0 = floor(fx.toDouble()).toInt().coerceIn(0, nx - 1)
            val y0 = floor(fy.toDouble()).toInt().coerceIn(0, ny - 1)
            val x1 = (x0 + 1).coerceAtMost(nx - 1)
            val y1 = (y0 + 1).coerceAtMost(ny - 1)
            // Clamping the weights keeps border pixels from extrapolating beyond the first and
            // last centres.
            val tx = (fx - x0).coerceIn(0f, 1f)
            val ty = (fy - y0).coerceIn(0f, 1f)
            return (valores[y0 * nx + x0] * (1f - tx) + valores[y0 * nx + x1] * tx) * (1f - ty) +
                (valores[y1 * nx + x0] * (1f - tx) + valores[y1 * nx + x1] * tx) * ty
        }
    }

    /** Luminancia de papel por celdas: el percentil 75 de cada bloque, con un suelo global. */
    private fun estimarFondo(lum: IntArray, ancho: Int, alto: Int): MallaFondo {
        val lado = min(ancho, alto)
        // Example: 1200×1600 gives 100 px cells, nx = 12, ny = 16; below 384 px on the shorter
        // side the cell stays at 32 px.
        val celda = max(32, lado / CELDAS_LADO_MENOR)
        // Ceiling division: the last column and row of cells may be partial and hold fewer
        // samples.
        val nx = (ancho + celda - 1) / celda
        val ny = (alto + celda - 1) / celda

        val hist = IntArray(256)
        lum.forEach { hist[it]++ }
        // Suelo global (mitad del p90): el fondo de una celda nunca baja de aquí aunque sea casi solo tinta.
        val sueloGlobal = percentil(hist, lum.size, 0.9f) * 0.5f

        val valores = FloatArray(nx * ny)
        val histCelda = IntArray(256)
        for (cy in 0 until ny) {
            for (cx in 0 until nx) {
                // The histogram is reused per cell and must be cleared each time.
                histCelda.fill(0)
                var n = 0
                val xFin = min((cx + 1) * celda, ancho)
                val yFin = min((cy + 1) * celda, alto)
                for (y in cy * celda until yFin) {
                    val fila = y * ancho
                    for (x in cx * celda until xFin) {
                        histCelda[lum[fila + x]]++
                        n++
                    }
                }
                // Fondo = max(p75 de la celda, suelo global): robusto al sesgo celda-tinta.
                val papelCelda = percentil(histCelda, n, 0.75f)
                valores[cy * nx + cx] = max(sueloGlobal, papelCelda.toFloat())
            }
        }
        return MallaFondo(valores, nx, ny, celda)
    }

    /** Percentil [p] (0..1) de un histograma de 256 entradas con [total] muestras. */
    private fun percentil(hist: IntArray, total: Int, p: Float): Int {
        // The target is truncated; the first level whose running count reaches it is returned.
        // With 100 samples and p = 0.75, that is the 75th darkest value.
        val objetivo = (total * p).toLong()
        var acumulado = 0L
        for (v in 0..255) {
            acumulado += hist[v]
            if (acumulado >= objetivo) return v
        }
        return 255
    }

    /** Anula (alfa 0) los componentes conexos de tinta más pequeños que el umbral de "mota". */
    private fun quitarMotas(alfa: IntArray, ancho: Int, alto: Int) {
        // The floor of 12 applies up to 600,000 pixels; a 12,000,000-pixel photo needs 240 pixels
        // per component.
        val minArea = max(AREA_MIN_COMPONENTE, (alfa.size * FRACCION_MIN_COMPONENTE).roundToInt())
        val visitado = BooleanArray(alfa.size)
        // A stack the size of the image is enough because visitado is set before each push, so
        // every pixel is pushed at most once across the whole pass.
        val pila = IntArray(alfa.size)
        val componente = IntArray(alfa.size)

        for (seed in alfa.indices) {
            if (alfa[seed] == 0 || visitado[seed]) continue
            // Flood-fill iterativo del componente.
            var tope = 0
            pila[tope++] = seed
            visitado[seed] = true
            var tam = 0
            while (tope > 0) {
                val i = pila[--tope]
                componente[tam++] = i
                // Neighbours are 4-connected; the x checks keep a step left or right from wrapping
                // onto the previous or next row.
                val x = i % ancho
                if (x > 0) tope = apilar(i - 1, alfa, visitado, pila, tope)
                if (x < ancho - 1) tope = apilar(i + 1, alfa, visitado, pila, tope)
                if (i >= ancho) tope = apilar(i - ancho, alfa, visitado, pila, tope)
                if (i < alfa.size - ancho) tope = apilar(i + ancho, alfa, visitado, pila, tope)
            }
            // Small components are erased only after being fully traversed; their pixels stay
            // marked as visited, so later seeds skip them.
            if (tam < minArea) {
                for (k in 0 until tam) alfa[componente[k]] = 0
            }
        }
    }

    private fun apilar(i: Int, alfa: IntArray, visitado: BooleanArray, pila: IntArray, tope: Int): Int {
        var t = tope
        if (alfa[i] != 0 && !visitado[i]) {
            visitado[i] = true
            pila[t++] = i
        }
        return t
    }
}
