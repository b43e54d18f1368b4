/*
 * Reads one of four local JSON databases, chosen by DatabaseType, and shows it as a chain of
 * AlertDialogs that goes from a list of items down to the details of one item. show finds the file
 * through DatabaseImportHelper and stops with a toast if the file is absent. Otherwise it hands
 * the file to a per-type reader, which parses the whole file with the shared Gson instance. Geo
 * objects drill down through inline click lambdas. The handbook, equipment and production-task
 * lists pass their items to DatabaseViewerClickListener with a numeric mode, and the public
 * @JvmStatic on…Selected methods open the next level for a tapped index.
 */
package ru.caltarel.geotrail.ui.importer

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.File

import ru.caltarel.geotrail.data.model.Equipment
import ru.caltarel.geotrail.data.model.GeoRoot
import ru.caltarel.geotrail.data.model.HandbookRoot
import ru.caltarel.geotrail.data.model.HandbookTable
import ru.caltarel.geotrail.data.model.ProductionTask

import unnamed.DatabaseViewerClickListener

/**
 * Многоуровневый просмотр локальной базы геотрасс.
 *
 * Уровень 1 — список объектов (или таблиц для справочника).
 * Уровень 2 — список участков выбранного объекта (или записей таблицы).
 * Уровень 3 — детали выбранного участка или записи.
 *
 * Все данные читаются целиком из JSON-файла через Gson.
 */
object DatabaseViewerDialog {

