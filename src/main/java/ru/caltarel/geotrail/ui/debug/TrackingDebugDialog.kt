/*
 * Builds a bottom-sheet panel whose sliders and switches read and write the shared tuning values
 * in TrackingDebugParams, and that starts or stops MarkerTraceLogger. show() inflates the layout
 * and finds every widget. It attaches a listener to each slider; each listener calls an apply
 * method that stores one value in a TrackingDebugParams field and then redraws every label through
 * updateLabels. applyValuesToSliders loads the widgets from the params, and the order of that load
 * against listener attachment decides which listeners fire on opening. The reset button restores
 * the defaults, reloads the widgets and redraws the labels. refreshLogUi mirrors the logger's
 * state back into the trace-log switch and its path text.
 */
package ru.caltarel.geotrail.ui.debug

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import java.util.Locale
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.debug.MarkerTraceLogger
import ru.caltarel.geotrail.debug.TrackingDebugParams
import ru.caltarel.geotrail.utils.ToastHelper
import unnamed.TrackingDebugToggleListener

/**
 * Контроллер отладочного диалога настроечных параметров трекинга.
 *
 * Использование:
 *   TrackingDebugDialog(context).show()
 */
class TrackingDebugDialog(private val context: Context) {

    companion object {
        /**
         * Entry point of unnamed.TrackingDebugToggleListener. Only the flag is written. No label
         * shows it, so no redraw follows.
         */
        @JvmStatic
        fun onBypassStabilizerToggled(button: CompoundButton, checked: Boolean) {
            // The value goes straight into the shared param, so the change takes effect as soon as
            // the switch flips, with no confirmation step.
            TrackingDebugParams.bypassLegacyStabilizer.value = checked
        }
    }

