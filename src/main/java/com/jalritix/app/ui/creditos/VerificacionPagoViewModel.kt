package com.jalritix.app.ui.creditos

/** Métodos de pago admitidos en la verificación. */
private val METODOS_VERIFICACION = listOf("pago_movil", "usdt")
