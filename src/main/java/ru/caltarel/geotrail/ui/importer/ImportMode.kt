/*
 * Declares two import modes, MERGE and REPLACE, without behaviour.
 */
package ru.caltarel.geotrail.ui.importer

enum class ImportMode {
    MERGE,   // Объединить
    REPLACE  // Заменить
}
