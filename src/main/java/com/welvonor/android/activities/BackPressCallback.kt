/*
 * Registers as enabled from the start, and its empty handler swallows every back press.
 */
package com.welvonor.android.activities

import androidx.activity.OnBackPressedCallback

internal class BackPressCallback : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
    }
}
