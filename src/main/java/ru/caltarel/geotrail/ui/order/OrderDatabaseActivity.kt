/*
 * Collects a database-order request from a form and hands it off to a mail app as a prepared
 * email. onCreate inflates the layout, binds every view in initViews and only then wires
 * listeners, because the listeners read the lateinit fields. The customer-type radio group shows
 * or hides the legal-entity fields, and the consent checkbox toggles the send button. A send click
 * runs validate and, when it returns null, sendOrderEmail builds the subject and body from the
 * same fields. Delivery tries an ACTION_SEND chooser, then a mailto ACTION_SENDTO intent, and
 * shows a long toast if neither can start.
 */
package ru.caltarel.geotrail.ui.order

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.ui.eula.PrivacyPolicyActivity
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.ToastHelper

import unnamed.CheckedChangeDispatcher
import unnamed.OrderDatabaseClickListener

class OrderDatabaseActivity : AppCompatActivity() {

    companion object {
        /**
         * The same address goes into EXTRA_EMAIL, the mailto URI and the fallback toast, so
         * changing it here updates all three.
         */
        private const val ORDER_EMAIL = "orders@geotrail.example"

        // Entry points used by the listener classes set up in setupListeners()
        @JvmStatic
        fun onPrivacyConsentChanged(activity: OrderDatabaseActivity, button: CompoundButton, isChecked: Boolean) {
            // The send button's enabled state follows the consent checkbox directly; only
            // isChecked affects the result.
            activity.setSendEnabled(button, isChecked)
        }

        @JvmStatic
        fun onSendButtonClick(activity: OrderDatabaseActivity, view: View) {
            activity.onSendClicked()
        }

        @JvmStatic
        fun onPrivacyLinkClick(activity: OrderDatabaseActivity, view: View) {
            activity.openPrivacyPolicy()
        }
    }

