/*
 * Names three output destinations as plain enum constants.
 */
package com.example.phoxut.utils

enum class UseCase {
    SOCIAL_MEDIA,
    PRINT,
    WEBSITE
}
