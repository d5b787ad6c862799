/*
 * Lists the two color spaces an export configuration can name.
 */
package com.example.phoxut.utils

enum class ExportColorSpace { SRGB, ADOBE_RGB }
