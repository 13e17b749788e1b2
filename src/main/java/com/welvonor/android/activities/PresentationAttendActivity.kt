/*
 * Lets an attendee join a presentation by typing a code and optional access key, or by scanning a
 * QR code with the camera. The `scanning` flag picks between two screen states: the entry form
 * (showEntryForm) and the camera preview (showCameraPreview). onResume, onBackPressed and
 * updateLayoutMargins all read that flag. A scan subscribes to barcode events on EventBus, and a
 * matching code fills the form and goes through submitPresentationCode, then requestAuthToken,
 * then attendPresentation, the same path as a typed code. The camera source is created lazily and
 * released on pause, on destroy, and after every join attempt or scan result.
 */
package com.welvonor.android.activities

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import app.analytics.AnalyticsLogger
import app.camera.CameraSource
import app.camera.CameraSourceListener
import app.databinding.QrScanBinding
import app.language.LanguageManager
import app.network.ApiServiceFactory
import app.network.BackendApi
import io.reactivex.rxjava3.disposables.Disposable
import app.support.AppInfo
import app.support.AppLogger
import app.support.EventBus
import app.support.PermissionChecker
import app.support.PreferencesStore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.welvonor.android.R
import com.welvonor.android.apiResponses.PresentationResponse
import com.welvonor.android.database.PresentationModel
import com.welvonor.android.models.BarcodeResultEvent
import com.welvonor.android.models.WelvonorLanguage
import com.welvonor.android.qrcode.CameraSourcePreview
import com.welvonor.android.qrcode.GraphicOverlay
import java.io.IOException
import java.util.Locale

class PresentationAttendActivity : WelvonorBaseActivity() {
    private var graphicOverlay: GraphicOverlay? = null
    /**
     * Nullable, so it is always compared with `== true` or `== false`. onScanButtonClick and
     * resumeCameraSource set it true. Back navigation sets it false, and so does any scanned
     * result with a non-empty last path segment.
     */
    private var scanning: Boolean? = false
    lateinit var progressBar: ProgressBar

    private lateinit var preferences: SharedPreferences

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    private val tag = PresentationAttendActivity::class.java.simpleName
    private var cameraSource: CameraSource? = null
    private var cameraPreview: CameraSourcePreview? = null
    private lateinit var binding: QrScanBinding
    /**
     * Holds the current barcode-event subscription. It is disposed before a new one is made, when
     * a result arrives, on back navigation while scanning, and on destroy.
     */
    private var scanSubscription: Disposable? = null
    /**
     * Reads the code from secondEditText and the key from firstEditText. A non-empty key skips the
     * server lookup entirely and opens the call with a locally built model. An empty key means an
     * authenticated getJoinablePresentation request decides which presentation to open.
     */
    private fun attendPresentation(idToken: String) {
        val presentationCode = binding.secondEditText!!.getText().toString()
        val accessKey = binding.firstEditText!!.getText().toString()
        if (accessKey.length > 0) {
            openCallWithCode(presentationCode, accessKey)
        } else {
            val welvonorApi = ApiServiceFactory.createAuthenticatedRetrofit(idToken).create(
                BackendApi::class.java
            )
            val presentationResponseCall = welvonorApi.getJoinablePresentation(presentationCode)
            AppLogger.logDebug(
                tag,
                "attendPresentation() :: presentationCode sent  to server : $presentationCode"
            )
            AppLogger.logDebug(
                tag,
                "attendPresentation() ::  call request : " + presentationResponseCall.request()
            )
            presentationResponseCall.enqueue(object : Callback<PresentationResponse?> {
                override fun onResponse(
                    call: Call<PresentationResponse?>,
                    response: Response<PresentationResponse?>
                ) {
                    val body = response.body()
                    // Retrofit gives a null body for unsuccessful responses as well as empty ones,
                    // so handleError receives both cases.
                    if (body != null) {
                        val presentation = body.toPresentation()
                        val intent =
                            Intent(this@PresentationAttendActivity, AttendCallActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        intent.putExtra("presentation", presentation)
                        startActivity(intent)
                        // The camera is released after the call screen is started, so it is not
                        // held while AttendCallActivity runs.
                        releaseCameraSource()
                        progressBar.setVisibility(View.GONE)
                    } else {
                        handleError(response)
                        progressBar.setVisibility(View.GONE)
                        releaseCameraSource()
                        AppLogger.logDebug(
                            tag,
                            "attendPresentation() :: failed to send status"
                        )
                    }
                }

                override fun onFailure(call: Call<PresentationResponse?>, t: Throwable) {
                    AppLogger.logError(
                        tag,
                        "attendPresentation() :: Failed to get response from server : " + t.message
                    )
                    showShortSnackbar(getString(R.string.error_connecting))
                    releaseCameraSource()
                    progressBar.setVisibility(View.GONE)
                    call.cancel()
                }
            })
        }
    }

    /**
     * Ends the barcode subscription here so that later events cannot touch this activity's views
     * after it is gone.
     */
    public override fun onDestroy() {
        super.onDestroy()
        releaseCameraSource()
        try {
            scanSubscription?.dispose()
        } catch (ex: java.lang.Exception) {
        }
    }

    /**
     * Stops before releasing, then nulls the field so startCameraSource builds a fresh source next
     * time. A second call finds null and does nothing.
     */
    private fun releaseCameraSource() {
        if (cameraSource != null) {
            cameraSource?.stop()
            cameraSource?.release()
            cameraSource = null
        }
    }

    /**
     * Preselects the stored attendee language in the picker before expanding the sheet that
     * setupBottomSheet keeps hidden.
     */
    fun onAttemdLangSelection(view: View) {
        val language = LanguageManager.getAttendeeLanguage(preferences)
        binding.languageSelect.setSelectedLanguage(language)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    /**
     * In attend mode while scanning, back leaves the camera and returns to the entry form instead
     * of closing the activity. In attend mode otherwise, the activity finishes. Outside attend
     * mode, the default back handling applies.
     */
    public override fun onBackPressed() {
        if (AppInfo.isAttendMode() && scanning == true) {
            releaseCameraSource()
            scanSubscription?.dispose()
            showEntryForm()
            scanning = false
        } else if (AppInfo.isAttendMode()) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The submit button's top margin depends on orientation, so it is recomputed on rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutMargins()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = QrScanBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        initViews()
    }

    /**
     * Also applies the margins here, since the menu is created after the layout.
     */
    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main, menu)
        updateLayoutMargins()
        return super.onCreateOptionsMenu(menu)
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
            }

