/*
 * Wraps an integer credit amount; subtraction floors at zero, while addition does not clamp.
 */
package com.example.phoxut.utils

data class Credits(val value: Int) {
    operator fun minus(cost: Credits) = Credits(maxOf(0, value - cost.value))
    operator fun plus(other: Credits) = Credits(value + other.value)
    fun hasEnough(cost: Credits): Boolean = value >= cost.value
}
