// Stand-in for ARCore's ArCoreApk (a device service in the real library): reports ARCore as
// installed, so the app goes straight on to create a Session.
package com.google.ar.core

import android.app.Activity

class ArCoreApk private constructor() {

    enum class InstallStatus { INSTALLED, INSTALL_REQUESTED }

    fun requestInstall(activity: Activity, userRequestedInstall: Boolean): InstallStatus =
        InstallStatus.INSTALLED

    companion object {
        private val instance = ArCoreApk()

        @JvmStatic
        fun getInstance(): ArCoreApk = instance
    }
}
