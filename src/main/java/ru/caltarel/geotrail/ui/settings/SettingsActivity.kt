/*
 * Edits an in-memory copy of the stored AppSettings through switches and choice dialogs, and
 * writes it back through SettingsManager when Save is pressed. Choosing a profile, resetting to a
 * profile and choosing a theme write at once instead. onCreate loads the settings, binds the
 * views, renders the copy with loadCurrentValues and only then attaches listeners. Each edit
 * assigns a new value to currentSettings and then either re-renders through loadCurrentValues or,
 * for the map-appearance switches, broadcasts the copy under the action "SETTINGS_UPDATED" without
 * saving it. Each saveSettings call here takes disabledPluginIds from the stored settings rather
 * than from the working copy.
 */
package ru.caltarel.geotrail.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.AppSettings
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.local.TrackingProfiles
import ru.caltarel.geotrail.utils.DialogHelper
import ru.caltarel.geotrail.utils.PendingFileOpen
import ru.caltarel.geotrail.utils.ToastHelper
import unnamed.SettingsOptionInvoker
import unnamed.SettingsSelectionFunction
import unnamed.SettingsToggleListener

/**
 * Экран настроек: профили, GPS, запись трека, внешний вид.
 */
class SettingsActivity : AppCompatActivity() {

    private lateinit var sectionAppearance: LinearLayout
    /**
     * Reads and writes the stored settings. loadSettings is also called right before every save to
     * fetch the current disabledPluginIds.
     */
    private lateinit var settingsManager: SettingsManager
    /**
     * Working copy that this screen edits. It reaches storage only through the save paths, so
     * leaving by Cancel or the Up arrow drops any change not yet written.
     */
    private lateinit var currentSettings: AppSettings

    private lateinit var swAccelerometerAssist: SwitchCompat
    private lateinit var swGpsStabilizer: SwitchCompat
    private lateinit var tvSmoothing: TextView
    private lateinit var tvSmoothingWindow: TextView
    private lateinit var tvGpsAccuracy: TextView
    private lateinit var tvMinDistance: TextView
    private lateinit var tvWarmUp: TextView
    private lateinit var tvWarmUpAccuracy: TextView
    private lateinit var tvRecordInterval: TextView
    private lateinit var tvAutoSaveInterval: TextView
    private lateinit var tvEnergySaving: TextView
    private lateinit var btnSave: Button
    private lateinit var btnCancel: Button
    private lateinit var tvSelectedProfile: TextView
    private lateinit var sectionGps: LinearLayout
    private lateinit var sectionRecording: LinearLayout
    /**
     * Shown together with dividerManual only while currentSettings.isManualMode is true;
     * loadCurrentValues switches both between VISIBLE and GONE.
     */
    private lateinit var manualModeHint: LinearLayout
    private lateinit var dividerManual: View

    // Appearance Settings
    private lateinit var swShowAccuracyCircle: SwitchCompat
    private lateinit var swShowDirectionBeam: SwitchCompat
    private lateinit var swShowPointLabels: SwitchCompat
    private lateinit var swShowTrackOutline: SwitchCompat
    private lateinit var swAutoHideToolbar: SwitchCompat
    private lateinit var tvThemeMode: TextView

    /**
     * The initial value is replaced by currentSettings.selectedProfile on the first
     * loadCurrentValues. It is matched against TrackingProfiles.profiles by name, not by display
     * name.
     */
    private var currentSelectedProfile: String = "pedestrian_accurate"

    // True while loadCurrentValues() writes switch states, so their listeners ignore the change.
    private var isLoadingValues = false

