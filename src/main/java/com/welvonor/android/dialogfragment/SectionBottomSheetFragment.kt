/*
 * Shows a bottom sheet that lists UserSession entries through a SectionAdapter, with the
 * presentation id as its title. The list, the id and the presenter id map travel in the arguments
 * bundle, which onCreateView reads before it builds the adapter. When the dialog is shown,
 * setupBottomSheet sizes the sheet to the screen height and starts it collapsed. Its callback then
 * reveals the content on expand and dismisses on collapse. updateSections can push new data into
 * an already built adapter, and the binding is usable only while the view exists.
 */
package com.welvonor.android.dialogfragment

import adapters.SectionAdapter
import adapters.UserSession
import app.databinding.RecyclerListBinding
import app.support.IntentCompat
import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.welvonor.android.R
import java.util.ArrayList
import java.util.HashMap

class SectionBottomSheetFragment : BottomSheetDialogFragment() {
    private var _binding: RecyclerListBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; any other access throws a NullPointerException.
     */
    private val binding get() = _binding!!
    private lateinit var behavior: BottomSheetBehavior<FrameLayout>
    /**
     * Cache used by newInstance, which is called on an existing instance rather than statically.
     */
    private var bottomDialogFragment: SectionBottomSheetFragment? = null
    private lateinit var sectionList: ArrayList<UserSession>
    private var presentationId: String? = ""
    private var userAdapter: SectionAdapter? = null
    private var presenterIdList: HashMap<String, String> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Style 0 is STYLE_NORMAL, so only the theme changes the dialog's look.
        setStyle(0, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet view only exists once the dialog is shown, so sizing waits for the show event.
        dialog.setOnShowListener { di ->
            val bottomSheetDialog = di as BottomSheetDialog
            setupBottomSheet(bottomSheetDialog)
        }
        return dialog
    }

    fun newInstance(
            sectionList: List<UserSession>,
            presentationID: String,
            presenterIdList: HashMap<String, String>
    ): SectionBottomSheetFragment {
        val args = Bundle()
        args.putParcelableArrayList("sectionlist", ArrayList(sectionList))
        args.putString("presentationId", presentationID)
        args.putSerializable("presentationIdList", presenterIdList)
        // Repeated calls on the same object reuse one cached fragment and overwrite its arguments
        // instead of creating a new fragment.
        if (bottomDialogFragment == null) {
            bottomDialogFragment = SectionBottomSheetFragment()
        }
        bottomDialogFragment?.arguments = args
        return bottomDialogFragment!!
    }

    fun updateSections(sectionList: List<UserSession>, presenterIdList: HashMap<String, String>) {
        // The caller must pass an actual ArrayList; any other List implementation throws
        // ClassCastException at this cast.
        this.sectionList = sectionList as ArrayList<UserSession>
        this.presenterIdList = presenterIdList
        // Before onCreateView the adapter is null, so only the fields change and onCreateView's
        // argument read replaces them later.
        userAdapter?.updateSections(sectionList, presenterIdList)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        _binding = RecyclerListBinding.inflate(inflater, container, false)
        val view = binding.root
        setHasOptionsMenu(true)

        sectionList = IntentCompat.getParcelableArrayListExtra(
                arguments, "sectionlist",
                UserSession::class.java
        ) ?: ArrayList()
        presentationId = arguments?.getString("presentationId")
        presenterIdList = IntentCompat.getSerializableHashMap(arguments, "presentationIdList") ?: HashMap()
        showPresentationId(view)
        // toList hands the adapter a snapshot, so later changes reach it only through
        // updateSections.
        userAdapter = SectionAdapter(
                sectionList.toList(), presenterIdList
        )
        binding.recyclerView.adapter = userAdapter
        userAdapter?.updateSections(sectionList.toList(), presenterIdList)

        binding.imageView.setOnClickListener { hideAndDismiss(view) }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun hideAndDismiss(view: View) {
        // Hidden first so the list does not stay visible while the dismiss animation runs.
        binding.contentLayout.visibility = View.GONE
        dismiss()
    }

    private fun showPresentationId(view: View) = with(binding) {
        titleText.text = presentationId.toString()
    }

    private fun setupBottomSheet(bottomSheetDialog: BottomSheetDialog) {
        val bottomSheet = bottomSheetDialog.findViewById<View>(
                com.google.android.material.R.id.design_bottom_sheet
        ) as FrameLayout
        behavior = BottomSheetBehavior.from(bottomSheet)
        val params = bottomSheet.layoutParams

        val screenHeight = getScreenHeight()
        // Stretching the sheet to the full screen height, with fit-to-contents off, lets the
        // expanded state cover the whole screen.
        params?.height = screenHeight
        bottomSheet.layoutParams = params
        behavior.isFitToContents = false
        // The sheet opens collapsed with its content not yet shown, and it is revealed on reaching
        // STATE_EXPANDED.
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        behavior.isHideable = true

        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        binding.contentLayout.visibility = View.VISIBLE
                    }

                    // A drag back down to the collapsed state closes the dialog instead of leaving
                    // a peeking sheet.
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        dismiss()
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    private fun getScreenHeight(): Int {
        val displayMetrics: DisplayMetrics
        // From API 30 the height comes from the context's resources; with no context a fresh
        // DisplayMetrics gives a height of 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayMetrics = context?.resources?.displayMetrics ?: DisplayMetrics()
        } else {
            displayMetrics = DisplayMetrics()
            // Before API 30 the context is cast to Activity to read its window's default display;
            // a null context leaves the height at 0.
            val windowManager = context as Activity?
            windowManager?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }
        return displayMetrics.heightPixels
    }
}
