package com.welvonor.android.activities

import android.os.Bundle

/**
 * Launcher: runs the start-up routing of the base screen (stored session, EULA, sign-in).
 */
class SplashActivity : WelvonorBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        routeUser()
    }
}
