package com.jalritix.app.ui.firma

/** Lado máximo de la foto. */
private const val MAX_LADO_FOTO = 1280
