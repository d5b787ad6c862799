/*
 * Turns an item-to-key lookup into an index-to-key function over a fixed list.
 */
package com.example.phoxut.ui.screens

internal class ItemKeyFunction(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
