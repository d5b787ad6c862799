/*
 * Content-type function that maps every grid item to null.
 */
package com.example.phoxut.ui.screens

internal object DefaultGridContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
