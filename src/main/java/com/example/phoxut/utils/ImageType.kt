/*
 * Defines four image categories as enum constants, with no data or behaviour.
 */
package com.example.phoxut.utils

enum class ImageType {
    PORTRAIT,
    PRODUCT,
    COMPLEX_SCENE,
    SIMPLE_OBJECT
}
