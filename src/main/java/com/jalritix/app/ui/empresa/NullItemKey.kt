/*
 * A key function that ignores its argument and always returns null.
 */
package com.jalritix.app.ui.empresa

object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?) = null
}
