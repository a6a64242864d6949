package com.jalritix.app.ui.historial

import com.jalritix.app.domain.model.RetencionHistorial

internal class HistorialItemsKey(
    private val key: (RetencionHistorial) -> String,
    private val items: List<RetencionHistorial>
) : Function1<Int, Any> {
    /**
     * index must be a valid index into items, or get throws.
     */
    override fun invoke(index: Int): Any {
        return key(items.get(index))
    }
}
