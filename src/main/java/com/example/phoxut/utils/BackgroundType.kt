/*
 * Enumerates four background categories: outdoor, indoor, studio and unknown.
 */
package com.example.phoxut.utils

enum class BackgroundType {
    OUTDOOR,
    INDOOR,
    STUDIO,
    UNKNOWN
}