    /**
     * Инициализация экрана настроек.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // The launching intent's action, data, EXTRA_STREAM and flags are read only to be logged.
        val intentData = intent
        val intentAction = intentData?.action
        val intentDataUri = intentData?.data
        val intentExtraStream = intentData?.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        val intentFlags = intentData?.flags
        android.util.Log.d("FinishRouteDialogFragment", "onCreate intent: action=$intentAction, data=$intentDataUri, stream=$intentExtraStream, flags=$intentFlags")
        // The intent is handed to PendingFileOpen, and its uri and action are then read back only
        // for the log line below.
        PendingFileOpen.setFrom(intent)
        val pendingUri = PendingFileOpen.uri
        val pendingAction = PendingFileOpen.action
        android.util.Log.d("FinishRouteDialogFragment", "После setFrom: pendingUri=$pendingUri, action=$pendingAction")

        // Инициализация тулбара
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The Up arrow enabled here is handled by onSupportNavigateUp.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Настройки"

        // Инициализация
        settingsManager = SettingsManager(this)
        // Must run before loadCurrentValues, which reads the lateinit currentSettings and would
        // throw UninitializedPropertyAccessException if it were unset.
        currentSettings = settingsManager.loadSettings()

        // Order matters: views are bound first, values are rendered next, and listeners are
        // attached last, so the first isChecked writes in loadCurrentValues reach no handler at
        // all.
        initViews()
        loadCurrentValues()
        setupClickListeners()
        setupSectionClickListeners()
    }

    /**
     * Finishes without saving, like Cancel. Only changes already written by the profile,
     * reset-to-profile or theme actions remain stored.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        /**
         * Maps the stored theme string to AppCompat's app-wide night mode. "light" and "dark" are
         * fixed modes; any other value, including "system" or an unknown string, follows the
         * system setting.
         */
        fun applyTheme(themeMode: String) {
            when (themeMode) {
                "light" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                "dark" -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                else -> AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
        }

        // Entry points of unnamed.SettingsToggleListener
        @JvmStatic
        fun onAccuracyCircleToggled(activity: SettingsActivity, button: CompoundButton, checked: Boolean) {
            // Each toggle entry point ignores its button and checked arguments, because the
            // private handler reads the switch's isChecked itself.
            activity.onAccuracyCircleChanged()
        }

        @JvmStatic
        fun onDirectionBeamToggled(activity: SettingsActivity, button: CompoundButton, checked: Boolean) {
            activity.onDirectionBeamChanged()
        }

        @JvmStatic
        fun onAccelerometerAssistToggled(activity: SettingsActivity, button: CompoundButton, checked: Boolean) {
            activity.onAccelerometerAssistChanged()
        }

        @JvmStatic
        fun onPointLabelsToggled(activity: SettingsActivity, button: CompoundButton, checked: Boolean) {
            activity.onPointLabelsChanged()
        }

        @JvmStatic
        fun onTrackOutlineToggled(activity: SettingsActivity, button: CompoundButton, checked: Boolean) {
            activity.onTrackOutlineChanged()
        }

        @JvmStatic
        fun onAutoHideToolbarToggled(activity: SettingsActivity, button: CompoundButton, checked: Boolean) {
            activity.onAutoHideToolbarChanged()
        }

        @JvmStatic
        fun onGpsStabilizerToggled(activity: SettingsActivity, button: CompoundButton, checked: Boolean) {
            activity.onGpsStabilizerChanged()
        }

        // Entry points of unnamed.SettingsOptionInvoker and unnamed.SettingsSelectionFunction (list choices)
        @JvmStatic
        fun applyMinDistance(activity: SettingsActivity, values: Array<Float>, which: Int): Any = with(activity) {
            // values[which] is the chosen option, so values must be index-aligned with the labels
            // the dialog shows. For example, which = 3 in the min-distance dialog gives 8f, which
            // is stored as minRecordDistance and shown as "8 м". Every choice sets manual mode.
            // The function returns whatever loadCurrentValues returns (Unit), since with yields
            // its block's last expression.
            this.currentSettings = this.currentSettings.copy(minRecordDistance = values[which], isManualMode = true)
            // loadCurrentValues, called on the next line, writes the same text to this label
            // again.
            tvMinDistance.text = "${values[which].toInt()} м"
            loadCurrentValues()
        }

        @JvmStatic
        fun applyWarmUpAccuracy(activity: SettingsActivity, values: Array<Float>, which: Int): Any = with(activity) {
            this.currentSettings = this.currentSettings.copy(warmUpRequiredAccuracy = values[which], isManualMode = true)
            tvWarmUpAccuracy.text = "${values[which].toInt()} м"
            loadCurrentValues()
        }

        @JvmStatic
        fun applyGpsAccuracy(activity: SettingsActivity, values: Array<Float>, which: Int): Any = with(activity) {
            this.currentSettings = this.currentSettings.copy(maxAccuracy = values[which], isManualMode = true)
            tvGpsAccuracy.text = "${values[which].toInt()} м"
            loadCurrentValues()
        }

        @JvmStatic
        fun applyRecordInterval(activity: SettingsActivity, intervals: Array<Long>, labels: Array<String>, which: Int): Any = with(activity) {
            // Interval entries carry parallel millisecond values and labels. For example, which =
            // 2 in the record-interval dialog stores 2000L and shows "2 с".
            this.currentSettings = this.currentSettings.copy(trackRecordingInterval = intervals[which], isManualMode = true)
            tvRecordInterval.text = labels[which]
            loadCurrentValues()
        }

        @JvmStatic
        fun applyAutoSaveInterval(activity: SettingsActivity, intervals: Array<Long>, labels: Array<String>, which: Int): Any = with(activity) {
            this.currentSettings = this.currentSettings.copy(autoSaveInterval = intervals[which], isManualMode = true)
            tvAutoSaveInterval.text = labels[which]
            loadCurrentValues()
        }
    }

