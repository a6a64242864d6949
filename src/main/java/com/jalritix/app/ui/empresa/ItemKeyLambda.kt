package com.jalritix.app.ui.empresa

/**
 * Wraps an item key function to support indices.
 */
class ItemKeyLambda(
    private val key: (item: Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    /**
     * Reads items at call time; an index outside items throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int) = key(items[index])
}
