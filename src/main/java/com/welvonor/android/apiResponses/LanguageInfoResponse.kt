/*
 * Pairs a version number with a list of LanguageInfo entries, defaulting to zero and an empty
 * list.
 */
package com.welvonor.android.apiResponses

import com.welvonor.android.models.LanguageInfo
import java.util.ArrayList

data class LanguageInfoResponse(
    val version: Int = 0,
    val languages: ArrayList<LanguageInfo> = arrayListOf(),
)