    /**
     * Инициализация ссылок на UI-компоненты.
     */
    private fun initViews() {
        // Every view field is lateinit, so this must run before loadCurrentValues and before any
        // listener is attached.
        swAccelerometerAssist = findViewById(R.id.sw_accelerometer_assist)
        swGpsStabilizer = findViewById(R.id.sw_gps_stabilizer)
        tvGpsAccuracy = findViewById(R.id.tv_gps_accuracy)
        tvMinDistance = findViewById(R.id.tv_min_distance)
        tvWarmUp = findViewById(R.id.tv_warm_up)
        tvWarmUpAccuracy = findViewById(R.id.tv_warm_up_accuracy)
        tvRecordInterval = findViewById(R.id.tv_record_interval)
        tvAutoSaveInterval = findViewById(R.id.tv_auto_save_interval)
        tvEnergySaving = findViewById(R.id.tv_energy_saving)
        tvSmoothing = findViewById(R.id.tv_smoothing)
        tvSmoothingWindow = findViewById(R.id.tv_smoothing_window)
        btnSave = findViewById(R.id.btn_save_settings)
        btnCancel = findViewById(R.id.btn_cancel_settings)

        // Профили
        sectionGps = findViewById(R.id.section_gps_content)
        sectionRecording = findViewById(R.id.section_recording_content)
        tvSelectedProfile = findViewById(R.id.tv_selected_profile)
        manualModeHint = findViewById(R.id.manual_mode_hint)
        dividerManual = findViewById(R.id.divider_manual)

        // Внешний вид
        sectionAppearance = findViewById(R.id.section_appearance_content)
        swShowAccuracyCircle = findViewById(R.id.sw_show_accuracy_circle)
        swShowDirectionBeam = findViewById(R.id.sw_show_direction_beam)
        swShowPointLabels = findViewById(R.id.sw_show_point_labels)
        swShowTrackOutline = findViewById(R.id.sw_show_track_outline)
        swAutoHideToolbar = findViewById(R.id.sw_auto_hide_toolbar)
        tvThemeMode = findViewById(R.id.tv_theme_mode)
    }

    /**
     * Загрузка текущих настроек и установка их в UI.
     */
    private fun loadCurrentValues() {
        // Внешний вид
        isLoadingValues = true
        // The flag is raised before the switches are set, because changing isChecked fires the
        // switch's OnCheckedChangeListener. Without it, re-rendering would run handlers that set
        // isManualMode, broadcast appearance changes or call loadCurrentValues again from inside
        // itself.
        swShowAccuracyCircle.isChecked = currentSettings.showAccuracyCircle
        swShowDirectionBeam.isChecked = currentSettings.showDirectionBeam
        swShowPointLabels.isChecked = currentSettings.showPointLabels
        swShowTrackOutline.isChecked = currentSettings.showTrackOutline
        swAutoHideToolbar.isChecked = currentSettings.autoHideToolbar

        // GPS и калибровка
        swAccelerometerAssist.isChecked = currentSettings.accelerometerAssistEnabled
        swGpsStabilizer.isChecked = currentSettings.gpsStabilizerEnabled
        // The flag is cleared once the switches are set; the text views below fire no listeners.
        isLoadingValues = false
        // Float values are truncated for display, e.g. 12.7f is shown as "12 м".
        tvGpsAccuracy.text = "${currentSettings.maxAccuracy.toInt()} м"
        tvMinDistance.text = "${currentSettings.minRecordDistance.toInt()} м"
        // The duration is shown only while warm-up is enabled. When it is off the row reads
        // "Выкл", and the stored duration is left untouched.
        tvWarmUp.text = if (currentSettings.warmUpEnabled) {
            "${currentSettings.warmUpDurationSeconds} с"
        } else "Выкл"
        tvWarmUpAccuracy.text = "${currentSettings.warmUpRequiredAccuracy.toInt()} м"
        // Known intervals get fixed labels. Any other value falls back to whole seconds by integer
        // division, so 1500L shows "1 с" and 750L shows "0 с".
        tvRecordInterval.text = when (currentSettings.trackRecordingInterval) {
            500L -> "0.5 с"
            1000L -> "1 с"
            2000L -> "2 с"
            5000L -> "5 с"
            10000L -> "10 с"
            else -> "${currentSettings.trackRecordingInterval / 1000} с"
        }
        // Same scheme for auto-save: 120000L takes the else branch and reads "120 с", not minutes.
        tvAutoSaveInterval.text = when (currentSettings.autoSaveInterval) {
            10000L -> "10 с"
            30000L -> "30 с"
            60000L -> "1 мин"
            300000L -> "5 мин"
            else -> "${currentSettings.autoSaveInterval / 1000} с"
        }
        // The summary row includes the window size only when smoothing is on, while the window row
        // below always shows the size.
        tvSmoothing.text = if (currentSettings.smoothingEnabled) {
            "Вкл (${currentSettings.smoothingWindowSize} т.)"
        } else "Выкл"
        tvSmoothingWindow.text = "${currentSettings.smoothingWindowSize} т."
        tvEnergySaving.text = if (currentSettings.energySavingMode) "Вкл" else "Выкл"

        // Профиль и manual mode
        currentSelectedProfile = currentSettings.selectedProfile
        // Null when selectedProfile names no entry in TrackingProfiles.profiles.
        val profile = TrackingProfiles.profiles.find { it.name == currentSelectedProfile }

        // In manual mode a pencil is appended to the profile's display name, or the generic manual
        // label is shown if no profile matches. Otherwise the display name is shown, or the raw
        // profile name if nothing matches.
        if (currentSettings.isManualMode) {
            tvSelectedProfile.text = profile?.displayName?.plus(" ✏️")
                ?: "Ручная настройка ✏️"
            manualModeHint.visibility = android.view.View.VISIBLE
            dividerManual.visibility = android.view.View.VISIBLE
        } else {
            tvSelectedProfile.text = profile?.displayName ?: currentSelectedProfile
            manualModeHint.visibility = android.view.View.GONE
            dividerManual.visibility = android.view.View.GONE
        }

        // Mirrors applyTheme: any value other than "light" or "dark" is labelled as the system
        // theme.
        tvThemeMode.text = when (currentSettings.themeMode) {
            "light" -> "Светлая"
            "dark" -> "Тёмная"
            else -> "Системная"
        }
    }

