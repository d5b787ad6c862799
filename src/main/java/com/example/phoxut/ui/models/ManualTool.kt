/*
 * Defines the three selectable manual tools: erase, restore and magic.
 */
package com.example.phoxut.ui.models

enum class ManualTool {
    ERASE, RESTORE, MAGIC
}
