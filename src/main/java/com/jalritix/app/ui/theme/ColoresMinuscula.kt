package com.jalritix.app.ui.theme

// Nombres en minúscula con que las pantallas de créditos importan estos colores (en otro archivo
// que Color.kt: en la JVM, `white` y `White` tendrían el mismo getter).
internal val white = White
internal val amber100 = Amber100
internal val amber900 = Amber900
