package com.jalritix.app.ui.historial

// Default content type for list items: none.
object HistorialItemsNoKey : Function1<Any?, Nothing?> {
    /**
     * Returns null for every input, so no item is distinguished.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
