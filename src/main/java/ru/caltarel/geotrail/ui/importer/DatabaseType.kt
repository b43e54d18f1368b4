/*
 * Lists the importable databases, pairing each JSON file name with the Russian title, description
 * and icon shown for it.
 */
package ru.caltarel.geotrail.ui.importer

import ru.caltarel.geotrail.R

/**
 * DatabaseImportNotifier sends each constant's name as its extra, so these names also act as
 * broadcast identifiers.
 */
enum class DatabaseType(
    val fileName: String,
    val displayName: String,
    val description: String,
    val iconRes: Int
) {
    HANDBOOK("handbook.json", "Справочники",
        "Типы точек, сотрудники, бригады и др.", R.drawable.ic_handbook),
    EQUIPMENT("equipment.json", "Оборудование",
        "Средства измерений с данными поверки", R.drawable.ic_wrench),
    GEO_OBJECTS("geo_objects.json", "Объекты и участки", "Иерархия объектов и их участков", R.drawable.ic_map),
    PRODUCTION_TASKS("production_tasks.json", "Производственные задания",
        "ПЗ с видами работ и плановыми объёмами", R.drawable.ic_production_task)
}
