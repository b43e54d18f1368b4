/*
 * Drives the reference data screens reached from main's menu: database cards and ZIP import, an
 * order form that hands an e-mail to a chooser, and the production task list. Results are checked
 * three ways: in the JSON files under bd, through DataCacheManager, and in the route description
 * screen that offers the imported data. setUp stores one route, t1, before main starts, so the
 * drawer always has a row that openRouteDescription can click.
 */
package ru.caltarel.geotrail

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.gson.Gson

import java.io.File

import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.EncryptionMethod

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.model.ProductionTask
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.ui.eula.PrivacyPolicyActivity
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.routes.RouteDescriptionActivity

/** Reference data from the header menu: import and view, order by e-mail, production tasks. */
@RunWith(RobolectricTestRunner::class)
class ReferenceDataTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The folder where the screens keep equipment.json, production_tasks.json and the handbook. It
     * is a getter so it follows AppHost.geotrail after setUp.
     */
    private val bd get() = File(AppHost.geotrail, "BD")
    /**
     * Assigned in setUp before each test, because every helper starts from main's menu or drawer.
     */
    private lateinit var main: MainActivity

    @Before
    fun setUp() {
        AppHost.acceptedInstall()
        val route = RouteModel(id = "t1", name = "Маршрут", date = "01.11.2026 09:00", status = "Новый", objectName = "Северный участок")
        // Written before startMain so main finds the route when it loads its list.
        File(AppHost.geotrail, "Routes").apply { mkdirs() }.resolve("t1.json").writeText(Gson().toJson(route))
        main = AppHost.startMain()
        // Waiting for both flags ensures the drawer adapter already holds t1.
        AppHost.runUntil { !main.initInProgress && main.routesLoaded }
    }

    /**
     * Runs the tasks queued on the main looper, so dialogs, results and saves posted by a click
     * take effect before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(menuItem: Int): Activity {
        // clickMenuItem returns true only if the activity handled the item. AppHost.next then
        // yields the activity main started for it.
        assertTrue(shadowOf(main).clickMenuItem(menuItem))
        return AppHost.next(main)
    }

    private fun row(list: RecyclerView, position: Int): View {
        // Waits for the adapter to reach the position, then measures and lays out the list at a
        // fixed 600x4000. Without a layout, findViewHolderForAdapterPosition finds no holder and
        // the !! fails. The tall height keeps several rows bound at once.
        AppHost.runUntil { (list.adapter?.itemCount ?: 0) > position }
        list.measure(0, 0); list.layout(0, 0, 600, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Writes test input into the app cache directory, overwriting any earlier file of the same
     * name.
     */
    private fun file(name: String, text: String) = File(app.cacheDir, name).apply { writeText(text) }

    /** Answers the file picker [screen] has just opened with [picked]. */
    private fun pick(screen: Activity, picked: File) {
        // Takes the request the screen started for a result, answers it with RESULT_OK and the
        // file's URI, then idles so the screen's result handler runs.
        val request = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        idle()
    }

    /**
     * Presses a button on the dialog AppHost.dialog returns, then idles so that button's work
     * finishes.
     */
    private fun press(which: Int) {
        AppHost.dialog().getButton(which).performClick()
        idle()
    }

    /**
     * Reads the platform message view. The !! fails the test if the dialog has no message.
     */
    private fun message(dialog: AlertDialog) = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()

    /** The import screen: card [position] (0 handbook, 1 equipment, 2 objects, 3 tasks) gets [json]. */
    private fun importCard(screen: Activity, position: Int, json: File) {
        // Binds the card's row first, because its import button exists only once the row is laid
        // out.
        row(screen.findViewById(R.id.rv_databases), position).findViewById<View>(R.id.btn_import).performClick()
        pick(screen, json)
    }

    private fun openRouteDescription(): RouteDescriptionActivity {
        val list = main.findViewById<RecyclerView>(R.id.rv_drawer_routes)
        row(list, 0).performClick()
        // Main starts the description for a result, which Robolectric does not launch. The helper
        // builds the activity from that intent itself and idles so its pages load.
        val started = shadowOf(main).nextStartedActivityForResult
        return Robolectric.buildActivity(RouteDescriptionActivity::class.java, started.intent).setup().get().also { idle() }
    }

    /**
     * Lists every adapter item as text, which is what the dropdown would offer.
     */
    private fun choices(view: AutoCompleteTextView) = (0 until view.adapter.count).map { view.adapter.getItem(it).toString() }

    @Test
    fun mergedEquipmentIsInTheViewerAndInTheRouteEquipmentSearch() {
        val screen = open(R.id.menu_import_database)
        // One entry has a new id. The other reuses id eq-1 with an inventory number padded with
        // spaces and in lower case.
        importCard(screen, 1, file("eq.json", """[
            {"id": "eq-9", "brand": "Trimble", "model": "R2", "inventoryNumber": "ИН-0100"},
            {"id": "eq-1", "brand": "Garmin", "model": "GPSMAP 66s", "inventoryNumber": " ин-0001 "}]"""))
        press(DialogInterface.BUTTON_POSITIVE) // "Дополнить"
        val report = message(AppHost.dialog())
        // One item added and one updated, with 4 in total, means the stored list held three items,
        // and the merge changed eq-1 in place instead of adding it twice.
        assertTrue(report, report.contains("Добавлено: 1") && report.contains("Обновлено: 1") && report.contains("Всего записей: 4"))

        row(screen.findViewById(R.id.rv_databases), 1).findViewById<View>(R.id.btn_view).performClick()
        val viewer = ShadowAlertDialog.getLatestAlertDialog()
        val items = (0 until viewer.listView.adapter.count).map { viewer.listView.adapter.getItem(it).toString() }
        // The viewer shows brand, model and inventory number. The updated item shows the imported
        // number exactly, spaces and case included, so the merge wrote the new value.
        assertEquals(listOf("Garmin GPSMAP 66s  ·  инв.  ин-0001 ", "Trimble R2  ·  инв. ИН-0100"), listOf(items.first(), items.last()))

        val description = openRouteDescription()
        // Page 1 of the pager holds equipment. The idle creates that page before its add button is
        // clicked.
        description.findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        idle()
        description.findViewById<View>(R.id.fab_add_equipment).performClick()
        idle()
        val search = AppHost.dialog().findViewById<AutoCompleteTextView>(R.id.actv_equipment_search)!!
        // The route screen's equipment search offers the merged item as model and inventory
        // number, so the merge reaches the data the route screen reads.
        assertTrue(choices(search).contains("R2 (инв. ИН-0100)"))
    }

    @Test
    fun equipmentMergeThatFailsKeepsTheStoredList() {
        // A stored item without an inventory number stops the merge; the stored list stays.
        val stored = """[{"id": "eq-1", "brand": "Garmin", "model": "GPSMAP 66s"}]"""
        // Written before the screen opens, so the merge starts from this single item with no
        // inventory number.
        File(bd, "equipment.json").writeText(stored)
        val screen = open(R.id.menu_import_database)
        importCard(screen, 1, file("eq.json", """[{"id": "eq-9", "brand": "Trimble", "model": "R2", "inventoryNumber": "ИН-0100"}]"""))
        press(DialogInterface.BUTTON_POSITIVE) // "Дополнить"
        assertTrue(message(AppHost.dialog()).startsWith("Ошибка импорта"))
        // The file is still byte for byte what was written, so a failed merge writes nothing.
        assertEquals(stored, File(bd, "equipment.json").readText())
    }

    @Test
    fun handbookIsReplaced() {
        val screen = open(R.id.menu_import_database)
        importCard(screen, 0, file("hb.json", """{"metadata": {"version": "2", "exportDate": "", "description": "", "totalTables": 1, "totalRecords": 1},
            "tables": {"MR_DBA.OUR_EMPLOYEE": {"title": "Сотрудники", "tableName": "MR_DBA.OUR_EMPLOYEE", "recordCount": 1,
            "fields": ["ID", "NAME_FULL"], "data": [{"ID": 7, "NAME_FULL": "Новикова Ольга"}]}}}"""))
        press(DialogInterface.BUTTON_NEGATIVE) // "Заменить"
        // Replace mode asks for a second confirmation, and only then imports.
        press(DialogInterface.BUTTON_POSITIVE) // подтверждение замены
        assertTrue(message(AppHost.dialog()).contains("Всего записей: 1"))
        // The employee list now holds only the NAME_FULL value from the imported table, so
        // replacing drops the earlier employees.
        assertEquals(listOf("Новикова Ольга"), DataCacheManager.getEmployees())
        // The handbook card's info line shows the stored file name with the table and record
        // counts from the import.
        assertEquals("handbook.json · 1 таблиц, 1 записей",
            row(screen.findViewById(R.id.rv_databases), 0).findViewById<TextView>(R.id.tv_file_info).text.toString())
    }

    /**
     * Builds an AES-encrypted ZIP holding two database files: geo objects and production tasks.
     */
    private fun passwordZip(): File {
        val dir = File(app.cacheDir, "zipsrc").apply { mkdirs() }
        val geo = File(dir, "geo_objects.json").apply {
            writeText("""{"version": "1", "objects": [{"id": "obj-9", "name": "Западный участок", "sectors": [{"id": "s9", "name": "Сектор З"}]}]}""")
        }
        val tasks = File(dir, "production_tasks.json").apply {
            writeText("""[{"id": "pz-9", "name": "ПЗ-9 Шлиховое опробование", "tasks": []}]""")
        }
        // The old archive is deleted first because zip4j's ZipFile adds entries to an existing
        // archive instead of starting a new one.
        val zip = File(app.cacheDir, "bases.zip").apply { delete() }
        val params = ZipParameters().apply { isEncryptFiles = true; encryptionMethod = EncryptionMethod.AES }
        // use closes the archive once the entries are written.
        ZipFile(zip, "секрет".toCharArray()).use { it.addFiles(listOf(geo, tasks), params) }
        return zip
    }

    @Test
    fun passwordZipWithTwoDatabasesIsImported() {
        val screen = open(R.id.menu_import_database)
        screen.findViewById<View>(R.id.btn_import_zip).performClick()
        pick(screen, passwordZip())
        AppHost.enterText("секрет")
        val choice = AppHost.dialog()
        // The choice dialog lists one row per recognised database file, two here.
        assertEquals(2, (choice.findViewById<android.widget.LinearLayout>(R.id.container_found)!!).childCount)
        press(DialogInterface.BUTTON_POSITIVE) // "Импортировать", режим «Дополнить»
        val report = message(AppHost.dialog())
        assertTrue(report, report.contains("Итого: успешно 2, ошибок 0"))
        assertTrue(DataCacheManager.getObjects().any { it.name == "Западный участок" })
        assertTrue(DataCacheManager.getProductionTasks().any { it.id == "pz-9" })
        // The batch import removes its temporary folder once it has finished.
        assertFalse(File(app.cacheDir, "db_batch_import_temp").exists())
    }

    @Test
    fun orderFormSendsAnEmailWithItsData() {
        val mail = ComponentName("mail.client", "mail.client.Compose")
        // Robolectric's package manager knows no mail app by default. Registering an activity with
        // a SEND filter for message/rfc822 gives the form a handler to send to.
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT); addDataType("message/rfc822")
        })

        val screen = open(R.id.menu_order_database)
        fun type(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
        type(R.id.et_organization, "ООО Геоизыскания")
        type(R.id.et_inn, "7701234567")
        type(R.id.et_kpp, "770101001")
        type(R.id.et_contact_name, "Орлов Денис")
        type(R.id.et_email, "orlov@example.com")
        type(R.id.et_description, "Справочник пород по нашему району")
        screen.findViewById<CheckBox>(R.id.cb_handbook).isChecked = true
        // The send button is enabled only after the consent box is clicked.
        screen.findViewById<View>(R.id.cb_privacy_consent).performClick()
        assertTrue(screen.findViewById<View>(R.id.btn_send_order).isEnabled)
        screen.findViewById<View>(R.id.btn_send_order).performClick()

        // The started intent carries the SEND intent in EXTRA_INTENT, as a chooser does, so the
        // mail fields are read from the inner intent.
        val send = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(listOf("orders@geotrail.example"), send.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The subject ends with the organization typed into the form.
        assertEquals("[ГеоТропа] Заказ базы данных — ООО Геоизыскания", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val body = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The body marks checked databases with [x] and unchecked ones with [ ], and it repeats
        // the requisites, e-mail and description.
        listOf("ИНН: 7701234567", "КПП: 770101001", "Email: orlov@example.com", "[x] Справочники", "[ ] Оборудование",
            "Справочник пород по нашему району").forEach { assertTrue(it, body.contains(it)) }

        screen.findViewById<View>(R.id.tv_privacy_link).performClick()
        val privacy = shadowOf(screen).nextStartedActivity
        assertEquals(PrivacyPolicyActivity::class.java.name, privacy.component!!.className)
        // The privacy link opens the policy with read_only set, so it is shown without asking for
        // acceptance.
        assertTrue(privacy.getBooleanExtra("read_only", false))
    }

    @Test
    fun productionTasksAreCreatedEditedDeletedImportedAndOfferedInTheRoute() {
        val screen = open(R.id.menu_production_tasks)
        val list = screen.findViewById<RecyclerView>(R.id.rv_production_tasks)
        // Read while the screen may be writing: an unfinished file counts as empty.
        fun saved() = runCatching { Gson().fromJson(File(bd, "production_tasks.json").readText(), Array<ProductionTask>::class.java).toList() }
            .getOrNull().orEmpty()
        // A null work name leaves the task field as the dialog filled it, which is used when
        // editing.
        fun edit(name: String, work: String?) {
            val dialog = AppHost.dialog()
            dialog.findViewById<EditText>(R.id.et_pz_name)!!.setText(name)
            if (work != null) dialog.findViewById<EditText>(R.id.et_task_name)!!.setText(work)
            press(DialogInterface.BUTTON_POSITIVE)
        }
        // The bundled data may already hold tasks, so every count below is relative to this
        // starting size.
        val before = saved().size

        screen.findViewById<View>(R.id.fab_add_task).performClick()
        edit("ПЗ-7 Бурение", "Скважина")
        // The save happens off the click, so the test polls the file until the new task appears.
        AppHost.runUntil { saved().size == before + 1 }
        val created = saved().single { it.name == "ПЗ-7 Бурение" }
        assertEquals(listOf("Скважина"), created.tasks.map { it.name })

        // shows binds each row through row(), so it only sees rows the adapter has refreshed.
        fun shows(name: String) = (0 until list.adapter!!.itemCount).any { row(list, it).findViewById<TextView>(R.id.tv_pz_name).text == name }
        AppHost.runUntil { shows("ПЗ-7 Бурение") }
        fun card(name: String) = (0 until list.adapter!!.itemCount).map { row(list, it) }
            .single { it.findViewById<TextView>(R.id.tv_pz_name).text == name }.findViewById<View>(R.id.card_view)
        card("ПЗ-7 Бурение").performClick()
        edit("ПЗ-7 Бурение (уточн.)", null)
        AppHost.runUntil { saved().any { it.name == "ПЗ-7 Бурение (уточн.)" } }
        // Editing keeps the id and the task list and changes only the name.
        assertEquals(created.copy(name = "ПЗ-7 Бурение (уточн.)"), saved().single { it.id == created.id })

        AppHost.runUntil { shows("ПЗ-7 Бурение (уточн.)") }
        card("ПЗ-7 Бурение (уточн.)").performLongClick()
        // A long click opens the delete confirmation, and the file returns to its starting size.
        press(DialogInterface.BUTTON_POSITIVE) // "Удалить"
        AppHost.runUntil { saved().size == before }

        // Item id 1 in the screen's menu starts the import picker.
        shadowOf(screen).clickMenuItem(1) // "Импорт из файла"
        pick(screen, file("pz.json", """[{"id": "pz-21", "name": "ПЗ-21 Картирование", "tasks": []},
            {"id": "pz-22", "name": "ПЗ-22 Опробование", "objectName": "Северный участок", "tasks": []}]"""))
        // Both imported ids are new and the edited task was deleted, so the total is the starting
        // size plus 2.
        assertTrue(message(AppHost.dialog()).contains("Всего заданий: ${before + 2}"))
        press(DialogInterface.BUTTON_POSITIVE) // OK
        // The list shows the imported tasks right after OK.
        assertEquals(before + 2, list.adapter!!.itemCount)

        val description = openRouteDescription()
        val offered = choices(description.findViewById(R.id.actv_production_task))
        // The route's task dropdown offers both imported tasks, including the one with no
        // objectName.
        assertTrue(offered.toString(), offered.containsAll(listOf("ПЗ-21 Картирование", "ПЗ-22 Опробование")))
    }

    @Test
    fun mistakesAreRefusedWithTheirMessages() {
        // A wrong ZIP password is asked again and writes nothing.
        val screen = open(R.id.menu_import_database)
        screen.findViewById<View>(R.id.btn_import_zip).performClick()
        pick(screen, passwordZip())
        // A wrong password brings up the retry message and imports nothing. Cancelling leaves pz-9
        // absent.
        AppHost.enterText("не тот")
        assertEquals("Неверный пароль. Попробуйте ещё раз.", message(AppHost.dialog()))
        press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(DataCacheManager.getProductionTasks().any { it.id == "pz-9" })

        // A handbook given as equipment is refused and leaves the equipment as it was.
        val equipment = File(bd, "equipment.json").readText()
        // Handbook-shaped JSON is offered to the equipment card.
        importCard(screen, 1, file("wrong.json", """{"metadata": {}, "tables": {}}"""))
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(message(AppHost.dialog()).startsWith("Неверный формат equipment.json"))
        assertEquals(equipment, File(bd, "equipment.json").readText())

        // The order form without the privacy consent does not send.
        val order = open(R.id.menu_order_database)
        // Before the consent box is clicked, the send button starts out disabled.
        assertFalse(order.findViewById<View>(R.id.btn_send_order).isEnabled)
        order.findViewById<View>(R.id.rb_individual).performClick()
        order.findViewById<EditText>(R.id.et_contact_name).setText("Орлов Денис")
        order.findViewById<EditText>(R.id.et_email).setText("orlov@example.com")
        order.findViewById<CheckBox>(R.id.cb_geo).isChecked = true
        order.findViewById<EditText>(R.id.et_description).setText("Объекты района")
        // nextStartedActivity removes one intent per call. Draining the queue means the null check
        // below sees only what the send click starts.
        while (shadowOf(order).nextStartedActivity != null) { } // the pickers the import screen opened
        order.findViewById<View>(R.id.btn_send_order).performClick()
        // The click shows the consent toast, and no activity is started.
        assertEquals("Необходимо согласие на обработку персональных данных", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(order).nextStartedActivity)
    }
}
