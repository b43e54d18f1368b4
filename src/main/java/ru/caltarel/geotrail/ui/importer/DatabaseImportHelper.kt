package ru.caltarel.geotrail.ui.importer

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.File
import ru.caltarel.geotrail.data.model.Equipment
import ru.caltarel.geotrail.data.model.GeoRoot
import ru.caltarel.geotrail.data.model.HandbookMetadata
import ru.caltarel.geotrail.data.model.HandbookRoot
import ru.caltarel.geotrail.data.model.HandbookTable
import ru.caltarel.geotrail.data.model.ProductionTask
import unnamed.ErrorLogger

/**
 * Импорт JSON-файлов баз данных в каталог GEOTRAIL/BD с заменой или слиянием
 * с уже существующими файлами.
 */
object DatabaseImportHelper {

    private const val TAG = "DatabaseImportHelper"

    /**
     * Every write rewrites the whole file as indented JSON.
     */
    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Универсальный импорт любого вида БД из файла, путь до которого уже известен.
     */
    fun importFile(
        context: Context,
        type: DatabaseType,
        file: File,
        mode: ImportMode,
    ): ImportResult {
        // Read errors, and write errors from the replace paths, propagate out of the import
        // functions. They are logged and returned as a result with the exception message instead
        // of being thrown.
        return try {
            val json = file.readText()
            when (type) {
                DatabaseType.HANDBOOK -> importHandbook(json, mode)
                DatabaseType.EQUIPMENT -> importEquipment(json, mode)
                DatabaseType.GEO_OBJECTS -> importGeoObjects(json, mode)
                DatabaseType.PRODUCTION_TASKS -> importProductionTasks(json, mode)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Import from file failed for $type", e)
            ImportResult(
                type,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Ошибка импорта: " + e.message
            )
        }
    }

    // Поле-ключ таблицы: сначала известные имена, затем поле, похожее на code/id/key, иначе первое поле.
    private fun findKeyField(table: HandbookTable): String? {
        val fields = table.fields
        // Exact-case names are tried in this order before the case-insensitive pass. With fields
        // ["Name", "Id"], no exact name matches, so the second loop picks "Id". With fields
        // ["name", "value"], the fallback keys on "name". Empty fields give null.
        val candidates = listOf("CODE", "code", "ID", "id", "Код", "Ид", "KEY", "key")
        for (candidate in candidates) {
            if (fields.contains(candidate)) return candidate
        }
        for (field in fields) {
            for (kw in listOf("code", "id", "key")) {
                if (field.equals(kw, ignoreCase = true)) return field
            }
        }
        return fields.firstOrNull()
    }

    private fun importEquipment(json: String, mode: ImportMode): ImportResult {
        val incoming: List<Equipment> = try {
            val type = object : TypeToken<List<Equipment>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            return ImportResult(
                DatabaseType.EQUIPMENT,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Неверный формат equipment.json: " + e.message
            )
        }
        // An empty array, or JSON null, leaves the stored file untouched.
        if (incoming.isEmpty()) {
            return ImportResult(
                DatabaseType.EQUIPMENT,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Файл не содержит оборудования"
            )
        }
        val file = getFileFor(DatabaseType.EQUIPMENT)
        // A missing file is written directly even in merge mode. There is nothing to merge with,
        // so every item counts as added.
        if (mode == ImportMode.REPLACE || !file.exists()) {
            file.writeText(gson.toJson(incoming))
            return ImportResult(
                DatabaseType.EQUIPMENT,
                mode,
                incoming.size,
                0,
                0,
                0,
                incoming.size,
                listOf("Заменён весь список оборудования (${incoming.size} позиций)")
            )
        }
        return try {
            val type = object : TypeToken<List<Equipment>>() {}.type
            val existing: MutableList<Equipment> =
                gson.fromJson<List<Equipment>>(file.readText(), type)?.toMutableList()
                    ?: throw IllegalStateException("Пустой файл")
            var added = 0
            var updated = 0
            var skipped = 0
            val report = mutableListOf<String>()
            for (incomingItem in incoming) {
                // The inventory number is matched after trimming and lowercasing, so " INV-1 "
                // matches "inv-1". A blank number never matches by number. Matching then relies on
                // id, and a blank id matches nothing, so the item is appended.
                val key = incomingItem.inventoryNumber.trim().lowercase()
                // Each existing item is checked against both rules, and the first item satisfying
                // either one wins. The list grows while the loop runs, so repeated keys inside one
                // incoming file collapse into one entry, with the last one kept.
                val index = existing.indexOfFirst { item ->
                    if (key.isNotBlank() && item.inventoryNumber.trim()
                            .lowercase() == key
                    ) {
                        return@indexOfFirst true
                    }
                    item.id == incomingItem.id && incomingItem.id.isNotBlank()
                }
                if (index == -1) {
                    existing.add(incomingItem)
                    added++
                } else if (existing[index] == incomingItem) {
                    skipped++
                } else {
                    // The whole stored item is replaced. Unlike handbook records, there is no
                    // field-level merge.
                    existing[index] = incomingItem
                    updated++
                    report.add("Обновлено: ${incomingItem.brand} ${incomingItem.model} (инв. ${incomingItem.inventoryNumber})")
                }
            }
            file.writeText(gson.toJson(existing))
            // The summary is inserted at the front so it comes before the per-item lines.
            report.add(
                0,
                "Слияние завершено: +$added, обновлено $updated, пропущено дублей $skipped"
            )
            ImportResult(
                DatabaseType.EQUIPMENT,
                mode,
                added,
                updated,
                skipped,
                0,
                existing.size,
                report
            )
        } catch (e: Exception) {
            // Any failure while reading or parsing the stored file, or a null result from it,
            // lands here. The stored content is kept and the import is reported as failed.
            importFailure(DatabaseType.EQUIPMENT, mode, e)
        }
    }

    private fun importGeoObjects(json: String, mode: ImportMode): ImportResult {
        val incoming: GeoRoot = try {
            // Gson returns null for empty input. That case returns before any file is touched.
            gson.fromJson(json, GeoRoot::class.java) ?: return ImportResult(
                DatabaseType.GEO_OBJECTS,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Пустой файл"
            )
        } catch (e: Exception) {
            return ImportResult(
                DatabaseType.GEO_OBJECTS,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Неверный формат geo_objects.json: " + e.message
            )
        }
        val incomingObjects = incoming.objects
        // A null or empty object list leaves the stored file untouched.
        if (incomingObjects.isNullOrEmpty()) {
            return ImportResult(
                DatabaseType.GEO_OBJECTS,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Файл не содержит объектов"
            )
        }
        val file = getFileFor(DatabaseType.GEO_OBJECTS)
        if (mode == ImportMode.REPLACE || !file.exists()) {
            file.writeText(gson.toJson(incoming))
            // Sectors are counted only for the report text; the counts carry objects.
            val sectors = incomingObjects.sumOf { it.sectors.size }
            return ImportResult(
                DatabaseType.GEO_OBJECTS,
                mode,
                incomingObjects.size,
                0,
                0,
                0,
                incomingObjects.size,
                listOf("Заменены все объекты (${incomingObjects.size} объектов, $sectors участков)")
            )
        }
        return try {
            val existingRoot: GeoRoot = gson.fromJson(file.readText(), GeoRoot::class.java)
                ?: throw IllegalStateException("Пустой файл")
            val existingObjects = existingRoot.objects.toMutableList()
            var addedObjects = 0
            var objUpdated = 0
            var skipped = 0
            val report = mutableListOf<String>()
            for (obj in incomingObjects) {
                // An object matches on a non-blank equal id or on a case-insensitive name. Each
                // incoming object is merged into the first existing object that matches.
                val index = existingObjects.indexOfFirst { item ->
                    (item.id.isNotBlank() && item.id == obj.id) ||
                            item.name.equals(obj.name, ignoreCase = true)
                }
                if (index == -1) {
                    existingObjects.add(obj)
                    addedObjects++
                    report.add("Объект «${obj.name}» добавлен (${obj.sectors.size} участков)")
                    continue
                }

                val target = existingObjects[index]
                val mergedSectors = target.sectors.toMutableList()
                var addedSectors = 0
                for (sector in obj.sectors) {
                    // Sectors are only ever added. An existing sector with the same id or name
                    // keeps its own content, and no sector is removed.
                    val exists = mergedSectors.any { existingSector ->
                        (existingSector.id.isNotBlank() && existingSector.id == sector.id) ||
                                existingSector.name.equals(sector.name, ignoreCase = true)
                    }
                    if (!exists) {
                        mergedSectors.add(sector)
                        addedSectors++
                    }
                }
                // An object counts as skipped only when no sector was added and the names are
                // equal case-sensitively. A match that differs only in case, such as "Site A" and
                // "site a", is counted as updated and takes the incoming name.
                if (addedSectors <= 0 && target.name == obj.name) {
                    skipped++
                } else {
                    existingObjects[index] = target.copy(
                        name = obj.name.ifBlank { target.name },
                        sectors = mergedSectors
                    )
                    objUpdated++
                    if (addedSectors > 0) {
                        report.add("«${obj.name}»: +$addedSectors участков")
                    }
                }
            }
            val merged = existingRoot.copy(
                version = existingRoot.version.ifBlank { incoming.version },
                objects = existingObjects
            )
            file.writeText(gson.toJson(merged))
            report.add(
                0,
                "Слияние завершено: объектов +$addedObjects, обновлено $objUpdated, пропущено $skipped"
            )
            ImportResult(
                DatabaseType.GEO_OBJECTS,
                mode,
                addedObjects,
                objUpdated,
                skipped,
                0,
                existingObjects.size,
                report
            )
        } catch (e: Exception) {
            // As with equipment, a failed merge keeps the stored file and is reported as failed.
            importFailure(DatabaseType.GEO_OBJECTS, mode, e)
        }
    }

    private fun importHandbook(json: String, mode: ImportMode): ImportResult {
        val incoming: HandbookRoot = try {
            gson.fromJson(json, HandbookRoot::class.java) ?: return ImportResult(
                DatabaseType.HANDBOOK,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Пустой файл"
            )
        } catch (e: Exception) {
            return ImportResult(
                DatabaseType.HANDBOOK,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Неверный формат handbook.json: " + e.message
            )
        }
        val incomingTables = incoming.tables
        if (incomingTables.isNullOrEmpty()) {
            return ImportResult(
                DatabaseType.HANDBOOK,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Файл не содержит справочников"
            )
        }
        val file = getFileFor(DatabaseType.HANDBOOK)
        if (mode == ImportMode.REPLACE || !file.exists()) {
            file.writeText(gson.toJson(incoming))
            var total = 0
            for (t in incomingTables.values) {
                // A table with null data counts as zero records.
                total += t.data?.size ?: 0
            }
            return ImportResult(
                DatabaseType.HANDBOOK,
                mode,
                total,
                0,
                0,
                0,
                total,
                listOf("Заменены все справочники: ${incomingTables.size} таблиц, $total записей")
            )
        }
        return try {
            mergeHandbook(incoming, file, mode)
        } catch (e: Exception) {
            // Failures inside mergeHandbook, including a stored file that parses to null, end up
            // here. The stored handbook is kept and the import is reported as failed.
            importFailure(DatabaseType.HANDBOOK, mode, e)
        }
    }

    /**
     * Merges incoming handbook tables into the stored file and rewrites it. It throws on an
     * unreadable or null stored file, and the caller handles that.
     */
    private fun mergeHandbook(
        incoming: HandbookRoot,
        file: File,
        mode: ImportMode,
    ): ImportResult {
        val existing: HandbookRoot = gson.fromJson(file.readText(), HandbookRoot::class.java)
            ?: throw IllegalStateException("Пустой существующий файл")
        var added = 0
        var updated = 0
        var skipped = 0
        val report = mutableListOf<String>()
        // Tables present only in the stored file are carried over unchanged.
        val mergedTables = existing.tables.toMutableMap()
        for ((tableId, incomingTable) in incoming.tables) {
            val existingTable = mergedTables[tableId]
            if (existingTable == null) {
                // A new table is inserted as it is, and all of its records count as added.
                mergedTables[tableId] = incomingTable
                val count = incomingTable.data?.size ?: 0
                added += count
                report.add("Таблица «${incomingTable.title}» добавлена ($count записей)")
                continue
            }
            // The existing table's key field is preferred, so matching uses the same field the
            // stored data was keyed on. The incoming table's key field is used only when the
            // existing table has no fields.
            val keyField = findKeyField(existingTable) ?: findKeyField(incomingTable)
            val workingData = existingTable.data?.toMutableList() ?: mutableListOf()
            // Field order is kept: stored fields come first, then incoming fields not already
            // present.
            val mergedFields = (existingTable.fields + incomingTable.fields).distinct()
            val tableIncoming = incomingTable.data ?: emptyList()
            var tableAdded = 0
            var tableUpdated = 0
            var tableSkipped = 0
            for (record in tableIncoming) {
                // A record with no usable key (no key field, or a null or blank key value) gets -1
                // here. It is then compared by full content: an identical record is skipped as a
                // duplicate, otherwise it is appended.
                val index = findRecordIndex(workingData, keyField, record)
                if (index == -1) {
                    if (workingData.any { recordsEqual(it, record) }) {
                        tableSkipped++
                    } else {
                        workingData.add(record)
                        tableAdded++
                    }
                    continue
                }

                val existingRecord = workingData[index]
                // Any difference in content counts as an update, even one that only comes from
                // blank incoming values. In that case the merged record can come out equal to the
                // stored one and still be counted.
                if (!recordsEqual(existingRecord, record)) {
                    // The record is updated field by field: a copy of the stored record is
                    // overwritten only by incoming values that are non-null and not blank, so an
                    // empty incoming value never erases stored data. Example: stored {code:"A1",
                    // name:"Pump", note:"x"} and incoming {code:"a1", name:"Pump 2", note:""} give
                    // {code:"a1", name:"Pump 2", note:"x"}.
                    val updatedRecord = LinkedHashMap(existingRecord)
                    for ((k, v) in record) {
                        if (v != null && v.toString().isNotBlank()) {
                            updatedRecord[k] = v
                        }
                    }
                    workingData[index] = updatedRecord
                    tableUpdated++
                } else {
                    tableSkipped++
                }
            }
            // The table count is recomputed from the merged data size rather than taken from
            // either source.
            mergedTables[tableId] = existingTable.copy(
                recordCount = workingData.size,
                fields = mergedFields,
                data = workingData
            )
            added += tableAdded
            updated += tableUpdated
            skipped += tableSkipped
            // A table gets a report line only when something was added or updated. Tables with
            // skips alone stay silent.
            if (tableAdded + tableUpdated > 0) {
                val skippedNote = if (tableSkipped > 0) ", пропущено дублей $tableSkipped" else ""
                report.add(
                    "«${incomingTable.title}»: +$tableAdded, обновлено $tableUpdated$skippedNote"
                )
            }
        }
        val mergedMetadata = HandbookMetadata(
            version = existing.metadata?.version?.let {
                if (it.isBlank()) incoming.metadata?.version ?: "" else it
            } ?: "1.0",
            exportDate = existing.metadata?.exportDate ?: "",
            description = existing.metadata?.description ?: "",
            totalTables = mergedTables.size,
            totalRecords = mergedTables.values.sumOf { it.data?.size ?: 0 }
        )
        val mergedRoot = HandbookRoot(mergedMetadata, mergedTables)
        file.writeText(gson.toJson(mergedRoot))
        report.add(0, "Слияние завершено: +$added, обновлено $updated, пропущено дублей $skipped")
        return ImportResult(
            DatabaseType.HANDBOOK,
            mode,
            added,
            updated,
            skipped,
            0,
            mergedRoot.tables.values.sumOf { it.data?.size ?: 0 },
            report
        )
    }

    // Normalize helper
    private fun normalizedKey(value: Any?): String? {
        // Null stays null, so a record without the key field yields no index.
        return value?.toString()?.trim()?.lowercase()
    }

    private fun findRecordIndex(
        records: List<Map<String, Any?>>,
        keyField: String?,
        record: Map<String, Any?>,
    ): Int {
        if (keyField == null) return -1
        val key = normalizedKey(record[keyField]) ?: return -1
        if (key.isBlank()) return -1
        // Keys are compared after trimming and lowercasing. Only the first matching record is
        // returned; later records with the same key are never reached.
        return records.indexOfFirst { normalizedKey(it[keyField]) == key }
    }

    private fun recordsEqual(a: Map<String, Any?>, b: Map<String, Any?>): Boolean {
        // Values are compared as trimmed strings, and a missing key equals a blank value. So
        // {a:"x"} and {a:"x ", b:""} are equal.
        for (k in (a.keys union b.keys)) {
            val av = (a[k]?.toString() ?: "").trim()
            val bv = (b[k]?.toString() ?: "").trim()
            if (av != bv) return false
        }
        return true
    }

    private fun importProductionTasks(json: String, mode: ImportMode): ImportResult {
        val incoming: List<ProductionTask> = try {
            val type = object : TypeToken<List<ProductionTask>>() {}.type
            gson.fromJson(json, type) ?: emptyList()
        } catch (e: Exception) {
            return ImportResult(
                DatabaseType.PRODUCTION_TASKS,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Неверный формат production_tasks.json: " + e.message
            )
        }
        if (incoming.isEmpty()) {
            return ImportResult(
                DatabaseType.PRODUCTION_TASKS,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Файл не содержит заданий"
            )
        }
        val file = getFileFor(DatabaseType.PRODUCTION_TASKS)
        if (mode == ImportMode.REPLACE || !file.exists()) {
            file.writeText(gson.toJson(incoming))
            return ImportResult(
                DatabaseType.PRODUCTION_TASKS,
                mode,
                incoming.size,
                0,
                0,
                0,
                incoming.size,
                listOf("Заменены все ПЗ (${incoming.size} заданий)")
            )
        }
        return try {
            val type = object : TypeToken<List<ProductionTask>>() {}.type
            val existing: MutableList<ProductionTask> =
                gson.fromJson<List<ProductionTask>>(file.readText(), type)?.toMutableList()
                    ?: throw IllegalStateException("Пустой файл")
            var added = 0
            var updated = 0
            var skipped = 0
            val report = mutableListOf<String>()
            for (incomingTask in incoming) {
                // Matching is by id only, against a list that grows during the loop. Incoming
                // tasks sharing an id therefore end up as a single entry, with the last one
                // winning.
                val index = existing.indexOfFirst { it.id == incomingTask.id }
                if (index == -1) {
                    existing.add(incomingTask)
                    added++
                    report.add("Добавлено: ${incomingTask.name}")
                } else if (existing[index] == incomingTask) {
                    skipped++
                } else {
                    existing[index] = incomingTask
                    updated++
                    report.add("Обновлено: ${incomingTask.name}")
                }
            }
            file.writeText(gson.toJson(existing))
            report.add(
                0,
                "Слияние завершено: +$added, обновлено $updated, пропущено дублей $skipped"
            )
            ImportResult(
                DatabaseType.PRODUCTION_TASKS,
                mode,
                added,
                updated,
                skipped,
                0,
                existing.size,
                report
            )
        } catch (e: Exception) {
            importFailure(DatabaseType.PRODUCTION_TASKS, mode, e)
        }
    }

    /**
     * Возвращает каталог GEOTRAIL/BD во внешнем хранилище, создавая его при отсутствии.
     */
    fun getBdDir(): File {
        // The path is under the shared external storage root. The result of mkdirs is not checked,
        // so a directory that cannot be created shows up later as a write failure.
        val root = File(Environment.getExternalStorageDirectory(), "GEOTRAIL")
        val bdDir = File(root, "BD")
        if (!bdDir.exists()) {
            bdDir.mkdirs()
        }
        return bdDir
    }

    fun getFileFor(type: DatabaseType): File = File(getBdDir(), type.fileName)

    /**
     * Описание текущего состояния файла (количество записей/объектов), либо "не найден".
     */
    fun getFileInfo(type: DatabaseType): String {
        val file = getFileFor(type)
        // A missing file is reported without being read or created.
        if (!file.exists()) return type.fileName + " · файл не найден"
        return try {
            val json = file.readText()
            when (type) {
                DatabaseType.HANDBOOK -> {
                    val r: HandbookRoot? = gson.fromJson(json, HandbookRoot::class.java)
                    val tables = r?.tables?.size ?: 0
                    val records = r?.tables?.values?.sumOf { it.data?.size ?: 0 } ?: 0
                    type.fileName + " · " + tables + " таблиц, " + records + " записей"
                }

                DatabaseType.EQUIPMENT -> {
                    val t = object : TypeToken<List<Equipment>>() {}.type
                    val list: List<Equipment>? = gson.fromJson(json, t)
                    type.fileName + " · " + (list?.size ?: 0) + " позиций"
                }

                DatabaseType.GEO_OBJECTS -> {
                    val r: GeoRoot? = gson.fromJson(json, GeoRoot::class.java)
                    val objects = r?.objects?.size ?: 0
                    // Null sector lists count as zero here.
                    val sectors = r?.objects?.sumOf { it.sectors?.size ?: 0 } ?: 0
                    type.fileName + " · " + objects + " объектов, " + sectors + " участков"
                }

                DatabaseType.PRODUCTION_TASKS -> {
                    val t = object : TypeToken<List<ProductionTask>>() {}.type
                    val list: List<ProductionTask>? = gson.fromJson(json, t)
                    type.fileName + " · " + (list?.size ?: 0) + " заданий"
                }
            }
        } catch (e: Exception) {
            ErrorLogger.combine(type.fileName, " · ошибка чтения")
        }
    }

    fun importFromUri(
        context: Context,
        type: DatabaseType,
        uri: Uri,
        mode: ImportMode,
    ): ImportResult {
        return try {
            // The stream is closed by use and read as UTF-8. A null stream from the content
            // resolver returns a failure result directly.
            val json: String = context.contentResolver.openInputStream(uri)?.use { input ->
                input.bufferedReader(Charsets.UTF_8).readText()
            } ?: return ImportResult(
                type,
                mode,
                0,
                0,
                0,
                0,
                0,
                null,
                "Не удалось прочитать файл"
            )
            when (type) {
                DatabaseType.HANDBOOK -> importHandbook(json, mode)
                DatabaseType.EQUIPMENT -> importEquipment(json, mode)
                DatabaseType.GEO_OBJECTS -> importGeoObjects(json, mode)
                DatabaseType.PRODUCTION_TASKS -> importProductionTasks(json, mode)
            }
        } catch (e: Exception) {
            // Any exception from reading or importing is logged and turned into a result rather
            // than rethrown.
            importFailure(type, mode, e)
        }
    }

    private fun importFailure(
        type: DatabaseType,
        mode: ImportMode,
        e: Exception,
    ): ImportResult {
        Log.e(TAG, "Import failed for $type", e)
        return ImportResult(
            type,
            mode,
            0,
            0,
            0,
            0,
            0,
            null,
            "Ошибка импорта: " + e.message
        )
    }
}
