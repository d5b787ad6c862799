// Stand-in for ARCore's ArCoreApk (a device service in the real library): reports ARCore as
// installed, so the app goes straight on to create a Session. With installed set to false it acts
// as a device without ARCore whose user installs it: the first request asks the app to wait for the
// install (INSTALL_REQUESTED), and ARCore is installed when the app is resumed after it.
package com.google.ar.core

import android.app.Activity

class ArCoreApk private constructor() {

    enum class InstallStatus { INSTALLED, INSTALL_REQUESTED }

    var installed = true

    fun requestInstall(activity: Activity, userRequestedInstall: Boolean): InstallStatus {
        if (installed) return InstallStatus.INSTALLED
        installed = true
        return InstallStatus.INSTALL_REQUESTED
    }

    companion object {
        private val instance = ArCoreApk()

        @JvmStatic
        fun getInstance(): ArCoreApk = instance
    }
}
