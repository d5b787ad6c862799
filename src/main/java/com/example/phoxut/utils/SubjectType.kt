/*
 * Categories that SubjectDetector maps object labels onto.
 */
package com.example.phoxut.utils

enum class SubjectType {
    PERSON, PRODUCT, ANIMAL, OTHER
}
