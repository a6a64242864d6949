package com.jalritix.app.domain.model

import java.time.LocalDate

/** Tasa BCV (USD→VES) de una fecha. */
data class TasaBcv(
    val fecha: LocalDate,
    val tasa: Double,
)
