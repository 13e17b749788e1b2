package com.welvonor.android.activities

/**
 * Deferred action that calls showEndDialog with false and the stored index when invoked.
 */
internal class RefreshSessionUsersAction(private val activity: PresentationCallActivity, private val index: Int) : () -> Unit {
    override fun invoke() {
        activity.showEndDialog(false, index)
    }
}
