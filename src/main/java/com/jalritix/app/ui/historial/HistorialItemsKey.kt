package com.jalritix.app.ui.historial

import com.jalritix.app.domain.model.RetencionHistorial

internal class HistorialItemsKey(
    private val key: (RetencionHistorial) -> String,
    private val items: List<RetencionHistorial>
) : Function1<Int, Any> {
    /**
     * p1 must be a valid index into items, or get throws.
     */
    override fun invoke(p1: Int): Any {
        return key(items.get(p1))
    }
}
