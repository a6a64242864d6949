package com.jalritix.app.ui.historial

import com.jalritix.app.domain.model.RetencionHistorial

internal class HistorialItemsContentType(
    private val contentType: (RetencionHistorial) -> Any?,
    private val items: List<RetencionHistorial>
) : Function1<Int, Any?> {
    /**
     * If index is outside the bounds of items, get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
