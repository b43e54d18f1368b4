/*
 * Broadcasts an intent, limited to this app, announcing a database import and tagged with the
 * DatabaseType enum name.
 */
package ru.caltarel.geotrail.ui.importer

import android.content.Context
import android.content.Intent

/**
 * Sends broadcast when database is imported.
 */
object DatabaseImportNotifier {
    const val ACTION_DATABASE_IMPORTED = "ru.caltarel.geotrail.DATABASE_IMPORTED"
    const val EXTRA_TYPE = "db_type"

    fun send(context: Context, type: DatabaseType) {
        val intent = Intent(ACTION_DATABASE_IMPORTED).apply {
            // Only the enum name is sent, so renaming a DatabaseType constant changes the value
            // that receivers read.
            putExtra(EXTRA_TYPE, type.name)
            setPackage(context.packageName)
        }
        context.sendBroadcast(intent)
    }
}
