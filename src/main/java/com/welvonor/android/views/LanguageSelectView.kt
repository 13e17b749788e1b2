/*
 * Builds a language picker in code: a title with a close button beside it, above a single-choice
 * list half the screen tall. loadLanguages rebuilds the list from LanguageManager whenever the
 * filter or the selection changes and checks the row whose id equals selectedId, so a selection
 * stays checked after a filter change while that language is still listed. A tap records the id
 * and hands the language to the listener.
 */
package com.welvonor.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.language.LanguageManager
import com.welvonor.android.R
import com.welvonor.android.models.WelvonorLanguage

/**
 * Bottom sheet listing LanguageManager's languages (only the speakable ones when speakerOnly);
 * a tap on one hands it to the select listener.
 */
class LanguageSelectView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private val titleView = TextView(context)
    private val closeButton = ImageView(context)
    private val listView = ListView(context)
    /**
     * The adapter's rows are built from this list in the same order, so a row position indexes it
     * directly.
     */
    private var languages: List<WelvonorLanguage> = emptyList()
    private var speakerOnly = false
    private var selectedId: String? = null
    private var onLanguageSelect: ((WelvonorLanguage) -> Unit)? = null

    init {
        // 16dp in pixels, e.g. 32 px at density 2.0.
        val pad = (16 * resources.displayMetrics.density).toInt()
        titleView.id = View.generateViewId()
        titleView.setText(R.string.select_language)
        titleView.textSize = 18f
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            startToStart = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            setMargins(pad, pad, pad, pad)
        })
        closeButton.id = View.generateViewId()
        closeButton.setImageResource(R.drawable.ic_close_24)
        closeButton.contentDescription = context.getString(R.string.cancel)
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            endToEnd = LayoutParams.PARENT_ID
            // Top and bottom tied to the title centre the button vertically on it.
            topToTop = titleView.id
            bottomToBottom = titleView.id
            marginEnd = pad
        })
        listView.id = View.generateViewId()
        listView.choiceMode = ListView.CHOICE_MODE_SINGLE
        // The position indexes languages because the adapter was built from it in order.
        listView.setOnItemClickListener { _, _, position, _ ->
            selectedId = languages[position].id
            onLanguageSelect?.invoke(languages[position])
        }
        // Height is fixed at half the screen height in pixels, e.g. 1200 on a 2400 px screen;
        // width spans the parent.
        addView(listView, LayoutParams(LayoutParams.MATCH_CONSTRAINT, resources.displayMetrics.heightPixels / 2).apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topToBottom = titleView.id
        })
        // The first fill uses the defaults: the non-speaker filter and nothing checked.
        loadLanguages()
    }

    fun setOnCloseClickListener(listener: (View) -> Unit) {
        closeButton.setOnClickListener { listener(it) }
    }

    fun setOnLanguageSelectListener(listener: (WelvonorLanguage) -> Unit) {
        onLanguageSelect = listener
    }

    /** Lists only the languages that can be spoken (recognized) when true, else the visible ones. */
    fun setSpeakerOnly(speakerOnly: Boolean) {
        this.speakerOnly = speakerOnly
        loadLanguages()
    }

    /** Marks the language with this id as chosen and scrolls to it (reloading the list first). */
    fun setSelectedLanguage(languageId: String?) {
        selectedId = languageId
        loadLanguages()
    }

    /**
     * Replaces the adapter, clears any old check, then checks and scrolls to the row matching
     * selectedId; with no match or a null id nothing is checked.
     */
    private fun loadLanguages() {
        languages = LanguageManager.filterLanguages(speakerOnly)
        listView.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_single_choice,
            languages.map { it.toSelectString() })
        val index = languages.indexOfFirst { it.id == selectedId }
        listView.clearChoices()
        if (index >= 0) {
            listView.setItemChecked(index, true)
            listView.setSelection(index)
        }
    }
}
