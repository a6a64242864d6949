package com.jalritix.app.ui.creditos

/** Etiqueta de destaque de un paquete. */
enum class Destaque { NINGUNO, POPULAR, AHORRO }
