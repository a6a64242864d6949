package com.jalritix.app.ui.empresa

/**
 * Wraps a content type function to support indices.
 */
class ItemContentTypeLambda(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Reads items at call time; an index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
