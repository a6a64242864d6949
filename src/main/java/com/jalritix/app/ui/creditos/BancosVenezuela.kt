package com.jalritix.app.ui.creditos

/** Catálogo de bancos venezolanos (código y nombre). */
val BANCOS_VENEZUELA: List<Banco> = listOf(
    Banco("0102", "Banco de Venezuela"),
    Banco("0104", "Venezolano de Crédito"),
    Banco("0105", "Mercantil"),
    Banco("0108", "Provincial (BBVA)"),
    Banco("0114", "Bancaribe"),
    Banco("0115", "Exterior"),
    Banco("0128", "Banco Caroní"),
    Banco("0134", "Banesco"),
    Banco("0138", "Banco Plaza"),
    Banco("0151", "BFC Banco Fondo Común"),
    Banco("0156", "100% Banco"),
    Banco("0163", "Banco del Tesoro"),
    Banco("0166", "Banco Agrícola de Venezuela"),
    Banco("0169", "Mi Banco"),
    Banco("0171", "Banco Activo"),
    Banco("0172", "Bancamiga"),
    Banco("0174", "Banplus"),
    Banco("0175", "Banco Bicentenario"),
    Banco("0191", "BNC Banco Nacional de Crédito"),
)
