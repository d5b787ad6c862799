/*
 * Export size choices; AUTO keeps the source size, and the others fix the width.
 */
package com.example.phoxut.utils

enum class ExportResolution { AUTO, HD, FHD, UHD }
