/*
 * Shows an about dialog with the app version and build date, a changelog built from a bundled JSON
 * asset, and buttons for donating, sending feedback by email and opening legal documents.
 * onCreateDialog inflates the layout, fills the version text, builds the changelog views and wires
 * the buttons before it builds an AlertDialog. onStart then sizes the window and caps the scroll
 * height once layout has run. Each button click goes to an external listener built with this
 * fragment and a numeric code, and the companion's static methods call the matching internal
 * actions. When no app can open the donate page or the email, a helper dialog offers to copy the
 * link or address to the clipboard instead.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment

import com.google.android.material.color.MaterialColors
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import ru.caltarel.geotrail.BuildConfig
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.ui.eula.EulaActivity
import ru.caltarel.geotrail.ui.eula.PrivacyPolicyActivity
import ru.caltarel.geotrail.utils.DialogHelper
import ru.caltarel.geotrail.utils.ToastHelper

import unnamed.AboutDialogClickListener

/**
 * As a DialogFragment, the dialog is rebuilt by the fragment manager after configuration changes,
 * so all view setup lives in onCreateDialog and onStart rather than in fields set from outside.
 */
class AboutDialog : DialogFragment() {

    companion object {
        const val TAG = "AboutDialog"

        /**
         * setupChangelog multiplies this by display density to get pixels, e.g. 260 dp at density
         * 2.75 gives 715 px.
         */
        private const val CHANGELOG_MAX_HEIGHT_DP = 260

        /**
         * Адрес для отправки отзывов, вопросов и предложений.
         * Открывается в почтовом клиенте с заранее заполненной темой
         * и версией приложения/устройства в теле письма.
         */
        private const val ORDER_EMAIL = "feedback@geotrail.example"
        private const val DONATE_URL = "https://yoomoney.ru/fundraise/YOUR_FUNDRAISE_ID"

        // Entry points of unnamed.AboutDialogClickListener: 0 legal, 1 donate, other feedback
        @JvmStatic
        fun onLegalButtonClick(dialog: AboutDialog, view: View) {
            dialog.showLegalMenu()
        }

        @JvmStatic
        fun onDonateButtonClick(dialog: AboutDialog, view: View) {
            dialog.showDonateDialog()
        }

        @JvmStatic
        fun onFeedbackButtonClick(dialog: AboutDialog, view: View) {
            dialog.openFeedbackEmail()
        }

        /**
         * Returns early when a fragment with TAG is already attached, so repeated taps don't stack
         * two copies of the dialog.
         */
        fun show(activity: AppCompatActivity) {
            val fm = activity.supportFragmentManager
            if (fm.findFragmentByTag(TAG) != null) return
            AboutDialog().show(fm, TAG)
        }

        /**
         * Gson maps each element of changelog.json onto this class by field name; an entry with a
         * blank date shows only its version in the header row.
         */
        data class ChangelogEntry(
            val version: String,
            val date: String,
            val changes: List<String>
        )
    }