    /**
     * Each view field is lateinit and assigned only in initViews, so touching one before onCreate
     * reaches that call throws UninitializedPropertyAccessException.
     */
    private lateinit var rgCustomerType: RadioGroup
    private lateinit var rbLegal: RadioButton
    private lateinit var rbIndividual: RadioButton
    private lateinit var containerLegalFields: LinearLayout
    private lateinit var etOrganization: TextInputEditText
    private lateinit var etInn: TextInputEditText
    private lateinit var etKpp: TextInputEditText
    private lateinit var etContactName: TextInputEditText
    private lateinit var etEmail: TextInputEditText
    private lateinit var etPhone: TextInputEditText
    private lateinit var cbHandbook: CheckBox
    private lateinit var cbEquipment: CheckBox
    private lateinit var cbGeo: CheckBox
    private lateinit var cbProductionTasks: CheckBox
    private lateinit var etDescription: TextInputEditText
    private lateinit var etSourceData: TextInputEditText
    private lateinit var cbPrivacyConsent: CheckBox
    private lateinit var tvPrivacyLink: TextView
    private lateinit var btnSend: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_database)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Заказ базы данных"

        // initViews must come before setupListeners, which dereferences rgCustomerType,
        // cbPrivacyConsent, tvPrivacyLink and btnSend.
        initViews()
        setupListeners()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation closes this screen instead of rebuilding a parent; returning true marks
        // the event handled.
        finish()
        return true
    }

    private fun initViews() {
        rgCustomerType = findViewById(R.id.rg_customer_type)
        rbLegal = findViewById(R.id.rb_legal)
        rbIndividual = findViewById(R.id.rb_individual)
        containerLegalFields = findViewById(R.id.container_legal_fields)
        etOrganization = findViewById(R.id.et_organization)
        etInn = findViewById(R.id.et_inn)
        etKpp = findViewById(R.id.et_kpp)
        etContactName = findViewById(R.id.et_contact_name)
        etEmail = findViewById(R.id.et_email)
        etPhone = findViewById(R.id.et_phone)
        cbHandbook = findViewById(R.id.cb_handbook)
        cbEquipment = findViewById(R.id.cb_equipment)
        cbGeo = findViewById(R.id.cb_geo)
        cbProductionTasks = findViewById(R.id.cb_production_tasks)
        etDescription = findViewById(R.id.et_description)
        etSourceData = findViewById(R.id.et_source_data)
        cbPrivacyConsent = findViewById(R.id.cb_privacy_consent)
        tvPrivacyLink = findViewById(R.id.tv_privacy_link)
        btnSend = findViewById(R.id.btn_send_order)
    }

    private fun setupListeners() {
        // Only the two known ids change visibility; any other checkedId, including -1 when the
        // selection is cleared, leaves the container as it was. Before the first change,
        // visibility comes from the layout.
        rgCustomerType.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_legal -> containerLegalFields.visibility = View.VISIBLE
                R.id.rb_individual -> containerLegalFields.visibility = View.GONE
            }
        }
        cbPrivacyConsent.setOnCheckedChangeListener(
            CheckedChangeDispatcher(this, 1)
        )
        tvPrivacyLink.setOnClickListener(OrderDatabaseClickListener(this, 0))
        btnSend.setOnClickListener(OrderDatabaseClickListener(this, 1))
    }

    private fun openPrivacyPolicy() {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        intent.putExtra("read_only", true)
        startActivity(intent)
    }

    private fun setSendEnabled(button: CompoundButton, isChecked: Boolean) {
        btnSend.isEnabled = isChecked
    }

    /**
     * Only the first failing check is reported, as a short toast, so the user fixes problems one
     * at a time; nothing is sent until validate returns null.
     */
    private fun onSendClicked() {
        val error = validate()
        if (error != null) {
            ToastHelper.showShort(this, error)
            return
        }
        sendOrderEmail()
    }

    /**
     * Returns null when the form is acceptable, otherwise the message for the first failed check
     * in this order: organization, INN, KPP (these three only when rbLegal is checked), contact
     * name, email, data type, description, consent. Phone and source data are never checked. Each
     * read uses text?.toString()?.trim() ?: "", so a null Editable counts as empty.
     */
    private fun validate(): String? {
        if (rbLegal.isChecked) {
            if ((etOrganization.text?.toString()?.trim() ?: "").isEmpty()) {
                return "Укажите название организации"
            }
            // This requires exactly 10 digits after trimming, so "12345abcde" fails. KPP at 9
            // digits works the same way.
            if ((etInn.text?.toString()?.trim() ?: "").let { it.length != 10 || !it.all { c -> c in '0'..'9' } }) {
                return "ИНН юрлица должен содержать 10 цифр"
            }
            if ((etKpp.text?.toString()?.trim() ?: "").let { it.length != 9 || !it.all { c -> c in '0'..'9' } }) {
                return "КПП должен содержать 9 цифр"
            }
        }
        if ((etContactName.text?.toString()?.trim() ?: "").isEmpty()) {
            return "Укажите ФИО контактного лица"
        }
        val email = etEmail.text?.toString()?.trim() ?: ""
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return "Укажите корректный email"
        }
        // At least one of the four data-type checkboxes must be ticked; all four unticked is the
        // only failing case.
        if (!cbHandbook.isChecked &&
            !cbEquipment.isChecked &&
            !cbGeo.isChecked &&
            !cbProductionTasks.isChecked
        ) {
            return "Выберите хотя бы один тип данных"
        }
        if ((etDescription.text?.toString()?.trim() ?: "").isEmpty()) {
            return "Опишите задачу"
        }
        // Consent is checked here as well, separately from the enabled state the consent listener
        // gives the send button.
        if (!cbPrivacyConsent.isChecked) {
            return "Необходимо согласие на обработку персональных данных"
        }
        return null
    }

    private fun sendOrderEmail() {
        // The subject names the organization for a legal entity and the contact person otherwise.
        // For example, organization "Альфа" gives a subject ending in "— Альфа".
        val customerDisplay = if (rbLegal.isChecked) {
            (etOrganization.text?.toString()?.trim()) ?: ""
        } else {
            (etContactName.text?.toString()?.trim()) ?: ""
        }
        val subject = "[ГеоТропа] Заказ базы данных — $customerDisplay"
        val body = buildEmailBody()

        val intent = Intent(Intent.ACTION_SEND).apply {
            // The message/rfc822 type limits ACTION_SEND to apps that handle that MIME type, and
            // EXTRA_EMAIL has to be a String array, not a single String.
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, arrayOf(ORDER_EMAIL))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, body)
        }
        // A null resolveActivity means no handler, so the chooser is skipped. The catch covers a
        // handler that vanishes between this check and startActivity, and either way control falls
        // through to the mailto attempt.
        if (intent.resolveActivity(packageManager) != null) {
            try {
                startActivity(Intent.createChooser(intent, "Отправить заявку через..."))
                return
            } catch (ignored: ActivityNotFoundException) {
            }
        }

        // Uri.encode percent-encodes user text so that spaces, newlines, '&' and '?' in the
        // subject or body cannot break the query. For example, a space becomes %20.
        val mailto = "mailto:$ORDER_EMAIL?subject=" + Uri.encode(subject) +
            "&body=" + Uri.encode(body)
        val fallback = Intent(Intent.ACTION_SENDTO, Uri.parse(mailto))
        if (fallback.resolveActivity(packageManager) != null) {
            try {
                startActivity(fallback)
                return
            } catch (ignored: ActivityNotFoundException) {
            }
        }
        // Reached only when neither the chooser nor the mailto intent could be resolved and
        // started. The address is shown so the user can write by hand.
        ToastHelper.showLong(
            this,
            "Не найден почтовый клиент. Установите любое почтовое приложение или напишите нам напрямую: $ORDER_EMAIL"
        )
    }

    /**
     * The body reads the fields again at send time, after validation has passed, so the required
     * sections are non-empty. Phone and the source-data section are left out when blank, while all
     * four data types are always listed, each marked [x] or [ ].
     */
    private fun buildEmailBody(): String {
        val sb = StringBuilder()
        sb.appendLine("Заявка на подготовку базы данных для приложения «ГеоТропа».")
        sb.appendLine()
        sb.appendLine("=== ЗАКАЗЧИК ===")
        if (rbLegal.isChecked) {
            sb.appendLine("Тип: Юридическое лицо")
            sb.appendLine("Организация: ${(etOrganization.text?.toString()?.trim()) ?: ""}")
            sb.appendLine("ИНН: ${(etInn.text?.toString()?.trim()) ?: ""}")
            sb.appendLine("КПП: ${(etKpp.text?.toString()?.trim()) ?: ""}")
        } else {
            sb.appendLine("Тип: Физическое лицо")
        }
        sb.appendLine("Контактное лицо: ${(etContactName.text?.toString()?.trim()) ?: ""}")
        sb.appendLine("Email: ${(etEmail.text?.toString()?.trim()) ?: ""}")
        val phone = (etPhone.text?.toString()?.trim()) ?: ""
        if (phone.isNotEmpty()) sb.appendLine("Телефон: $phone")
        sb.appendLine()
        sb.appendLine("=== ЧТО НУЖНО ПОДГОТОВИТЬ ===")
        sb.appendLine("${if (cbHandbook.isChecked) "[x]" else "[ ]"} Справочники")
        sb.appendLine("${if (cbEquipment.isChecked) "[x]" else "[ ]"} Оборудование")
        sb.appendLine("${if (cbGeo.isChecked) "[x]" else "[ ]"} Объекты и участки")
        sb.appendLine("${if (cbProductionTasks.isChecked) "[x]" else "[ ]"} Производственные задания")
        sb.appendLine()
        sb.appendLine("=== ОПИСАНИЕ ЗАДАЧИ ===")
        sb.appendLine((etDescription.text?.toString()?.trim()) ?: "")
        val source = (etSourceData.text?.toString()?.trim()) ?: ""
        if (source.isNotEmpty()) {
            sb.appendLine()
            sb.appendLine("=== ЧТО ЕСТЬ У ЗАКАЗЧИКА ===")
            sb.appendLine(source)
        }
        sb.appendLine()
        sb.appendLine("=== ТЕХНИЧЕСКАЯ ИНФОРМАЦИЯ ===")
        sb.appendLine("Отправлено из приложения «ГеоТропа»")
        // The timestamp is taken when the body is built, before the user picks a mail app or
        // sends.
        sb.appendLine("Дата: ${DateUtils.getCurrentDateTime()}")
        return sb.toString()
    }
}
