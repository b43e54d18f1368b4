/*
 * Shows the licence agreement in one of two modes, chosen by an intent extra. In read-only mode
 * the checkbox and decline button are hidden, and the single button just closes the screen.
 * Otherwise, ticking the checkbox enables the accept button. Accepting saves the agreement through
 * EulaManager and then opens whichever screen is still due: the privacy policy or the main screen.
 * Both the decline button and the back gesture lead to a confirmation dialog that can close the
 * app.
 */
package ru.caltarel.geotrail.ui.eula

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.ui.main.MainActivity

class EulaActivity : AppCompatActivity() {

    private var readOnly = false

    companion object {
        /**
         * Key that callers set to true to open the text for viewing only; if it is absent, the
         * flag defaults to false and the accept flow runs.
         */
        const val EXTRA_READ_ONLY = "read_only"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eula)

        readOnly = intent.getBooleanExtra(EXTRA_READ_ONLY, false)

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvLastUpdated = findViewById<TextView>(R.id.tv_last_updated)
        val tvEulaText = findViewById<TextView>(R.id.tv_eula_text)
        val cbAccept = findViewById<CheckBox>(R.id.cb_accept)
        val btnAccept = findViewById<MaterialButton>(R.id.btn_accept)
        val btnDecline = findViewById<MaterialButton>(R.id.btn_decline)

        tvEulaText.text = EulaText.getText(this)
        tvLastUpdated.text = "Дата последнего обновления: ${EulaText.lastUpdated}"

        if (readOnly) {
            // Режим просмотра — только кнопка "Закрыть"
            tvTitle.text = "Правовая информация"
            cbAccept.visibility = View.GONE
            btnDecline.visibility = View.GONE
            // Forced on because the hidden checkbox can no longer enable it.
            btnAccept.isEnabled = true
            btnAccept.text = "Закрыть"
            btnAccept.setOnClickListener { finish() }
        } else {
            // Режим принятия — чекбокс активирует кнопку
            cbAccept.setOnCheckedChangeListener { _, isChecked ->
                btnAccept.isEnabled = isChecked
            }

            btnAccept.setOnClickListener {
                // Acceptance is saved before navigating, so any later check already sees the
                // stored version.
                EulaManager.accept(this)
                // Если политика конфиденциальности ещё не принята, сначала показываем её
                if (!EulaManager.isPrivacyPolicyAccepted(this)) {
                    startActivity(Intent(this, PrivacyPolicyActivity::class.java))
                } else {
                    startActivity(Intent(this, MainActivity::class.java))
                }
                // Finishing keeps this screen off the back stack, so back from the next screen
                // does not return here.
                finish()
            }

            // "Отклонить" показывает предупреждение
            btnDecline.setOnClickListener {
                showDeclineConfirmDialog()
            }

            // Кнопка "Назад" показывает то же предупреждение
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showDeclineConfirmDialog()
                }
            })
        }
    }

    /**
     * The positive choice calls finishAffinity, which finishes this activity and those below it in
     * the task that share its affinity. The negative button has a null listener, so it only
     * dismisses the dialog and leaves the screen as it was.
     */
    private fun showDeclineConfirmDialog() {
        AlertDialog.Builder(this)
            .setTitle("Отклонить соглашение?")
            .setMessage(
                "Без принятия условий Лицензионного соглашения " +
                        "использование приложения невозможно.\n\n" +
                        "Приложение будет закрыто."
            )
            .setPositiveButton("Отклонить и выйти") { _, _ ->
                finishAffinity()
            }
            .setNegativeButton("Вернуться к тексту", null)
            .show()
    }
}