    /**
     * Обработчики изменения переключателей.
     */
    private fun onAccelerometerAssistChanged() {
        // Returns early while loadCurrentValues is writing the switches. Otherwise it stores the
        // switch state, sets manual mode and re-renders, so the profile label gains the pencil and
        // the manual hint appears.
        if (isLoadingValues) return
        this.currentSettings = this.currentSettings.copy(accelerometerAssistEnabled = swAccelerometerAssist.isChecked, isManualMode = true)
        loadCurrentValues()
    }

    /**
     * The appearance handlers do not re-render; they broadcast the working copy right away, and
     * nothing is saved. Because loadCurrentValues is not called, the profile label and the manual
     * hint keep their look until the next re-render, even though isManualMode is now true.
     */
    private fun onAccuracyCircleChanged() {
        if (isLoadingValues) return
        this.currentSettings = this.currentSettings.copy(showAccuracyCircle = swShowAccuracyCircle.isChecked, isManualMode = true)
        sendAppearanceUpdate()
    }

    private fun onAutoHideToolbarChanged() {
        if (isLoadingValues) return
        this.currentSettings = this.currentSettings.copy(autoHideToolbar = swAutoHideToolbar.isChecked, isManualMode = true)
        sendAppearanceUpdate()
    }

    private fun onDirectionBeamChanged() {
        if (isLoadingValues) return
        this.currentSettings = this.currentSettings.copy(showDirectionBeam = swShowDirectionBeam.isChecked, isManualMode = true)
        sendAppearanceUpdate()
    }

    /**
     * Same path as the accelerometer switch: guard, copy with manual mode, then a full re-render.
     */
    private fun onGpsStabilizerChanged() {
        if (isLoadingValues) return
        this.currentSettings = this.currentSettings.copy(gpsStabilizerEnabled = swGpsStabilizer.isChecked, isManualMode = true)
        loadCurrentValues()
    }

    private fun onPointLabelsChanged() {
        if (isLoadingValues) return
        this.currentSettings = this.currentSettings.copy(showPointLabels = swShowPointLabels.isChecked, isManualMode = true)
        sendAppearanceUpdate()
    }

    private fun onTrackOutlineChanged() {
        if (isLoadingValues) return
        this.currentSettings = this.currentSettings.copy(showTrackOutline = swShowTrackOutline.isChecked, isManualMode = true)
        sendAppearanceUpdate()
    }


    /**
     * Сброс всех настроек к значениям по умолчанию (версии принятых соглашений сохраняются).
     */
    private fun resetToDefaultSettings() {
        // Starts from default AppSettings with the pedestrian_accurate profile applied and carries
        // over only the two accepted agreement versions. Every other field, theme included, comes
        // from the defaults and the profile. The result stays in memory until Save.
        currentSettings = TrackingProfiles.applyProfile(
            AppSettings(),
            "pedestrian_accurate"
        ).copy(
            eulaAcceptedVersion = currentSettings.eulaAcceptedVersion,
            privacyPolicyAcceptedVersion = currentSettings.privacyPolicyAcceptedVersion
        )
        // loadCurrentValues sets this again from currentSettings.selectedProfile right after.
        currentSelectedProfile = "pedestrian_accurate"

        loadCurrentValues()
        ToastHelper.showShort(this, "Настройки сброшены к значениям по умолчанию")
    }

