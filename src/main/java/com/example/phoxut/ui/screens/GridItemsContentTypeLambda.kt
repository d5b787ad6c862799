/*
 * Adapts an item-based content-type function to an index-based one through items[index], so the
 * index must be in range.
 */
package com.example.phoxut.ui.screens

internal class GridItemsContentTypeLambda(
    private val contentType: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
