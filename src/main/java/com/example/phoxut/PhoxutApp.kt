package com.example.phoxut

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/**
 * Hilt builds its app-level component here; entry-point activities depend on it.
 */
@HiltAndroidApp
class PhoxutApp : Application()