    /**
     * Сброс настроек к выбранному профилю.
     */
    private fun resetToProfile() {
        // With an empty profile name nothing happens, not even the toast.
        if (currentSelectedProfile.isNotEmpty()) {
            // Applies the profile on top of the working copy. Unlike most edits, the result is
            // saved immediately, so any other pending edits in the copy are written with it.
            currentSettings = TrackingProfiles.applyProfile(currentSettings, currentSelectedProfile)
            loadCurrentValues()
            settingsManager.saveSettings(currentSettings.copy(disabledPluginIds = settingsManager.loadSettings().disabledPluginIds))
            ToastHelper.showShort(this, "Настройки сброшены к профилю")
        }
    }

    /**
     * Отправка обновления настроек внешнего вида.
     */
    private fun sendAppearanceUpdate() {
        // The action string and the "settings" extra key are the same ones the Save button uses,
        // so receivers see both kinds of update the same way. putExtra requires AppSettings to be
        // Serializable or Parcelable.
        val intent = Intent("SETTINGS_UPDATED")
        intent.putExtra("settings", currentSettings)
        sendBroadcast(intent)
    }

    /**
     * Настройка обработчиков нажатий.
     */
    private fun setupClickListeners() {
        // GPS Assist
        findViewById<LinearLayout>(R.id.btn_accelerometer_assist).setOnClickListener {
            // Clicking the row flips the switch, and the flip fires the switch's listener, so the
            // row and the switch share one handling path.
            swAccelerometerAssist.isChecked = !swAccelerometerAssist.isChecked
        }
        // The listener is built with this activity and a selector number, and each switch gets a
        // different number. The numbers follow the declaration order of the toggle entry points in
        // the companion object, from 0 for the accuracy circle to 6 for the GPS stabilizer.
        swAccelerometerAssist.setOnCheckedChangeListener(SettingsToggleListener(this, 2))

        findViewById<LinearLayout>(R.id.btn_gps_stabilizer).setOnClickListener {
            swGpsStabilizer.isChecked = !swGpsStabilizer.isChecked
        }

        swGpsStabilizer.setOnCheckedChangeListener(SettingsToggleListener(this, 6))

        findViewById<LinearLayout>(R.id.btn_gps_accuracy).setOnClickListener {
            showAccuracyDialog()
        }

        findViewById<LinearLayout>(R.id.btn_min_distance).setOnClickListener {
            showMinDistanceDialog()
        }

        findViewById<LinearLayout>(R.id.btn_warm_up).setOnClickListener {
            showWarmUpDialog()
        }

        findViewById<LinearLayout>(R.id.btn_warm_up_accuracy).setOnClickListener {
            showWarmUpAccuracyDialog()
        }

        // Recording Interval
        findViewById<LinearLayout>(R.id.btn_record_interval).setOnClickListener {
            showRecordIntervalDialog()
        }

        findViewById<LinearLayout>(R.id.btn_auto_save_interval).setOnClickListener {
            showAutoSaveIntervalDialog()
        }

        findViewById<LinearLayout>(R.id.btn_smoothing).setOnClickListener {
            showSmoothingDialog()
        }

        findViewById<LinearLayout>(R.id.btn_smoothing_window).setOnClickListener {
            showSmoothingWindowDialog()
        }

        findViewById<LinearLayout>(R.id.btn_energy_saving).setOnClickListener {
            showEnergySavingDialog()
        }

        findViewById<LinearLayout>(R.id.btn_select_profile).setOnClickListener {
            showProfileSelectionDialog()
        }

        // This row is a TextView, unlike the LinearLayout rows above.
        findViewById<android.widget.TextView>(R.id.btn_reset_to_profile).setOnClickListener {
            resetToProfile()
        }

        // Внешний вид
        findViewById<LinearLayout>(R.id.btn_show_accuracy_circle).setOnClickListener {
            // Appearance rows use the same flip-the-switch pattern; their switch listeners lead to
            // the broadcasting handlers.
            swShowAccuracyCircle.isChecked = !swShowAccuracyCircle.isChecked
        }
        swShowAccuracyCircle.setOnCheckedChangeListener(SettingsToggleListener(this, 0))

        findViewById<LinearLayout>(R.id.btn_show_direction_beam).setOnClickListener {
            swShowDirectionBeam.isChecked = !swShowDirectionBeam.isChecked
        }
        swShowDirectionBeam.setOnCheckedChangeListener(SettingsToggleListener(this, 1))

        findViewById<LinearLayout>(R.id.btn_show_point_labels).setOnClickListener {
            swShowPointLabels.isChecked = !swShowPointLabels.isChecked
        }
        swShowPointLabels.setOnCheckedChangeListener(SettingsToggleListener(this, 3))

        findViewById<LinearLayout>(R.id.btn_show_track_outline).setOnClickListener {
            swShowTrackOutline.isChecked = !swShowTrackOutline.isChecked
        }
        swShowTrackOutline.setOnCheckedChangeListener(SettingsToggleListener(this, 4))

        findViewById<LinearLayout>(R.id.btn_auto_hide_toolbar).setOnClickListener {
            swAutoHideToolbar.isChecked = !swAutoHideToolbar.isChecked
        }
        swAutoHideToolbar.setOnCheckedChangeListener(SettingsToggleListener(this, 5))

        findViewById<LinearLayout>(R.id.btn_theme_selector).setOnClickListener {
            showThemeSelectorDialog()
        }

        // Сохранение настроек
        btnSave.setOnClickListener {
            // Список отключённых плагинов (disabledPluginIds) берётся из сохранённых настроек,
            // а не из копии, которую редактирует эта Activity.
            val persisted = settingsManager.loadSettings()
            val settingsToSave = this.currentSettings.copy(disabledPluginIds = persisted.disabledPluginIds)
            // The saved object is the one broadcast on the next line, so receivers get exactly
            // what is in storage.
            settingsManager.saveSettings(settingsToSave)
            sendBroadcast(Intent("SETTINGS_UPDATED").putExtra("settings", settingsToSave))
            ToastHelper.showShort(this, "Настройки сохранены")
            // The toast is shown before finish.
            finish()
        }

        // Отмена
        btnCancel.setOnClickListener {
            // Drops the working copy. Anything already saved by the immediate actions, or already
            // broadcast by the appearance switches, stays as it was sent.
            finish()
        }

        // Сброс настроек к значениям по умолчанию
        findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_reset_settings).setOnClickListener {
            showResetConfirmDialog()
        }

