/*
 * Shows the privacy policy in view-only or accept mode, selected by the read-only intent extra.
 * Accept mode mirrors the licence screen: the checkbox enables the accept button, and accepting
 * stores the policy version through EulaManager. It then always continues to MainActivity.
 * Declining or pressing back asks for confirmation before closing the app.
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

class PrivacyPolicyActivity : AppCompatActivity() {

    private var readOnly = false

    companion object {
        /**
         * Same key string as EulaActivity's extra, so both screens are opened for viewing in the
         * same way.
         */
        const val EXTRA_READ_ONLY = "read_only"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)

        readOnly = intent.getBooleanExtra(EXTRA_READ_ONLY, false)

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        val tvLastUpdated = findViewById<TextView>(R.id.tv_last_updated)
        val tvPolicyText = findViewById<TextView>(R.id.tv_policy_text)
        val cbAccept = findViewById<CheckBox>(R.id.cb_accept)
        val btnAccept = findViewById<MaterialButton>(R.id.btn_accept)
        val btnDecline = findViewById<MaterialButton>(R.id.btn_decline)

        tvPolicyText.text = PrivacyPolicyText.getText(this)
        tvLastUpdated.text = "Дата последнего обновления: ${PrivacyPolicyText.getLastUpdated()}"

        if (readOnly) {
            tvTitle.text = "Политика конфиденциальности"
            cbAccept.visibility = View.GONE
            btnDecline.visibility = View.GONE
            // Enabled explicitly because the hidden checkbox cannot enable it.
            btnAccept.isEnabled = true
            btnAccept.text = "Закрыть"
            btnAccept.setOnClickListener { finish() }
        } else {
            cbAccept.setOnCheckedChangeListener { _, isChecked ->
                btnAccept.isEnabled = isChecked
            }

            btnAccept.setOnClickListener {
                // Saved before leaving, so the stored policy version is 2 before MainActivity
                // starts. This screen does not itself check the licence agreement.
                EulaManager.acceptPrivacyPolicy(this)
                startActivity(Intent(this, MainActivity::class.java))
                // Finishing keeps this screen off the back stack behind MainActivity.
                finish()
            }

            btnDecline.setOnClickListener {
                showDeclineConfirmDialog()
            }

            // Registered only in accept mode, so back cannot skip the choice. Read-only mode keeps
            // the default back behaviour.
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showDeclineConfirmDialog()
                }
            })
        }
    }

    private fun showDeclineConfirmDialog() {
        // Confirming calls finishAffinity, which ends this activity and those below it in the task
        // with the same affinity. The second button only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle("Отклонить политику?")
            .setMessage(
                "Без принятия Политики конфиденциальности " +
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