    /**
     * Each call inflates fresh views and builds a new BottomSheetDialog, and keeps nothing but
     * context in the instance. Two calls give two independent sheets that share the same
     * TrackingDebugParams values.
     */
    fun show() {
        // The layout is inflated without a parent. setContentView at the end of show() is what
        // attaches it to the sheet.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_tracking_debug, null)

        // --- Находим все views ---
        val labelExtrapolation     = view.findViewById<TextView>(R.id.tv_label_extrapolation)
        // Each lookup assumes its id exists in dialog_tracking_debug. A missing id leaves a null
        // that fails when the widget is first used.
        val sliderExtrapolation    = view.findViewById<Slider>(R.id.slider_extrapolation)
        val labelMinDt             = view.findViewById<TextView>(R.id.tv_label_min_dt)
        val sliderMinDt            = view.findViewById<Slider>(R.id.slider_min_dt)
        val labelMovingThreshold   = view.findViewById<TextView>(R.id.tv_label_moving_threshold)
        val sliderMovingThreshold  = view.findViewById<Slider>(R.id.slider_moving_threshold)
        val labelMaxSpeed          = view.findViewById<TextView>(R.id.tv_label_max_speed)
        val sliderMaxSpeed         = view.findViewById<Slider>(R.id.slider_max_speed)
        val labelAnimInterval      = view.findViewById<TextView>(R.id.tv_label_anim_interval)
        val sliderAnimInterval     = view.findViewById<Slider>(R.id.slider_anim_interval)
        val resetDebug             = view.findViewById<MaterialButton>(R.id.btn_reset_debug)
        val labelAccFloor          = view.findViewById<TextView>(R.id.tv_label_acc_floor)
        val sliderAccFloor         = view.findViewById<Slider>(R.id.slider_acc_floor)
        val labelAccMultiplier     = view.findViewById<TextView>(R.id.tv_label_acc_multiplier)
        val sliderAccMultiplier    = view.findViewById<Slider>(R.id.slider_acc_multiplier)
        val labelQuickDist         = view.findViewById<TextView>(R.id.tv_label_quick_dist)
        val sliderQuickDist        = view.findViewById<Slider>(R.id.slider_quick_dist)
        val labelQuickWindow       = view.findViewById<TextView>(R.id.tv_label_quick_window)
        val sliderQuickWindow      = view.findViewById<Slider>(R.id.slider_quick_window)
        // The only stabilizer control is this switch. It has no label, so updateLabels never
        // receives it.
        val switchBypassStabilizer = view.findViewById<SwitchCompat>(R.id.switch_bypass_stabilizer)
        val labelSpeedTrustAcc     = view.findViewById<TextView>(R.id.tv_label_speed_trust_acc)
        val sliderSpeedTrustAcc    = view.findViewById<Slider>(R.id.slider_speed_trust_acc)
        val labelSpeedTrustFallback   = view.findViewById<TextView>(R.id.tv_label_speed_trust_fallback)
        val sliderSpeedTrustFallback  = view.findViewById<Slider>(R.id.slider_speed_trust_fallback)

        // The trace-log widgets stay outside the label and slider helpers. Only refreshLogUi and
        // the listener below touch them.
        val switchSaveTraceLog = view.findViewById<SwitchCompat>(R.id.switch_save_trace_log)
        val tvTraceLogPath     = view.findViewById<TextView>(R.id.tv_trace_log_path)
        // This first sync runs before the switch's listener is attached at the trace-log block.
        // Setting isChecked here therefore cannot start or stop the logger.
        refreshLogUi(switchSaveTraceLog, tvTraceLogPath)

        // --- Слушатели ---
        sliderAccFloor.addOnChangeListener { _, value, fromUser ->
            applyMovementFloor(labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt, labelMovingThreshold, sliderMovingThreshold,
                               labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                               labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                               labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                               labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback,
                               value, fromUser)
        }
        // This listener is attached before applyValuesToSliders runs. When the load on opening
        // changes this slider, it fires with fromUser false and writes the param's own value back,
        // so nothing changes.
        sliderAccMultiplier.addOnChangeListener { _, value, fromUser ->
            applyMovementMultiplier(labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt, labelMovingThreshold, sliderMovingThreshold,
                                    labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                                    labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                                    labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                                    labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback,
                                    value, fromUser)
        }
        // The quick-movement distance slider is also wired before the load. Its programmatic
        // update on opening or reset passes through applyQuickDistance like a touch would.
        sliderQuickDist.addOnChangeListener { _, value, fromUser ->
            applyQuickDistance(labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt, labelMovingThreshold, sliderMovingThreshold,
                               labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                               labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                               labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                               labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback,
                               value, fromUser)
        }
        // The same applies here: the quick-window param is written back from the value just read
        // while the widgets load.
        sliderQuickWindow.addOnChangeListener { _, value, fromUser ->
            applyQuickWindow(labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt, labelMovingThreshold, sliderMovingThreshold,
                             labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                             labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                             labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                             labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback,
                             value, fromUser)
        }
        // This listener is attached before applyValuesToSliders sets isChecked from
        // bypassLegacyStabilizer. A differing state on opening or reset therefore reaches the
        // listener too.
        switchBypassStabilizer.setOnCheckedChangeListener(TrackingDebugToggleListener())
        // The two speed-trust sliders are wired before the load as well, so they can redraw the
        // labels while the widgets are only partly loaded. The updateLabels call after the load
        // corrects that.
        sliderSpeedTrustAcc.addOnChangeListener { _, value, fromUser ->
            applySpeedTrustAccuracy(labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt, labelMovingThreshold, sliderMovingThreshold,
                                    labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                                    labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                                    labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                                    labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback,
                                    value, fromUser)
        }
        // The fallback speed slider follows the same pattern; applySpeedTrustFallback stores its
        // value and redraws.
        sliderSpeedTrustFallback.addOnChangeListener { _, value, fromUser ->
            applySpeedTrustFallback(labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt, labelMovingThreshold, sliderMovingThreshold,
                                    labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                                    labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                                    labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                                    labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback,
                                    value, fromUser)
        }

        // Checking the switch asks the logger to start, and a failed start unchecks the switch.
        // Unchecking stops the logger. Both paths end by reading the logger's real state back
        // through refreshLogUi.
        switchSaveTraceLog.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                // start reports success as a Boolean. Only a true result leaves the switch on.
                val ok = MarkerTraceLogger.start(context)
                if (ok) {
                    ToastHelper.showShort(context, "Лог запущен")
                } else {
                    ToastHelper.showLong(context, "Не удалось создать файл лога")
                    // Unchecking from inside the listener fires it again with checked false. That
                    // nested call runs stop(), shows the "stopped" toast and calls refreshLogUi
                    // before this outer call continues to its own refreshLogUi.
                    switchSaveTraceLog.isChecked = false
                }
            } else {
                // Stopping is unconditional and has no result to check; the toast always follows.
                MarkerTraceLogger.stop()
                ToastHelper.showShort(context, "Лог остановлен")
            }
            // isChecked is set from MarkerTraceLogger.isEnabled(). If the logger's state differs
            // from the switch at this point, the listener is entered once more.
            refreshLogUi(switchSaveTraceLog, tvTraceLogPath)
        }
        // --- Применяем текущие значения к слайдерам ---
        applyValuesToSliders(
            sliderExtrapolation, sliderMinDt, sliderMovingThreshold,
            sliderMaxSpeed, sliderAnimInterval,
            sliderAccFloor, sliderAccMultiplier,
            sliderQuickDist, sliderQuickWindow,
            switchBypassStabilizer,
            sliderSpeedTrustAcc, sliderSpeedTrustFallback
        )
        // These labels are redrawn explicitly because five sliders get their listeners only after
        // the load. The listeners wired earlier may have redrawn while later sliders still held
        // their layout values.
        updateLabels(
            labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt,
            labelMovingThreshold, sliderMovingThreshold,
            labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
            labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
            labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
            labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback
        )

        // The switch listener is already attached at this point, but the switch was synced with the
        // logger before it was attached. Its state therefore already matches, and the listener does
        // not fire on opening.
        refreshLogUi(switchSaveTraceLog, tvTraceLogPath)
        // The extrapolation slider and the four below it are wired after the load, so opening the
        // dialog does not fire them. Reset's reload does reach them.
        sliderExtrapolation.addOnChangeListener { _, value, fromUser ->
            applyMaxExtrapolation(labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt, labelMovingThreshold, sliderMovingThreshold,
                                  labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                                  labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                                  labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                                  labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback,
                                  value, fromUser)
        }
        // Changes to the minimum interpolation interval go through applyMinInterpDt, which stores
        // the raw Float.
        sliderMinDt.addOnChangeListener { _, value, fromUser ->
            applyMinInterpDt(labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt, labelMovingThreshold, sliderMovingThreshold,
                             labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                             labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                             labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                             labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback,
                             value, fromUser)
        }
        // The moving-speed threshold is stored unrounded, even though its label shows two
        // decimals.
        sliderMovingThreshold.addOnChangeListener { _, value, fromUser ->
            applyMovingThreshold(labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt, labelMovingThreshold, sliderMovingThreshold,
                                 labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                                 labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                                 labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                                 labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback,
                                 value, fromUser)
        }
        // Each change to the maximum plausible speed writes the param and redraws all eleven
        // labels.
        sliderMaxSpeed.addOnChangeListener { _, value, fromUser ->
            applyMaxPlausibleSpeed(labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt, labelMovingThreshold, sliderMovingThreshold,
                                   labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                                   labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                                   labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                                   labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback,
                                   value, fromUser)
        }
        // The animation tick interval is stored in milliseconds as a Float, straight from the
        // slider.
        sliderAnimInterval.addOnChangeListener { _, value, fromUser ->
            applyAnimationInterval(labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt, labelMovingThreshold, sliderMovingThreshold,
                                   labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                                   labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                                   labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                                   labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback,
                                   value, fromUser)
        }

        // --- Кнопка сброса ---
        resetDebug.setOnClickListener {
            // Defaults must be restored first, because applyValuesToSliders reads the params. Any
            // listener fired during the reload writes back the value it was just given, so the
            // params stay at their defaults.
            TrackingDebugParams.resetToDefaults()
            // This reload moves every widget to the defaults. That includes the bypass switch,
            // whose listener writes the flag back when the switch changes.
            applyValuesToSliders(
                sliderExtrapolation, sliderMinDt, sliderMovingThreshold,
                sliderMaxSpeed, sliderAnimInterval,
                sliderAccFloor, sliderAccMultiplier,
                sliderQuickDist, sliderQuickWindow,
                switchBypassStabilizer,
                sliderSpeedTrustAcc, sliderSpeedTrustFallback
            )
            // This final redraw covers the sliders whose listeners did not fire, for example
            // because their value already equalled the default.
            updateLabels(
                labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt,
                labelMovingThreshold, sliderMovingThreshold,
                labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
                labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
                labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
                labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback
            )
        }

        // No reference to the dialog is kept. Dismissal is left entirely to the BottomSheetDialog.
        BottomSheetDialog(context).apply {
            setContentView(view)
            show()
        }
    }

    // =========================================================================
    // Приватные хелперы
    // =========================================================================

    private fun applyValuesToSliders(
        sliderExtrapolation: Slider,
        sliderMinDt: Slider,
        sliderMovingThreshold: Slider,
        sliderMaxSpeed: Slider,
        sliderAnimInterval: Slider,
        sliderAccFloor: Slider,
        sliderAccMultiplier: Slider,
        sliderQuickDist: Slider,
        sliderQuickWindow: Slider,
        switchBypassStabilizer: SwitchCompat,
        sliderSpeedTrustAcc: Slider,
        sliderSpeedTrustFallback: Slider
    ) {
        // Material Slider rejects a value outside its valueFrom..valueTo range or off its
        // stepSize. Each stored param must therefore fit the bounds declared for its slider in the
        // layout.
        sliderExtrapolation.value   = TrackingDebugParams.maxExtrapolationMs.value
        sliderMinDt.value           = TrackingDebugParams.minInterpDtMs.value
        sliderMovingThreshold.value = TrackingDebugParams.movingSpeedThreshold.value
        sliderMaxSpeed.value        = TrackingDebugParams.maxPlausibleSpeedMps.value
        sliderAnimInterval.value    = TrackingDebugParams.animationIntervalMs.value
        sliderAccFloor.value        = TrackingDebugParams.movementAccuracyFloorMeters.value
        sliderAccMultiplier.value   = TrackingDebugParams.movementAccuracyMultiplier.value
        sliderQuickDist.value       = TrackingDebugParams.quickMovementDistanceMeters.value
        sliderQuickWindow.value     = TrackingDebugParams.quickMovementTimeWindowSec.value
        // A change of state here fires TrackingDebugToggleListener, which writes this same value
        // back to the flag.
        switchBypassStabilizer.isChecked = TrackingDebugParams.bypassLegacyStabilizer.value
        sliderSpeedTrustAcc.value   = TrackingDebugParams.speedTrustAccuracyMeters.value
        // The assignments run in this fixed order. Listeners already attached see the sliders
        // above as updated and the ones below as still unchanged.
        sliderSpeedTrustFallback.value = TrackingDebugParams.speedTrustFallbackMps.value
    }

    /**
     * Every label is rebuilt from its slider's current value, not from TrackingDebugParams. The
     * text therefore shows what the sliders display, even in the middle of a load.
     */
    private fun updateLabels(
        tvLabelExtrapolation: TextView,
        sliderExtrapolation: Slider,
        tvLabelMinDt: TextView,
        sliderMinDt: Slider,
        tvLabelMovingThreshold: TextView,
        sliderMovingThreshold: Slider,
        tvLabelMaxSpeed: TextView,
        sliderMaxSpeed: Slider,
        tvLabelAnimInterval: TextView,
        sliderAnimInterval: Slider,
        tvLabelAccFloor: TextView,
        sliderAccFloor: Slider,
        tvLabelAccMultiplier: TextView,
        sliderAccMultiplier: Slider,
        tvLabelQuickDist: TextView,
        sliderQuickDist: Slider,
        tvLabelQuickWindow: TextView,
        sliderQuickWindow: Slider,
        tvLabelSpeedTrustAcc: TextView,
        sliderSpeedTrustAcc: Slider,
        tvLabelSpeedTrustFallback: TextView,
        sliderSpeedTrustFallback: Slider
    ) {
        // toInt truncates toward zero, so a slider value of 149.7 is shown as "149 мс" while 149.7
        // is stored.
        tvLabelExtrapolation.text = "Экстраполяция:${sliderExtrapolation.value.toInt()} мс"
        tvLabelMinDt.text = "Мин. интервал между точками (dt):${sliderMinDt.value.toInt()} мс"
        // Locale.US keeps a dot as the decimal separator. For example, 0.5 becomes "0.50 м/с".
        tvLabelMovingThreshold.text = "Порог 'движемся' (скорость):%.2f м/с".format(
            Locale.US, sliderMovingThreshold.value
        )
        // The speed cutoff is also truncated, so 12.9 m/s displays as 12.
        tvLabelMaxSpeed.text = "Порог отсечения выброса скорости:${sliderMaxSpeed.value.toInt()} м/с"
        tvLabelAnimInterval.text = "Тик анимации маркера:${sliderAnimInterval.value.toInt()} мс"
        tvLabelAccFloor.text = "Мин. допуск смещения (пол):${sliderAccFloor.value.toInt()} м"
        // With two decimals, a multiplier of 1.5 renders as "×1.50".
        tvLabelAccMultiplier.text = "Множитель точности GPS:×%.2f".format(
            Locale.US, sliderAccMultiplier.value
        )
        // This String.format call uses the device's default locale. 2.5 can therefore appear as
        // "2,5" where the comma is the decimal mark, unlike the Locale.US labels.
        tvLabelQuickDist.text = String.format(
            "Мин. смещение для быстрой детекции:%.1f м", sliderQuickDist.value
        )
        // The window is formatted the same way: one decimal, in the default locale.
        tvLabelQuickWindow.text = String.format(
            "Окно быстрой детекции:%.1f сек", sliderQuickWindow.value
        )
        tvLabelSpeedTrustAcc.text = "Доверять скорости при точности лучше:${sliderSpeedTrustAcc.value.toInt()} м"
        // One decimal with Locale.US, so 1.25 is rounded for display only; the slider keeps 1.25.
        tvLabelSpeedTrustFallback.text = "Иначе порог скорости:%.1f м/с".format(
            Locale.US, sliderSpeedTrustFallback.value
        )
    }

    /**
     * Every apply method has the same shape: it writes one TrackingDebugParams field and then
     * calls updateLabels. It needs the full set of widgets only because updateLabels takes them
     * all.
     */
    private fun applyMinInterpDt(
        labelExtrapolation: TextView, sliderExtrapolation: Slider, labelMinDt: TextView,
        sliderMinDt: Slider, labelMovingThreshold: TextView, sliderMovingThreshold: Slider,
        labelMaxSpeed: TextView, sliderMaxSpeed: Slider, labelAnimInterval: TextView,
        sliderAnimInterval: Slider, labelAccFloor: TextView, sliderAccFloor: Slider,
        labelAccMultiplier: TextView, sliderAccMultiplier: Slider, labelQuickDist: TextView,
        sliderQuickDist: Slider, labelQuickWindow: TextView, sliderQuickWindow: Slider,
        labelSpeedTrustAcc: TextView, sliderSpeedTrustAcc: Slider,
        labelSpeedTrustFallback: TextView, sliderSpeedTrustFallback: Slider, value: Float, fromTouch: Boolean
    ) {
        // The slider's Float is stored as is, and applyValuesToSliders sets it back unchanged.
        TrackingDebugParams.minInterpDtMs.value = value
        // All labels are redrawn, though only one value changed, because updateLabels has no
        // single-label form.
        updateLabels(
            labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt,
            labelMovingThreshold, sliderMovingThreshold,
            labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
            labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
            labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
            labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback
        )
    }

    /**
     * Handles the extrapolation slider. fromTouch plays no part, so touches and programmatic sets
     * are stored alike.
     */
    private fun applyMaxExtrapolation(
        labelExtrapolation: TextView, sliderExtrapolation: Slider, labelMinDt: TextView,
        sliderMinDt: Slider, labelMovingThreshold: TextView, sliderMovingThreshold: Slider,
        labelMaxSpeed: TextView, sliderMaxSpeed: Slider, labelAnimInterval: TextView,
        sliderAnimInterval: Slider, labelAccFloor: TextView, sliderAccFloor: Slider,
        labelAccMultiplier: TextView, sliderAccMultiplier: Slider, labelQuickDist: TextView,
        sliderQuickDist: Slider, labelQuickWindow: TextView, sliderQuickWindow: Slider,
        labelSpeedTrustAcc: TextView, sliderSpeedTrustAcc: Slider,
        labelSpeedTrustFallback: TextView, sliderSpeedTrustFallback: Slider, value: Float, fromTouch: Boolean
    ) {
        // The stored value stays a Float in milliseconds. Its label shows only the whole-number
        // part.
        TrackingDebugParams.maxExtrapolationMs.value = value
        // The redraw reads sliderExtrapolation itself, which already holds the new value when the
        // listener runs.
        updateLabels(
            labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt,
            labelMovingThreshold, sliderMovingThreshold,
            labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
            labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
            labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
            labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback
        )
    }

    /**
     * Handles the fallback speed slider, wired before the load, so it also runs on opening.
     */
    private fun applySpeedTrustFallback(
        labelExtrapolation: TextView, sliderExtrapolation: Slider, labelMinDt: TextView,
        sliderMinDt: Slider, labelMovingThreshold: TextView, sliderMovingThreshold: Slider,
        labelMaxSpeed: TextView, sliderMaxSpeed: Slider, labelAnimInterval: TextView,
        sliderAnimInterval: Slider, labelAccFloor: TextView, sliderAccFloor: Slider,
        labelAccMultiplier: TextView, sliderAccMultiplier: Slider, labelQuickDist: TextView,
        sliderQuickDist: Slider, labelQuickWindow: TextView, sliderQuickWindow: Slider,
        labelSpeedTrustAcc: TextView, sliderSpeedTrustAcc: Slider,
        labelSpeedTrustFallback: TextView, sliderSpeedTrustFallback: Slider, value: Float, fromTouch: Boolean
    ) {
        // The label for this value uses one decimal with Locale.US.
        TrackingDebugParams.speedTrustFallbackMps.value = value
        // The redraw uses the current value of every slider, including ones not yet updated during
        // a reload.
        updateLabels(
            labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt,
            labelMovingThreshold, sliderMovingThreshold,
            labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
            labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
            labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
            labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback
        )
    }

    /**
     * Handles the speed-trust accuracy slider, in meters.
     */
    private fun applySpeedTrustAccuracy(
        labelExtrapolation: TextView, sliderExtrapolation: Slider, labelMinDt: TextView,
        sliderMinDt: Slider, labelMovingThreshold: TextView, sliderMovingThreshold: Slider,
        labelMaxSpeed: TextView, sliderMaxSpeed: Slider, labelAnimInterval: TextView,
        sliderAnimInterval: Slider, labelAccFloor: TextView, sliderAccFloor: Slider,
        labelAccMultiplier: TextView, sliderAccMultiplier: Slider, labelQuickDist: TextView,
        sliderQuickDist: Slider, labelQuickWindow: TextView, sliderQuickWindow: Slider,
        labelSpeedTrustAcc: TextView, sliderSpeedTrustAcc: Slider,
        labelSpeedTrustFallback: TextView, sliderSpeedTrustFallback: Slider, value: Float, fromTouch: Boolean
    ) {
        // The label truncates this value to whole meters: 7.9 is stored but shown as "7 м".
        TrackingDebugParams.speedTrustAccuracyMeters.value = value
        // Redraws every label, the same as the other apply methods.
        updateLabels(
            labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt,
            labelMovingThreshold, sliderMovingThreshold,
            labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
            labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
            labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
            labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback
        )
    }

    /**
     * Handles the quick-detection window slider, in seconds.
     */
    private fun applyQuickWindow(
        labelExtrapolation: TextView, sliderExtrapolation: Slider, labelMinDt: TextView,
        sliderMinDt: Slider, labelMovingThreshold: TextView, sliderMovingThreshold: Slider,
        labelMaxSpeed: TextView, sliderMaxSpeed: Slider, labelAnimInterval: TextView,
        sliderAnimInterval: Slider, labelAccFloor: TextView, sliderAccFloor: Slider,
        labelAccMultiplier: TextView, sliderAccMultiplier: Slider, labelQuickDist: TextView,
        sliderQuickDist: Slider, labelQuickWindow: TextView, sliderQuickWindow: Slider,
        labelSpeedTrustAcc: TextView, sliderSpeedTrustAcc: Slider,
        labelSpeedTrustFallback: TextView, sliderSpeedTrustFallback: Slider, value: Float, fromTouch: Boolean
    ) {
        // Stored exactly as the slider gives it. The label shows one decimal in the default
        // locale.
        TrackingDebugParams.quickMovementTimeWindowSec.value = value
        // Redraws every label with the new window value.
        updateLabels(
            labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt,
            labelMovingThreshold, sliderMovingThreshold,
            labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
            labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
            labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
            labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback
        )
    }

    /**
     * Handles the quick-detection distance slider, in meters.
     */
    private fun applyQuickDistance(
        labelExtrapolation: TextView, sliderExtrapolation: Slider, labelMinDt: TextView,
        sliderMinDt: Slider, labelMovingThreshold: TextView, sliderMovingThreshold: Slider,
        labelMaxSpeed: TextView, sliderMaxSpeed: Slider, labelAnimInterval: TextView,
        sliderAnimInterval: Slider, labelAccFloor: TextView, sliderAccFloor: Slider,
        labelAccMultiplier: TextView, sliderAccMultiplier: Slider, labelQuickDist: TextView,
        sliderQuickDist: Slider, labelQuickWindow: TextView, sliderQuickWindow: Slider,
        labelSpeedTrustAcc: TextView, sliderSpeedTrustAcc: Slider,
        labelSpeedTrustFallback: TextView, sliderSpeedTrustFallback: Slider, value: Float, fromTouch: Boolean
    ) {
        // Stored unrounded; only the label is cut to one decimal.
        TrackingDebugParams.quickMovementDistanceMeters.value = value
        // Redraws every label with the new distance value.
        updateLabels(
            labelExtrapolation, sliderExtrapolation, labelMinDt, sliderMinDt,
            labelMovingThreshold, sliderMovingThreshold,
            labelMaxSpeed, sliderMaxSpeed, labelAnimInterval, sliderAnimInterval,
            labelAccFloor, sliderAccFloor, labelAccMultiplier, sliderAccMultiplier,
            labelQuickDist, sliderQuickDist, labelQuickWindow, sliderQuickWindow,
            labelSpeedTrustAcc, sliderSpeedTrustAcc, labelSpeedTrustFallback, sliderSpeedTrustFallback
        )
    }

    /**
     * Handles the marker animation tick slider; its last parameter is named fromUser here and
     * plays no part either way.
     */
    private fun applyAnimationInterval(
        tvLabelExtrapolation: TextView,
        sliderExtrapolation: Slider,
        tvLabelMinDt: TextView,
        sliderMinDt: Slider,
        tvLabelMovingThreshold: TextView,
        sliderMovingThreshold: Slider,
        tvLabelMaxSpeed: TextView,
        sliderMaxSpeed: Slider,
        tvLabelAnimInterval: TextView,
        sliderAnimInterval: Slider,
        tvLabelAccFloor: TextView,
        sliderAccFloor: Slider,
        tvLabelAccMultiplier: TextView,
        sliderAccMultiplier: Slider,
        tvLabelQuickDist: TextView,
        sliderQuickDist: Slider,
        tvLabelQuickWindow: TextView,
        sliderQuickWindow: Slider,
        tvLabelSpeedTrustAcc: TextView,
        sliderSpeedTrustAcc: Slider,
        tvLabelSpeedTrustFallback: TextView,
        sliderSpeedTrustFallback: Slider,
        value: Float,
        fromUser: Boolean
    ) {
        // A value such as 33.5 is kept as is, while its label reads "33 мс".
        TrackingDebugParams.animationIntervalMs.value = value
        // Redraws every label, including the tick label read back from sliderAnimInterval.
        updateLabels(
            tvLabelExtrapolation, sliderExtrapolation,
            tvLabelMinDt, sliderMinDt,
            tvLabelMovingThreshold, sliderMovingThreshold,
            tvLabelMaxSpeed, sliderMaxSpeed,
            tvLabelAnimInterval, sliderAnimInterval,
            tvLabelAccFloor, sliderAccFloor,
            tvLabelAccMultiplier, sliderAccMultiplier,
            tvLabelQuickDist, sliderQuickDist,
            tvLabelQuickWindow, sliderQuickWindow,
            tvLabelSpeedTrustAcc, sliderSpeedTrustAcc,
            tvLabelSpeedTrustFallback, sliderSpeedTrustFallback
        )
    }

    /**
     * Handles the outlier speed cutoff slider; its listener is attached after the load, so opening
     * does not fire it.
     */
    private fun applyMaxPlausibleSpeed(
        labelExtrapolation: TextView,
        sliderExtrapolation: Slider,
        labelMinDt: TextView,
        sliderMinDt: Slider,
        labelMovingThreshold: TextView,
        sliderMovingThreshold: Slider,
        labelMaxSpeed: TextView,
        sliderMaxSpeed: Slider,
        labelAnimInterval: TextView,
        sliderAnimInterval: Slider,
        labelAccFloor: TextView,
        sliderAccFloor: Slider,
        labelAccMultiplier: TextView,
        sliderAccMultiplier: Slider,
        labelQuickDist: TextView,
        sliderQuickDist: Slider,
        labelQuickWindow: TextView,
        sliderQuickWindow: Slider,
        labelSpeedTrustAcc: TextView,
        sliderSpeedTrustAcc: Slider,
        labelSpeedTrustFallback: TextView,
        sliderSpeedTrustFallback: Slider,
        value: Float,
        fromTouch: Boolean
    ) {
        // Stored in meters per second as a Float, exactly as the slider gives it.
        TrackingDebugParams.maxPlausibleSpeedMps.value = value
        // Redraws every label with the new cutoff.
        updateLabels(
            labelExtrapolation, sliderExtrapolation,
            labelMinDt, sliderMinDt,
            labelMovingThreshold, sliderMovingThreshold,
            labelMaxSpeed, sliderMaxSpeed,
            labelAnimInterval, sliderAnimInterval,
            labelAccFloor, sliderAccFloor,
            labelAccMultiplier, sliderAccMultiplier,
            labelQuickDist, sliderQuickDist,
            labelQuickWindow, sliderQuickWindow,
            labelSpeedTrustAcc, sliderSpeedTrustAcc,
            labelSpeedTrustFallback, sliderSpeedTrustFallback
        )
    }

    /**
     * Handles the moving-speed threshold slider, attached after the load.
     */
    private fun applyMovingThreshold(
        labelExtrapolation: TextView,
        sliderExtrapolation: Slider,
        labelMinDt: TextView,
        sliderMinDt: Slider,
        labelMovingThreshold: TextView,
        sliderMovingThreshold: Slider,
        labelMaxSpeed: TextView,
        sliderMaxSpeed: Slider,
        labelAnimInterval: TextView,
        sliderAnimInterval: Slider,
        labelAccFloor: TextView,
        sliderAccFloor: Slider,
        labelAccMultiplier: TextView,
        sliderAccMultiplier: Slider,
        labelQuickDist: TextView,
        sliderQuickDist: Slider,
        labelQuickWindow: TextView,
        sliderQuickWindow: Slider,
        labelSpeedTrustAcc: TextView,
        sliderSpeedTrustAcc: Slider,
        labelSpeedTrustFallback: TextView,
        sliderSpeedTrustFallback: Slider,
        value: Float,
        fromTouch: Boolean
    ) {
        // The label keeps two decimals with Locale.US, so 0.125 shows as "0.13", or "0.12"
        // depending on rounding of the Float, while the exact Float is stored.
        TrackingDebugParams.movingSpeedThreshold.value = value
        // Redraws every label with the new threshold.
        updateLabels(
            labelExtrapolation, sliderExtrapolation,
            labelMinDt, sliderMinDt,
            labelMovingThreshold, sliderMovingThreshold,
            labelMaxSpeed, sliderMaxSpeed,
            labelAnimInterval, sliderAnimInterval,
            labelAccFloor, sliderAccFloor,
            labelAccMultiplier, sliderAccMultiplier,
            labelQuickDist, sliderQuickDist,
            labelQuickWindow, sliderQuickWindow,
            labelSpeedTrustAcc, sliderSpeedTrustAcc,
            labelSpeedTrustFallback, sliderSpeedTrustFallback
        )
    }

    /**
     * Handles the GPS accuracy multiplier slider, wired before the load.
     */
    private fun applyMovementMultiplier(
        labelExtrapolation: TextView,
        sliderExtrapolation: Slider,
        labelMinDt: TextView,
        sliderMinDt: Slider,
        labelMovingThreshold: TextView,
        sliderMovingThreshold: Slider,
        labelMaxSpeed: TextView,
        sliderMaxSpeed: Slider,
        labelAnimInterval: TextView,
        sliderAnimInterval: Slider,
        labelAccFloor: TextView,
        sliderAccFloor: Slider,
        labelAccMultiplier: TextView,
        sliderAccMultiplier: Slider,
        labelQuickDist: TextView,
        sliderQuickDist: Slider,
        labelQuickWindow: TextView,
        sliderQuickWindow: Slider,
        labelSpeedTrustAcc: TextView,
        sliderSpeedTrustAcc: Slider,
        labelSpeedTrustFallback: TextView,
        sliderSpeedTrustFallback: Slider,
        value: Float,
        fromTouch: Boolean
    ) {
        // Stored as a bare factor; the label adds the "×" prefix and two decimals.
        TrackingDebugParams.movementAccuracyMultiplier.value = value
        // Redraws every label with the new multiplier.
        updateLabels(
            labelExtrapolation, sliderExtrapolation,
            labelMinDt, sliderMinDt,
            labelMovingThreshold, sliderMovingThreshold,
            labelMaxSpeed, sliderMaxSpeed,
            labelAnimInterval, sliderAnimInterval,
            labelAccFloor, sliderAccFloor,
            labelAccMultiplier, sliderAccMultiplier,
            labelQuickDist, sliderQuickDist,
            labelQuickWindow, sliderQuickWindow,
            labelSpeedTrustAcc, sliderSpeedTrustAcc,
            labelSpeedTrustFallback, sliderSpeedTrustFallback
        )
    }

    /**
     * Handles the accuracy floor slider, wired before the load.
     */
    private fun applyMovementFloor(
        labelExtrapolation: TextView,
        sliderExtrapolation: Slider,
        labelMinDt: TextView,
        sliderMinDt: Slider,
        labelMovingThreshold: TextView,
        sliderMovingThreshold: Slider,
        labelMaxSpeed: TextView,
        sliderMaxSpeed: Slider,
        labelAnimInterval: TextView,
        sliderAnimInterval: Slider,
        labelAccFloor: TextView,
        sliderAccFloor: Slider,
        labelAccMultiplier: TextView,
        sliderAccMultiplier: Slider,
        labelQuickDist: TextView,
        sliderQuickDist: Slider,
        labelQuickWindow: TextView,
        sliderQuickWindow: Slider,
        labelSpeedTrustAcc: TextView,
        sliderSpeedTrustAcc: Slider,
        labelSpeedTrustFallback: TextView,
        sliderSpeedTrustFallback: Slider,
        value: Float,
        fromTouch: Boolean
    ) {
        // Stored in meters. The label drops the fraction, so 3.6 shows as "3 м".
        TrackingDebugParams.movementAccuracyFloorMeters.value = value
        // Redraws every label with the new floor.
        updateLabels(
            labelExtrapolation, sliderExtrapolation,
            labelMinDt, sliderMinDt,
            labelMovingThreshold, sliderMovingThreshold,
            labelMaxSpeed, sliderMaxSpeed,
            labelAnimInterval, sliderAnimInterval,
            labelAccFloor, sliderAccFloor,
            labelAccMultiplier, sliderAccMultiplier,
            labelQuickDist, sliderQuickDist,
            labelQuickWindow, sliderQuickWindow,
            labelSpeedTrustAcc, sliderSpeedTrustAcc,
            labelSpeedTrustFallback, sliderSpeedTrustFallback
        )
    }

    /**
     * The logger's state is the single source here: the switch and the path text are both set from
     * it, never the other way round.
     */
    private fun refreshLogUi(switchSaveTraceLog: SwitchCompat, tvTraceLogPath: TextView) {
        val enabled = MarkerTraceLogger.isEnabled()
        // Once the switch's listener is attached, assigning a different state here fires it and
        // starts or stops the logger.
        switchSaveTraceLog.isChecked = enabled
        if (enabled) {
            val path = MarkerTraceLogger.currentFilePath()
            // If the logger is enabled but reports no file path, the text reads "Активен" instead
            // of the path.
            tvTraceLogPath.text = if (path != null) "Пишется в:\n$path" else "Активен"
            tvTraceLogPath.visibility = View.VISIBLE
        } else {
            // The path text is shown in both branches; only its wording changes with the logger's
            // state.
            tvTraceLogPath.text = "Лог отключён"
            tvTraceLogPath.visibility = View.VISIBLE
        }
    }

}