    /**
     * The layout is inflated with a null parent because AlertDialog.setView supplies the
     * container; the three setup calls fill this tree before it is handed to the builder.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        val view = LayoutInflater.from(ctx).inflate(R.layout.dialog_about, null)

        fillVersionInfo(view)
        setupChangelog(view)
        setupButtons(view)

        return AlertDialog.Builder(ctx)
            .setView(view)
            .create()
    }

    /**
     * Sizing runs here rather than in onCreateDialog because the dialog's window is shown and laid
     * out only from onStart; if the dialog or window is missing, sizing is skipped.
     */
    override fun onStart() {
        super.onStart()
        val dlg = dialog ?: return
        val window = dlg.window ?: return

        val metrics = resources.displayMetrics
        // Width is 92% of the screen, e.g. 1080 px gives 993 px, while the height stays
        // WRAP_CONTENT so short content isn't stretched.
        val widthPx = (metrics.widthPixels * 0.92f).toInt()
        val maxHeightPx = (metrics.heightPixels * 0.88f).toInt()

        window.setLayout(widthPx, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Подстраховка: если прокрутка выше 88% экрана — ограничиваем её высоту.
        val scroll = dlg.findViewById<NestedScrollView>(R.id.scroll_about)
        // post defers the check until after layout, when scroll.height holds the measured size
        // instead of 0; on a 2400 px tall screen the cap is 2112 px.
        scroll?.post {
            val heightPx = scroll.height
            if (heightPx > maxHeightPx) {
                val lp = scroll.layoutParams
                lp.height = maxHeightPx
                scroll.layoutParams = lp
            }
        }
    }

    /**
     * Each button gets its own listener instance that carries this fragment and a code: 1 for
     * donate, 2 for feedback and 0 for legal.
     */
    private fun setupButtons(view: View) {
        view.findViewById<View>(R.id.btn_about_donate).setOnClickListener(AboutDialogClickListener(this, 1))
        view.findViewById<View>(R.id.btn_about_feedback).setOnClickListener(AboutDialogClickListener(this, 2))
        view.findViewById<View>(R.id.btn_about_legal).setOnClickListener(AboutDialogClickListener(this, 0))
    }

    /**
     * Only the positive button leaves the app through openDonatePage; the negative button just
     * dismisses this confirmation.
     */
    internal fun showDonateDialog() {
        val ctx = requireContext()
        val message = "ГеоТропа — бесплатное приложение, которое развивается " +
                "благодаря вашей поддержке.\n\n" +
                "Средства идут на новые функции, тестирование и поддержку."

        AlertDialog.Builder(ctx)
            .setTitle("Поддержать разработчика")
            .setMessage(message)
            .setPositiveButton("Перейти к оплате") { _, _ -> openDonatePage() }
            .setNegativeButton("Отмена", null)
            .create()
            .show()
    }

    /**
     * startActivity throws ActivityNotFoundException when no app handles the VIEW intent; the
     * error is then logged and the link is offered for copying instead.
     */
    private fun openDonatePage() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DONATE_URL)))
        } catch (e: ActivityNotFoundException) {
            Log.e("AboutDialog", "Не удалось открыть браузер", e)
            // Fallback: показываем ссылку, чтобы пользователь скопировал её руками
            DialogHelper.showCustomDialog(
                context = requireContext(),
                title = "Не удалось открыть браузер",
                message = "Скопируйте ссылку и откройте её вручную:\n\n$DONATE_URL",
                positiveText = "Копировать",
                positiveAction = { copyToClipboard("Донат", DONATE_URL) },
                neutralText = "Закрыть"
            ).show()
        }
    }

    /**
     * Subject and body go into the mailto URI as query parameters, each passed through Uri.encode
     * so spaces, Cyrillic text and newlines survive; ACTION_SENDTO with a mailto URI limits the
     * choice to email apps.
     */
    internal fun openFeedbackEmail() {
        val body = buildFeedbackBody()
        val uri = Uri.parse("mailto:$ORDER_EMAIL" +
                "?subject=" + Uri.encode("[ГеоТропа] Обратная связь") +
                "&body=" + Uri.encode(body))

        val emailIntent = Intent(Intent.ACTION_SENDTO, uri)

        // Only a successful start returns early; if resolveActivity finds no handler, or
        // startActivity throws anyway, control falls through to the copy-address dialog below.
        if (emailIntent.resolveActivity(requireContext().packageManager) != null) {
            try {
                startActivity(emailIntent)
                return
            } catch (e: Exception) {
                Log.e("AboutDialog", "Не удалось открыть почтовый клиент", e)
            }
        }

        // Если нет почтового клиента — предлагаем скопировать адрес в буфер
        DialogHelper.showCustomDialog(
            context = requireContext(),
            title = "Почтовый клиент не найден",
            message = "Напишите нам на адрес:\n\n$ORDER_EMAIL",
            positiveText = "Копировать адрес",
            positiveAction = { copyToClipboard("Email", ORDER_EMAIL) },
            neutralText = "Закрыть"
        ).show()
    }

    /**
     * The body starts with blank lines and a separator so the user types above the technical
     * block; the package lookup is split by API level because the PackageInfoFlags overload exists
     * only from Android 13 (TIRAMISU).
     */
    private fun buildFeedbackBody(): String {
        val pm = requireContext().packageManager
        @Suppress("DEPRECATION")
        val pInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pm.getPackageInfo(requireContext().packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            pm.getPackageInfo(requireContext().packageName, 0)
        }
        val appVersion = "Приложение: ${getString(R.string.app_name)} v${pInfo.versionName}"

        return buildString {
            append("\n\n")
            append("---\n")
            append("Опишите, пожалуйста, ваш вопрос, замечание или предложение выше этой строки.\n\n")
            append("Техническая информация (пригодится для разбора проблем):\n")
            append(appVersion).append("\n")
            append("Дата сборки: ").append(BuildConfig.BUILD_TIME).append("\n")
            append("Android: ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")").append("\n")
            append("Устройство: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n")
        }
    }

    /**
     * The label names the clip for the system, and the toast confirms the copy because a clipboard
     * change is otherwise invisible to the user.
     */
    private fun copyToClipboard(label: String, text: String) {
        val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        cm.setPrimaryClip(ClipData.newPlainText(label, text))
        ToastHelper.showShort(requireContext(), "Скопировано")
    }

    private fun fillVersionInfo(view: View) {
        val ctx = requireContext()
        @Suppress("DEPRECATION")
        val pInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ctx.packageManager.getPackageInfo(ctx.packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        }

        // A null versionName is shown as a dash; the build time below keeps only the part before
        // its first space, and a value with no space is shown whole.
        val versionName = pInfo.versionName ?: "—"
        // Показываем только дату сборки, без времени
        val buildTime = BuildConfig.BUILD_TIME.substringBefore(" ")

        view.findViewById<TextView>(R.id.tv_about_version).text = "Версия: $versionName"
        view.findViewById<TextView>(R.id.tv_about_build_time).text = "Дата сборки: $buildTime"
    }

    /**
     * The list is built synchronously, and the height check is posted because container.height
     * stays 0 until the new views are laid out.
     */
    private fun setupChangelog(rootView: View) {
        val scrollView = rootView.findViewById<NestedScrollView>(R.id.scroll_whats_new)
        val container = rootView.findViewById<LinearLayout>(R.id.container_whats_new)

        loadChangelog(container)

        scrollView.post {
            val maxHeightPx =
                (CHANGELOG_MAX_HEIGHT_DP * resources.displayMetrics.density).toInt()
            val contentHeightPx = container.height

            // Only content taller than the cap fixes the scroll view to the cap; e.g. 500 px of
            // content against a 715 px cap keeps its wrap-content height.
            if (contentHeightPx > maxHeightPx) {
                val lp = scrollView.layoutParams
                lp.height = maxHeightPx
                scrollView.layoutParams = lp
                scrollView.requestLayout()
            }
        }
    }

    /**
     * The asset is read whole and parsed with a TypeToken so Gson builds List<ChangelogEntry>
     * rather than raw maps; a missing file, bad JSON or empty input (which Gson returns as null,
     * turned empty by orEmpty) all lead to the fallback text.
     */
    private fun loadChangelog(container: LinearLayout) {
        val ctx = requireContext()
        val gson = Gson()
        val entries = try {
            val json = ctx.assets.open("changelog.json").bufferedReader().use { it.readText() }
            val type = object : TypeToken<List<ChangelogEntry>>() {}.type
            gson.fromJson<List<ChangelogEntry>>(json, type).orEmpty()
        } catch (e: Exception) {
            Log.w("AboutDialog", "Не удалось прочитать changelog.json", e)
            emptyList()
        }

        if (entries.isEmpty()) {
            addFallbackChange(container)
            return
        }

        // Берём цвета из текущей темы через MaterialColors (по ?attr/…)
        val colorPrimary = MaterialColors.getColor(
            container, androidx.appcompat.R.attr.colorPrimary, 0xFF1565C0.toInt()
        )
        // MaterialColors.getColor resolves each attribute from the container's theme and uses the
        // third argument when the theme doesn't define it; primary marks versions, the primary
        // text color marks changes, and the secondary one marks dates.
        val colorOnSurface = MaterialColors.getColor(
            container, android.R.attr.textColorPrimary, 0xFF000000.toInt()
        )
        val colorOnSurfaceVariant = MaterialColors.getColor(
            container, android.R.attr.textColorSecondary, 0xFF666666.toInt()
        )
        val density = resources.displayMetrics.density

        // Views are appended in order: for each entry a header row, then one TextView per change.
        // The first header gets no top margin so the list starts flush, and later ones get 12 dp,
        // e.g. 33 px at density 2.75.
        entries.forEachIndexed { entryIndex, entry ->
            // Строка заголовка: версия слева + дата справа (если задана)
            val headerRow = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = if (entryIndex == 0) 0 else (12 * density).toInt() }
            }

            // Версия — выравнивание по левому краю (начало строки)
            headerRow.addView(TextView(ctx).apply {
                text = entry.version
                setTextColor(colorPrimary)
                textSize = 14f
                typeface = Typeface.DEFAULT_BOLD
                // Zero width with weight 1 gives the version all the space the date leaves, which
                // pushes the date to the end of the row.
                layoutParams = LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
                )
            })

            // Дата — с правой стороны
            if (entry.date.isNotBlank()) {
                // A blank date adds no view, so the version alone fills the row.
                headerRow.addView(TextView(ctx).apply {
                    text = entry.date
                    setTextColor(colorOnSurfaceVariant)
                    textSize = 12f
                    gravity = Gravity.END
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                })
            }

            container.addView(headerRow)

            // Пункты изменений: маркер • и текст, с отступом сверху и от начала строки.
            entry.changes.forEach { change ->
                container.addView(TextView(ctx).apply {
                    text = "•  $change"
                    setTextColor(colorOnSurface)
                    textSize = 13f
                    setLineSpacing(2f * density, 1f)
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // The same 4 dp serves as top and start margin; marginStart follows the
                        // layout direction, so right-to-left layouts indent from the right.
                        topMargin = (4 * density).toInt()
                        marginStart = topMargin
                    }
                })
            }
        }
    }

    /**
     * The indices in the when must match the order of items; any other index returns from the
     * lambda without starting anything, and both screens receive read_only=true.
     */
    internal fun showLegalMenu() {
        val items = arrayOf(
            "Лицензионное соглашение",
            "Политика конфиденциальности"
        )

        AlertDialog.Builder(requireContext())
            .setTitle("Правовая информация")
            .setItems(items) { _, which ->
                val intent = when (which) {
                    0 -> Intent(requireContext(), EulaActivity::class.java).putExtra("read_only", true)
                    1 -> Intent(requireContext(), PrivacyPolicyActivity::class.java).putExtra("read_only", true)
                    else -> return@setItems
                }
                startActivity(intent)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * Used when the changelog is empty or unreadable; it shows a string resource instead of JSON
     * content, with the same text color lookup and size as the change lines.
     */
    private fun addFallbackChange(container: LinearLayout) {
        container.addView(TextView(requireContext()).apply {
            text = getString(R.string.about_whats_new_text)
            setTextColor(
                MaterialColors.getColor(
                    container,
                    android.R.attr.textColorPrimary,
                    0xFF000000.toInt()
                )
            )
            textSize = 13f
        })
    }
}