            R.id.action_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The settings entry is shown only in attend mode.
        if (!AppInfo.isAttendMode()) {
            menu.findItem(R.id.action_settings).isVisible = false
        }
        return super.onPrepareOptionsMenu(menu)
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 101 is the request code used in startScan. Only a grant of the first permission opens
        // the preview. On a denial nothing here changes the screen, although scanning has already
        // been set true.
        if (requestCode == 101 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCameraPreview()
        }
    }

    /**
     * onResume rebuilds the camera if scanning is still true, so releasing it here loses no state.
     */
    public override fun onPause() {
        super.onPause()
        releaseCameraSource()
    }

    public override fun onResume() {
        super.onResume()
        // Releasing first guarantees a new CameraSource is created against the current overlay.
        if (scanning == true) {
            releaseCameraSource()
            showCameraPreview()
        } else {
            showEntryForm()
        }
        val languageName =
            LanguageManager.getLanguageName(LanguageManager.getAttendeeLanguage(preferences))
        // The status line always shows the stored attendee language, including after returning
        // from another screen.
        binding.statusText!!.text = formatDisplayName(languageName)
        updateLayoutMargins()
    }

    /**
     * An existing source is reused. The listener is attached on every call, including after the
     * source is reused.
     */
    private fun startCameraSource() {
        if (cameraSource == null) {
            AppLogger.logDebug(tag, "creating camera source")
            cameraSource = CameraSource(this, graphicOverlay)
        }
        cameraSource?.setListener(CameraSourceListener(this))
    }

    /**
     * The progress bar is shown before the token request. The token-failure branch below hides it,
     * and the attendPresentation or openCallWithCode paths hide it after they finish.
     */
    private fun requestAuthToken() {
        progressBar.setVisibility(View.VISIBLE)
        AppInfo.requestIdToken(authService) { idToken ->
            if (idToken != null) {
                attendPresentation(idToken)
            } else {
                showShortSnackbar(getString(R.string.scarring_error))
                progressBar.setVisibility(View.GONE)
                AppLogger.logError(
                    tag,
                    "Authorization state manager did not return a token."
                )
            }
        }
    }

    /**
     * This is the inverse of showCameraPreview: the form, header and submit button are shown and
     * the camera footer is hidden.
     */
    private fun showEntryForm() {
        binding.bottomLayout!!.visibility = View.VISIBLE
        binding.footerLayout!!.visibility = View.GONE
        binding.headerLayout!!.visibility = View.VISIBLE
        binding.secondEditText.visibility = View.VISIBLE
        binding.submitButton.visibility = View.VISIBLE
    }

    /**
     * The model carries only the id and the access key, with no server data. AttendCallActivity
     * receives it under the same "presentation" extra as a server-fetched presentation.
     */
    private fun openCallWithCode(presentationId: String, accessKey: String) {
        val presentation = PresentationModel()
        presentation.setPresentationID(presentationId)
        presentation.accessKey = accessKey
        val intent = Intent(this, AttendCallActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("presentation", presentation)
        startActivity(intent)
        releaseCameraSource()
        progressBar.setVisibility(View.GONE)
    }

    /**
     * Example: in landscape the button sits 50 dp below its anchor, otherwise 125 dp, converted
     * with AppInfo.dpToPx. The side margins are always zeroed.
     */
    private fun updateLayoutMargins() {
        if (scanning == false) {
            binding.submitButton.visibility = View.VISIBLE
        }
        val params = binding.submitButton.layoutParams as ConstraintLayout.LayoutParams
        val orientation = this.resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.topMargin = AppInfo.dpToPx(this, 50)
        } else {
            params.topMargin = AppInfo.dpToPx(this, 125)
        }
        params.leftMargin = 0
        params.rightMargin = 0
        binding.submitButton.layoutParams = params
    }

    /**
     * Clears both fields so an old code or key cannot mix with the scan result. A leftover key
     * would make attendPresentation skip the server lookup.
     */
    private fun onScanButtonClick(view: View) {
        startScan()
        scanning = true
        binding.secondEditText.setText("")
        binding.firstEditText.setText("")
    }

    private fun onSubmitClick(view: View) {
        submitPresentationCode()
    }

    /**
     * BottomSheetBehavior only accepts STATE_HIDDEN while hideable is true, so that flag is set
     * first.
     */
    private fun hideBottomSheet() {
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * The returned Disposable is stored in scanSubscription by startScan. The first event
     * therefore disposes its own subscription, and each scan yields at most one result.
     */
    private fun subscribeToBarcodeEvents(): Disposable {
        val event = EventBus.eventsOfType(
            BarcodeResultEvent::class.java
        )
            .subscribe { s: BarcodeResultEvent? ->
                if (s != null) {
                    try {
                        scanSubscription?.dispose()
                        binding.secondEditText!!.visibility = View.VISIBLE
                        binding.bottomLayout!!.visibility = View.VISIBLE
                        binding.footerLayout!!.visibility = View.GONE
                        binding.submitButton.visibility = View.VISIBLE
                        binding.headerLayout!!.visibility = View.VISIBLE
                        // For example, a message whose last path segment is abcd-1234 and whose
                        // query has key=k1 gives the code abcd-1234 (stored as ABCD-1234 below)
                        // and the key k1.
                        val uri = Uri.parse(s.message)
                        val access_key = uri.getQueryParameter("key")
                        val presentationCode = uri.lastPathSegment
                        var isValidCode = false
                        if (presentationCode != null && presentationCode.length != 0) {
                            // Scanning ends once any non-empty segment is found, even if it then
                            // fails the pattern check.
                            scanning = false
                            // Presentation codes are four letters, a dash and four digits
                            val regex = "[a-zA-Z]{4}-\\d{4}".toRegex()
                            val hasMatch = regex.matches(presentationCode)
                            if (hasMatch) {
                                binding.secondEditText!!.setText(presentationCode.uppercase(Locale.ROOT))
                                isValidCode = true
                            }
                            // The key is written only when present. Otherwise the field stays
                            // empty, as onScanButtonClick left it, and the server lookup path is
                            // used.
                            if (!(access_key == null || access_key.length == 0)) binding.firstEditText!!.setText(
                                access_key
                            )
                            // A valid scanned code joins at once, as a typed one does on submit.
                            if (isValidCode) submitPresentationCode()
                        }
                        // This covers both a missing path segment and one that does not match the
                        // pattern.
                        if (!isValidCode) {
                            AppLogger.logDebug(
                                tag,
                                "presentationattend_gobtn.setOnClickListenerno valid QR"
                            )
                            showShortSnackbar(getString(R.string.google_barcode_scan_result))
                        }
                    } catch (e: java.lang.Exception) {
                        AppLogger.logException(
                            tag,
                            "mqttMessageListener() : exception : ", e
                        )
                    }
                }
                // Runs for every event, so the camera stops after any result, valid or not.
                releaseCameraSource()
            }
        return event
    }

    /**
     * The subscription is created before the permission check so it already exists when the
     * preview starts, whether directly or after the permission grant.
     */
    private fun startScan() {
        AppLogger.logDebug(tag, "scanQRCode")
        scanSubscription?.dispose()
        scanSubscription = subscribeToBarcodeEvents()
        if (PermissionChecker().hasCameraPermissions(this)) {
            showCameraPreview()
        } else {
            AppLogger.logDebug(
                tag,
                "scanQRCode :: camera pemission not enabled, please enable"
            )
            // This must match the code checked in onRequestPermissionsResult.
            val requestCodeCameraPermission = 101
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                requestCodeCameraPermission
            )
        }
    }

    /**
     * Hides the form and shows the camera footer, then builds the camera source if needed and
     * starts it in the preview.
     */
    private fun showCameraPreview() {
        binding.bottomLayout!!.visibility = View.GONE
        binding.footerLayout!!.visibility = View.VISIBLE
        binding.headerLayout!!.visibility = View.GONE
        binding.secondEditText.visibility = View.GONE
        binding.submitButton.visibility = View.GONE
        startCameraSource()
        resumeCameraSource()
    }

    private fun setupBottomSheet() {
        // A peek height of 0 plus the hidden state keeps the language sheet fully off screen until
        // onAttemdLangSelection expands it. The listener reads preferences only when a language is
        // picked, which is after initViews has assigned the field.
        bottomSheetBehavior = BottomSheetBehavior.from<ConstraintLayout>(binding.languageSelect)
        bottomSheetBehavior.peekHeight = 0
        bottomSheetBehavior.isHideable = true
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        binding.languageSelect.setOnLanguageSelectListener { language: WelvonorLanguage? ->
            LanguageManager.setAttendeeLanguage(
                preferences, language!!.id
            )
            binding.statusText.text = formatDisplayName(
                language.name
            )
            hideBottomSheet()
        }
    }

    /**
     * Only outside attend mode is the title display explicitly enabled. Each mode gets its own
     * title string.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        val actionBar = getSupportActionBar()
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
            val title: String
            if (!AppInfo.isAttendMode()) {
                actionBar.setDisplayShowTitleEnabled(true)
                title = getString(R.string.qr_activity_title)
            } else {
                title = getString(R.string.enter_qr_code_title)
            }
            actionBar.setTitle(title)
        }
    }

    /**
     * Does nothing without a source, so startCameraSource must run first. When cameraPreview is
     * null the safe call skips start, and graphicOverlay!! is never evaluated. An IOException from
     * start releases the source.
     */
    private fun resumeCameraSource() {
        if (cameraSource != null) {
            try {
                scanning = true
                if (cameraPreview == null) {
                    AppLogger.logDebug(tag, "resume: Preview is null")
                }
                if (graphicOverlay == null) {
                    AppLogger.logDebug(tag, "resume: graphOverlay is null")
                }
                AppLogger.logDebug(tag, "starting camers source")
                cameraPreview?.start(cameraSource!!, graphicOverlay!!)
            } catch (e: IOException) {
                AppLogger.logException(tag, "Unable to start camera source.", e)
                releaseCameraSource()
            }
        }
    }

    /**
     * Called from onCreate after the binding is inflated. It must run before onResume, which reads
     * preferences and the views set here. The keep-screen-on flag stops the display from sleeping
     * while the user aims the camera.
     */
    private fun initViews() {
        AppLogger.logDebug(tag, "init()")
        AnalyticsLogger.logScreenVisit(this, "attend_screen")
        setupBottomSheet()
        preferences = PreferencesStore.getPreferences()
        val window = this.window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        progressBar = binding.progressBar
        cameraPreview = binding.cameraPreview
        if (cameraPreview == null) {
            AppLogger.logDebug(tag, "Preview is null")
        }
        graphicOverlay = binding.overlay
        if (graphicOverlay == null) {
            AppLogger.logDebug(tag, "graphicOverlay is null")
        }
        binding.secondEditText.addTextChangedListener(EditTextFormatter(binding.secondEditText))
        // The close button starts a scan.
        binding.closeButton.setOnClickListener { view: View -> onScanButtonClick(view) }
        binding.submitButton.setOnClickListener { view: View -> onSubmitClick(view) }
        binding.languageSelect.setOnCloseClickListener { hideBottomSheet() }
    }

    /**
     * Only an empty code is rejected here. The four-letters-dash-four-digits pattern is checked
     * for scanned codes but not for typed ones.
     */
    private fun submitPresentationCode() {
        val editText = binding.secondEditText.text
        if (editText == null || editText.toString().length <= 0) {
            AppLogger.logDebug(
                tag,
                "presentationattend_gobtn.setOnClickListenerno valid QR"
            )
            showShortSnackbar(getString(R.string.no_valid_qr_code))
        } else {
            requestAuthToken()
        }
    }
}
