/*
 * Turns an item-based key function into an index-based one by looking up items[index].
 */
package com.example.phoxut.ui.screens

internal class GridItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
