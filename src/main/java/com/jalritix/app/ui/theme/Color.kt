/*
 * Defines the app's fixed colour palette as internal Compose colour constants, grouped by hue.
 * Within each group a higher step is darker, so Blue900 is the darkest blue and Blue100 the
 * lightest. Theme.kt maps these constants onto its light and dark Material colour schemes.
 */
package com.jalritix.app.ui.theme

import androidx.compose.ui.graphics.Color

// Paleta de la app: azules de marca, grises Slate, ámbar, dorado, violeta y rojo.
internal val Blue900 = Color(0xFF002A66)
internal val Blue800 = Color(0xFF003A8C)
/**
 * In the dark scheme the lighter Blue400 takes the primary role instead, so accents stay readable
 * on a near-black background.
 */
internal val Blue700 = Color(0xFF0047AB)   // primario
internal val Blue600 = Color(0xFF1A5FCC)
internal val Blue400 = Color(0xFF4D86DB)
internal val Blue300 = Color(0xFF80AAE8)
internal val Blue100 = Color(0xFFD6E3F7)

/**
 * Slate950 is both the dark background and the text colour on the dark scheme's primary,
 * secondary, tertiary and error roles.
 */
internal val Slate950 = Color(0xFF020617)
internal val Slate900 = Color(0xFF0F172A)
internal val Slate800 = Color(0xFF1E293B)
internal val Slate700 = Color(0xFF334155)
internal val Slate600 = Color(0xFF475569)
internal val Slate300 = Color(0xFFCBD5E1)
internal val Slate200 = Color(0xFFE2E8F0)
internal val Slate100 = Color(0xFFF1F5F9)
internal val Slate50 = Color(0xFFF8FAFC)   // fondo claro

internal val Amber600 = Color(0xFFD97706)
internal val Amber500 = Color(0xFFF59E0B)
internal val Amber100 = Color(0xFFFEF3C7)
internal val Amber900 = Color(0xFF78350F)

internal val Gold500 = Color(0xFFD4AF37)

internal val Violet600 = Color(0xFF7C3AED)

internal val Red600 = Color(0xFFDC2626)    // error en tema claro
internal val Red400 = Color(0xFFF87171)
internal val Red200 = Color(0xFFFECACA)
internal val Red100 = Color(0xFFFEE2E2)
internal val Red900 = Color(0xFF7F1D1D)

/**
 * Every constant starts with the 0xFF alpha byte, so all palette colours are fully opaque.
 */
internal val White = Color(0xFFFFFFFF)
internal val Black = Color(0xFF000000)
