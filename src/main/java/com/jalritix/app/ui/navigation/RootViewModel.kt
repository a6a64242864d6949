package com.jalritix.app.ui.navigation

// Hay que volver a aceptar si nunca se aceptaron los terminos o si la
// version aceptada es anterior a la vigente en remoto.
fun requiereReaceptacionTerminos(
    aceptada: Int?,
    remota: Int
): Boolean = aceptada == null || aceptada < remota