        // Управление плагинами.
        findViewById<com.google.android.material.button.MaterialButton>(R.id.btn_manage_plugins).setOnClickListener {
            // The plugin dialog opens over this screen. Saves made here reread disabledPluginIds
            // from storage rather than taking it from the working copy.
            ru.caltarel.geotrail.ui.dialogs.PluginManagerDialogFragment.show(supportFragmentManager)
        }
    }

    /**
     * Настройка разворачиваемых секций.
     */
    private fun setupExpandableSection(headerId: Int, contentId: Int, arrowId: Int) {
        // The content's current visibility is the section's only state, so whether a section
        // starts expanded or collapsed comes from the layout.
        val header = findViewById<LinearLayout>(headerId)
        val content = findViewById<LinearLayout>(contentId)
        val arrow = findViewById<ImageView>(arrowId)

        header.setOnClickListener {
            // Anything that is not VISIBLE, whether GONE or INVISIBLE, counts as collapsed and
            // becomes VISIBLE.
            val isExpanded = content.visibility == android.view.View.VISIBLE
            content.visibility = if (isExpanded) android.view.View.GONE else android.view.View.VISIBLE
            // The arrow points down when the section is collapsed and up when it is expanded.
            arrow.setImageResource(
                if (isExpanded) R.drawable.ic_arrow_drop_down else R.drawable.ic_arrow_drop_up
            )
        }
    }

    /**
     * All three sections are wired the same way, each from its own header, content and arrow ids.
     */
    private fun setupSectionClickListeners() {
        setupExpandableSection(R.id.header_gps, R.id.section_gps_content, R.id.iv_arrow_gps)
        setupExpandableSection(R.id.header_recording, R.id.section_recording_content, R.id.iv_arrow_recording)
        setupExpandableSection(R.id.header_appearance, R.id.section_appearance_content, R.id.iv_arrow_appearance)
    }

    /**
     * Диалог выбора точности GPS.
     */
    private fun showAccuracyDialog() {
        // options and values are index-aligned. The plain list dialog preselects nothing, so the
        // stored value is not highlighted.
        val options = arrayOf("10 м", "15 м", "20 м", "25 м", "30 м", "50 м")
        val values = arrayOf(10f, 15f, 20f, 25f, 30f, 50f)
        // The handler is a raw Function1 to Kotlin.
        @Suppress("UNCHECKED_CAST")
        val onChosen = SettingsOptionInvoker(this, values, 2) as (Int) -> Unit
        // The invoker is built with selector 2. The list-choice entry points in the companion are
        // declared in the order min distance, warm-up accuracy, GPS accuracy.
        DialogHelper.showListDialog(this, "Максимальная точность GPS", options, onChosen).show()
    }

    /**
     * Диалог выбора интервала автосохранения.
     */
    private fun showAutoSaveIntervalDialog() {
        val options = arrayOf("10 с", "30 с", "1 мин", "5 мин")
        val values = arrayOf(10000L, 30000L, 60000L, 300000L)
        // If the stored interval is not listed, index 1 is preselected; e.g. 45000L highlights "30
        // с".
        val currentIndex = values.indexOf(currentSettings.autoSaveInterval).takeIf { it >= 0 } ?: 1

        // The handler is a raw Function1 to Kotlin.
        @Suppress("UNCHECKED_CAST")
        val onChosen = SettingsSelectionFunction(this, values, options, 1) as (Int) -> Unit
        // The dialog passes the picked index to onChosen, a SettingsSelectionFunction built with
        // selector 1. Record interval and auto-save are the two interval entry points, in that
        // order, in the companion.
        DialogHelper.showSingleChoiceDialog(
            this,
            "Интервал автосохранения",
            options,
            currentIndex,
            "Выбрать",
            "Отмена",
            onChosen
        ).show()
    }

    /**
     * Диалог выбора режима энергосбережения.
     */
    private fun showEnergySavingDialog() {
        val options = arrayOf("Выкл", "Вкл")
        // Index 1 means on; the handler turns the index back into a Boolean with which == 1.
        val currentSelection = if (currentSettings.energySavingMode) 1 else 0

        DialogHelper.showSingleChoiceDialog(
            this,
            "Энергосберегающий режим",
            options,
            currentSelection,
            "Выбрать",
            "Отмена"
        ) { which ->
            this.currentSettings = this.currentSettings.copy(energySavingMode = which == 1, isManualMode = true)
            // loadCurrentValues writes the same label again right after.
            tvEnergySaving.text = options[which]
            loadCurrentValues()
        }.show()
    }

    /**
     * Диалог выбора минимального расстояния записи.
     */
    private fun showMinDistanceDialog() {
        // Seven index-aligned options; the invoker below is built with selector 0.
        val options = arrayOf("3 м", "4 м", "5 м", "8 м", "10 м", "15 м", "20 м")
        val values = arrayOf(3f, 4f, 5f, 8f, 10f, 15f, 20f)
        // The handler is a raw Function1 to Kotlin.
        @Suppress("UNCHECKED_CAST")
        val onChosen = SettingsOptionInvoker(this, values, 0) as (Int) -> Unit
        DialogHelper.showListDialog(this, "Минимальное расстояние для записи", options, onChosen).show()
    }

    /**
     * Диалог выбора профиля работы.
     */
    private fun showProfileSelectionDialog() {
        // options are built from the profiles in order, so the chosen index maps straight back
        // into TrackingProfiles.profiles.
        val profiles = TrackingProfiles.profiles
        val options = profiles.map { it.displayName }.toTypedArray()
        // Falls back to the first profile when currentSelectedProfile matches none.
        val currentIndex = profiles.indexOfFirst { it.name == currentSelectedProfile }.takeIf { it >= 0 } ?: 0

        DialogHelper.showSingleChoiceDialog(
            this,
            "Выберите режим работы",
            options,
            currentIndex,
            "Выбрать",
            "Отмена"
        ) { which ->
            val selectedProfile = TrackingProfiles.profiles[which]
            currentSelectedProfile = selectedProfile.name
            this.currentSettings = TrackingProfiles.applyProfile(currentSettings, currentSelectedProfile)
            // The applied profile is saved at once together with any other pending edits in the
            // working copy, using disabledPluginIds reread from storage.
            loadCurrentValues()
            // Сохраняем настройки выбранного профиля
            settingsManager.saveSettings(currentSettings.copy(disabledPluginIds = settingsManager.loadSettings().disabledPluginIds))
            ToastHelper.showShort(this, "Применён режим: ${selectedProfile.displayName}")
        }.show()
    }

    /**
     * Диалог выбора интервала записи трека.
     */
    private fun showRecordIntervalDialog() {
        val options = arrayOf("0.5 с", "1 с", "2 с", "5 с", "10 с")
        val values = arrayOf(500L, 1000L, 2000L, 5000L, 10000L)
        // Falls back to index 1 ("1 с") when the stored interval is not listed, e.g. 1500L.
        val currentIndex = values.indexOf(currentSettings.trackRecordingInterval).takeIf { it >= 0 } ?: 1

        // The handler is a raw Function1 to Kotlin.
        @Suppress("UNCHECKED_CAST")
        val onChosen = SettingsSelectionFunction(this, values, options, 0) as (Int) -> Unit
        // Handled by SettingsSelectionFunction with selector 0, the record-interval entry point.
        DialogHelper.showSingleChoiceDialog(
            this,
            "Интервал записи трека",
            options,
            currentIndex,
            "Выбрать",
            "Отмена",
            onChosen
        ).show()
    }

    /**
     * Диалог подтверждения сброса настроек.
     */
    private fun showResetConfirmDialog() {
        // Resetting happens only after confirmation, and the reset values stay unsaved until Save.
        DialogHelper.showConfirmDialog(
            this,
            "Сброс настроек",
            "Вернуть все настройки к значениям по умолчанию?",
            "Сбросить",
            "Отмена",
            {
                resetToDefaultSettings()
            }
        ).show()
    }

    /**
     * Диалог включения/выключения сглаживания.
     */
    private fun showSmoothingDialog() {
        val options = arrayOf("Выкл", "Вкл")
        // Index 1 means smoothing on; the window size is not changed by this dialog.
        val currentSelection = if (currentSettings.smoothingEnabled) 1 else 0

        DialogHelper.showSingleChoiceDialog(
            this,
            "Сглаживание трека",
            options,
            currentSelection,
            "Выбрать",
            "Отмена"
        ) { which ->
            this.currentSettings = this.currentSettings.copy(smoothingEnabled = which == 1, isManualMode = true)
            loadCurrentValues()
        }.show()
    }

    /**
     * Диалог выбора глубины сглаживания.
     */
    private fun showSmoothingWindowDialog() {
        val options = arrayOf("2 т.", "3 т.", "4 т.", "5 т.")
        val values = arrayOf(2, 3, 4, 5)
        // Falls back to index 1 ("3 т.") when the stored size is not listed, e.g. 7.
        val currentIndex = values.indexOf(currentSettings.smoothingWindowSize).takeIf { it >= 0 } ?: 1

        DialogHelper.showSingleChoiceDialog(
            this,
            "Глубина сглаживания",
            options,
            currentIndex,
            "Выбрать",
            "Отмена"
        ) { which ->
            this.currentSettings = this.currentSettings.copy(smoothingWindowSize = values[which], isManualMode = true)
            // Re-rendering updates both the window row and the smoothing summary.
            loadCurrentValues()
        }.show()
    }

    /**
     * Диалог выбора темы оформления.
     */
    private fun showThemeSelectorDialog() {
        val options = arrayOf("Системная", "Светлая", "Тёмная")
        val values = arrayOf("system", "light", "dark")
        // Falls back to the system option when the stored mode is unknown.
        val currentIndex = values.indexOf(currentSettings.themeMode).takeIf { it >= 0 } ?: 0

        DialogHelper.showSingleChoiceDialog(
            this,
            "Выберите тему",
            options,
            currentIndex,
            "Применить",
            "Отмена"
        ) { which ->
            val mode = values[which]
            // This is the only edit here that leaves isManualMode as it is.
            this.currentSettings = this.currentSettings.copy(themeMode = mode)
            tvThemeMode.text = options[which]
            // Sets the app-wide night mode before saving and recreating.
            applyTheme(mode)
            // Saved before recreate because the recreated activity reloads its settings from
            // storage in onCreate. Without this save, the working copy, including the new theme,
            // would be lost.
            settingsManager.saveSettings(currentSettings.copy(disabledPluginIds = settingsManager.loadSettings().disabledPluginIds))
            recreate()  // Пересоздаём активити для применения темы
        }.show()
    }

    /**
     * Диалог выбора целевой точности для завершения прогрева.
     */
    private fun showWarmUpAccuracyDialog() {
        val options = arrayOf("10 м", "15 м", "20 м", "25 м", "30 м")
        val values = arrayOf(10f, 15f, 20f, 25f, 30f)
        // The handler is a raw Function1 to Kotlin.
        @Suppress("UNCHECKED_CAST")
        val onChosen = SettingsOptionInvoker(this, values, 1) as (Int) -> Unit
        // Handled by SettingsOptionInvoker with selector 1, the warm-up accuracy entry point.
        DialogHelper.showListDialog(this, "Точность для завершения прогрева", options, onChosen).show()
    }

    /**
     * Диалог настройки прогрева GPS.
     */
    private fun showWarmUpDialog() {
        // Value 0 pairs with "Выкл" and is never stored as a duration, because which == 0 turns
        // warm-up off instead.
        val options = arrayOf("Выкл", "1 с", "2 с", "3 с", "5 с", "10 с")
        val values = arrayOf(0, 1, 2, 3, 5, 10)
        // Определяем текущий выбор: если прогрев выключен, показываем "Выкл" (0)
        val currentSelection = if (currentSettings.warmUpEnabled) {
            // Falls back to index 3 ("3 с") when the stored duration is not listed; e.g. 4 seconds
            // highlights "3 с".
            values.indexOf(currentSettings.warmUpDurationSeconds).takeIf { it >= 0 } ?: 3
        } else {
            0  // Выкл
        }

        DialogHelper.showSingleChoiceDialog(
            this,
            "Прогрев GPS при старте",
            options,
            currentSelection,
            "Выбрать",
            "Отмена"
        ) { which ->
            if (which == 0) {
                // "Выкл" - отключаем прогрев
                this.currentSettings = this.currentSettings.copy(
                    warmUpEnabled = false,
                    isManualMode = true
                )
            } else {
                // Включаем прогрев с выбранной длительностью
                this.currentSettings = this.currentSettings.copy(
                    warmUpEnabled = true,
                    warmUpDurationSeconds = values[which],
                    isManualMode = true
                )
            }
            // Re-rendering shows either the new duration or "Выкл" and marks the profile label as
            // manual.
            loadCurrentValues()
        }.show()
    }
}