    /**
     * Pretty printing only affects serialization, and every use here is fromJson.
     */
    private val gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Errors raised while parsing or building the first dialog become a long toast, so the caller
     * never sees an exception.
     */
    fun show(context: Context, type: DatabaseType) {
        val file = DatabaseImportHelper.getFileFor(type)

        // A missing file is reported as not yet created rather than as a read error, and nothing
        // is parsed.
        if (!file.exists()) {
            Toast.makeText(
                context,
                "Файл «${type.fileName}» ещё не создан",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The catch only covers work done synchronously here; exceptions inside click callbacks
        // happen later, outside this try.
        try {
            when (type) {
                DatabaseType.HANDBOOK         -> showHandbook(context, file)
                DatabaseType.EQUIPMENT        -> showEquipment(context, file)
                DatabaseType.GEO_OBJECTS      -> showGeoObjects(context, file)
                DatabaseType.PRODUCTION_TASKS -> showProductionTasks(context, file)
            }
        } catch (e: Exception) {
            Toast.makeText(context, "Ошибка чтения: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /* ─── Объекты и участки (многоуровневый) ─── */

    private fun showGeoObjects(context: Context, file: File) {
        // Gson returns null for an empty file, hence the safe call on root.
        val root = gson.fromJson(file.readText(), GeoRoot::class.java)
        val objects = root?.objects

        // After this check, objects is smart-cast to a non-null, non-empty list.
        if (objects.isNullOrEmpty()) {
            showInfo(context, "Объекты", "Список пуст")
            return
        }

        // ── Уровень 1: список объектов ──
        val mainItems = objects.map { obj ->
            val name = obj.name.ifBlank { "(без названия)" }
            "$name  ·  участков: ${obj.sectors.size}"
        }.toTypedArray()

        // The click lambda indexes the same objects list that mainItems was mapped from, so
        // position i always matches label i.
        AlertDialog.Builder(context)
            .setTitle("Объекты (${objects.size})")
            .setItems(mainItems) { _, index ->
                val obj = objects[index]
                // ── Уровень 2: участки выбранного объекта ──
                if (obj.sectors.isEmpty()) {
                    // The title uses the raw name, so a blank name gives a blank title here,
                    // unlike the placeholder in the list.
                    showInfo(context, obj.name, "У объекта нет участков")
                    return@setItems
                }
                // As at level 1, sectorIndex maps back into obj.sectors because the labels keep
                // its order.
                val sectorItems = obj.sectors.map { sector ->
                    sector.name.ifBlank { "(без названия)" }
                }.toTypedArray()
                AlertDialog.Builder(context)
                    .setTitle("${obj.name} — участки (${obj.sectors.size})")
                    .setItems(sectorItems) { _, sectorIndex ->
                        // ── Уровень 3: детали участка ──
                        val sector = obj.sectors[sectorIndex]
                        // Details show the raw name and id, without the list's placeholder.
                        showInfo(
                            context,
                            "Участок",
                            "Название: ${sector.name}\nID: ${sector.id}"
                        )
                    }
                    .setNegativeButton("Назад", null)
                    .show()
            }
            .setNegativeButton("Закрыть", null)
            .show()
    }

    /* ─── Справочники (многоуровневый) ─── */

    private fun showHandbook(context: Context, file: File) {
        val root = gson.fromJson(file.readText(), HandbookRoot::class.java)
        // tables is keyed by string, but only each table's title and record count are shown.
        val tables = root?.tables

        if (tables.isNullOrEmpty()) {
            showInfo(context, "Справочники", "Файл не содержит таблиц")
            return
        }

        // ── Уровень 1: список таблиц ──
        val entries = tables.entries.toList()
        // Labels come from the entries list, so label i and entries[i] are the same table; a null
        // data list counts as 0 records.
        val mainItems = entries.map { (_, table) ->
            "${table.title}  (${table.data?.size ?: 0} зап.)"
        }.toTypedArray()

        // List clicks go to DatabaseViewerClickListener, which gets the entries, the context and
        // mode 0.
        AlertDialog.Builder(context)
            .setTitle("Справочники (${entries.size} таблиц)")
            .setItems(mainItems, DatabaseViewerClickListener(entries, context, 0))
            .setNegativeButton("Закрыть", null)
            .show()
    }

    @JvmStatic
    fun onHandbookSelected(context: Context, entries: List<Map.Entry<String, HandbookTable>>, dialog: DialogInterface, index: Int) {
        // Only the table is used; the map key is dropped.
        val table = entries[index].value
        // ── Уровень 2: записи выбранной таблицы ──
        showHandbookTable(context, table)
    }

    private fun showHandbookTable(context: Context, table: HandbookTable) {
        // A null data list is treated like an empty table.
        val records = table.data ?: emptyList()

        if (records.isEmpty()) {
            showInfo(context, table.title, "Таблица пуста")
            return
        }

        // Label precedence: NAME_FULL, then NAME_FULL_PNOT, NAME, NAME_SHORT. A key with a null
        // value falls through to the next one. If none of the four has a value, the first three
        // non-null values are joined, e.g. {CODE="A1", KIND="x"} gives "A1 x".
        val items = records.map { record ->
            val label = record["NAME_FULL"]?.toString()
                ?: record["NAME_FULL_PNOT"]?.toString()
                ?: record["NAME"]?.toString()
                ?: record["NAME_SHORT"]?.toString()
                ?: record.values.filterNotNull().take(3).joinToString(" ")
            // A label that was found but is blank, such as NAME_FULL = "", is not replaced by a
            // later key; it becomes the placeholder.
            label.ifBlank { "(без названия)" }
        }.toTypedArray()

        // Record taps go to the listener with mode 3.
        AlertDialog.Builder(context)
            .setTitle("${table.title}  (${records.size})")
            .setItems(items, DatabaseViewerClickListener(records, context, 3))
            .setNegativeButton("Назад", null)
            .show()
    }

    @JvmStatic
    fun onHandbookRecordSelected(context: Context, records: List<Map<String, Any?>>, dialog: DialogInterface, index: Int) {
        // ── Уровень 3: детали записи ──
        val record = records[index]
        // Fields follow the map's iteration order, and null values print as "—", e.g. "NAME: —".
        val text = record.entries
            .joinToString("\n") { (key, value) -> "$key: ${value ?: "—"}" }
        showInfo(context, "Запись", text)
    }

    /* ─── Производственные задания (многоуровневый) ─── */

    private fun showProductionTasks(context: Context, file: File) {
        // The TypeToken keeps the generic element type, so Gson builds ProductionTask objects
        // instead of maps.
        val type = object : TypeToken<List<ProductionTask>>() {}.type
        val list = gson.fromJson<List<ProductionTask>>(file.readText(), type)

        // Covers both an empty array and Gson's null for an empty file.
        if (list.isNullOrEmpty()) {
            showInfo(context, "Производственные задания", "Список пуст")
            return
        }

        // ── Уровень 1: список ПЗ ──
        val mainItems = list.map { task ->
            val brigade = task.brigade?.takeIf { it.isNotBlank() }?.let { " · $it" } ?: ""
            // A null or blank brigade adds nothing, e.g. "PZ-1  ·  работ: 2"; with brigade "B3"
            // the label ends in " · B3".
            val name = task.name.ifBlank { "(без названия)" }
            "$name  ·  работ: ${task.tasks.size}$brigade"
        }.toTypedArray()

        // Task taps go to the listener with mode 2.
        AlertDialog.Builder(context)
            .setTitle("Производственные задания (${list.size})")
            .setItems(mainItems, DatabaseViewerClickListener(list, context, 2))
            .setNegativeButton("Закрыть", null)
            .show()
    }

    @JvmStatic
    fun onProductionTaskSelected(context: Context, list: List<ProductionTask>, dialog: DialogInterface, index: Int) {
        // This branch has no third level: the second level is a message dialog, not a list.
        val task = list[index]
        // ── Уровень 2: краткая информация о ПЗ ──
        val infoLines = buildString {
            // Optional fields appear only when non-blank, always in this fixed order, and each
            // line ends with a newline.
            appendLine("ПЗ: ${task.name.ifBlank { "(без названия)" }}")
            if (!task.objectName.isNullOrBlank()) appendLine("Объект: ${task.objectName}")
            if (!task.sector.isNullOrBlank()) appendLine("Участок: ${task.sector}")
            if (!task.brigade.isNullOrBlank()) appendLine("Бригада: ${task.brigade}")
            if (!task.description.isNullOrBlank()) appendLine("Описание: ${task.description}")
        }

        // infoLines already ends with a newline, so the extra "\n" leaves a blank line before the
        // notice.
        if (task.tasks.isEmpty()) {
            showInfo(context, "ПЗ: ${task.name}", "$infoLines\nВиды работ отсутствуют")
            return
        }

        // For two work items this adds the numbered lines "1." and "2.", each followed by its plan
        // quantity and unit, plus a note line only when the note is not blank; trim removes the
        // final newline.
        val taskItems = buildString {
            append(infoLines)
            // Leaves a blank line between the header fields and the work list.
            appendLine()
            appendLine("Виды работ (${task.tasks.size}):")
            task.tasks.forEachIndexed { i, item ->
                val name = item.name.ifBlank { "(без названия)" }
                appendLine("  ${i + 1}. $name")
                appendLine("     План: ${item.planQuantity} ${item.unit}")
                if (!item.note.isNullOrBlank()) appendLine("     Прим.: ${item.note}")
            }
        }.trim()

        // The title uses the raw name, without the placeholder used in the message.
        AlertDialog.Builder(context)
            .setTitle("ПЗ: ${task.name}")
            .setMessage(taskItems)
            .setPositiveButton("OK", null)
            .show()
    }

    /* ─── Вспомогательный диалог ─── */

    private fun showInfo(context: Context, title: String, message: String) {
        // Terminal dialog shared by all branches, with a single OK button that closes it.
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    /* ─── Оборудование (многоуровневый) ─── */

    private fun showEquipment(context: Context, file: File) {
        // Same TypeToken approach as for production tasks, here for a List<Equipment>.
        val type = object : TypeToken<List<Equipment>>() {}.type
        val list = gson.fromJson<List<Equipment>>(file.readText(), type)

        if (list.isNullOrEmpty()) {
            showInfo(context, "Оборудование", "Список пуст")
            return
        }

        // ── Уровень 1: список оборудования ──
        val items = list.map { eq ->
            val label = "${eq.brand} ${eq.model}".trim().ifBlank { "(без названия)" }
            "$label  ·  инв. ${eq.inventoryNumber}"
        }.toTypedArray()

        // Example labels: brand "" and model "X5" trim to "X5", and both blank give the
        // placeholder; the inventory number is shown as is. Taps go to the listener with mode 1.
        AlertDialog.Builder(context)
            .setTitle("Оборудование (${list.size})")
            .setItems(items, DatabaseViewerClickListener(list, context, 1))
            .setNegativeButton("Закрыть", null)
            .show()
    }

    @JvmStatic
    fun onEquipmentSelected(context: Context, list: List<Equipment>, dialog: DialogInterface, index: Int) {
        // ── Уровень 2: детали оборудования ──
        val eq = list[index]
        // Each fixed field prints "—" when blank, the comment line is left out when blank, and
        // trim drops the last newline.
        val detail = buildString {
            appendLine("Бренд: ${eq.brand.ifBlank { "—" }}")
            appendLine("Модель: ${eq.model.ifBlank { "—" }}")
            appendLine("Инв. №: ${eq.inventoryNumber.ifBlank { "—" }}")
            appendLine("Дата поверки: ${eq.verificationDate.ifBlank { "—" }}")
            appendLine("Действительно до: ${eq.verificationExpiry.ifBlank { "—" }}")
            appendLine("№ свидетельства: ${eq.certificateNumber.ifBlank { "—" }}")
            if (eq.comment.isNotBlank()) appendLine("Комментарий: ${eq.comment}")
        }.trim()
        showInfo(context, "Оборудование", detail)
    }
}
