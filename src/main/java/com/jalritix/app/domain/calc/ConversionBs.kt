package com.jalritix.app.domain.calc

import com.jalritix.app.domain.model.TasaBcv
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.LocalDate
import java.time.temporal.ChronoUnit

/** Convierte montos USD a Bs con la tasa BCV, con salvaguarda de frescura. */
object ConversionBs {
    private const val DIAS_MAX_FRESCURA = 7L

    fun montoEnBolivares(montoUsd: BigDecimal, tasa: TasaBcv?, hoy: LocalDate): BigDecimal? {
        if (tasa == null || tasa.tasa <= 0.0) return null
        // A rate exactly 7 days old is still used. A future-dated rate gives a negative gap and
        // passes.
        if (ChronoUnit.DAYS.between(tasa.fecha, hoy) > DIAS_MAX_FRESCURA) return null
        return montoUsd.multiply(BigDecimal(tasa.tasa.toString())).setScale(2, RoundingMode.HALF_UP)
    }
}
