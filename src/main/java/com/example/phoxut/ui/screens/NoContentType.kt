package com.example.phoxut.ui.screens

// Content type lookup that leaves every item without a content type.
internal object NoContentType : (Any?) -> Nothing? {
    /**
     * Typed Nothing? so the only possible result is null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
