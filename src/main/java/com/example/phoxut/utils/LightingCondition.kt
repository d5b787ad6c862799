/*
 * Defines four lighting categories as enum constants, with no data or behaviour.
 */
package com.example.phoxut.utils

enum class LightingCondition {
    DIM,
    BALANCED,
    HARSH,
    BACKLIT
}
