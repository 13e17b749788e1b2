/*
 * Builds a section bottom sheet from the activity's participant sections, call id and speaker
 * colours, stores it in endCallDialog and then shows it.
 */
package com.welvonor.android.activities

import com.welvonor.android.dialogfragment.SectionBottomSheetFragment

internal fun showSessionUserFragment(activity: PresentationCallActivity) {
    activity.endCallDialog = SectionBottomSheetFragment().newInstance(
            activity.participantSections, activity.callId, activity.speakerColors)
    activity.endCallDialog.show(activity.supportFragmentManager, "session user fragment")
}
