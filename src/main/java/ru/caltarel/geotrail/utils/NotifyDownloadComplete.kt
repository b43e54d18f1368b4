/*
 * Passes the pack, which may be null, directly to onComplete on the caller's thread.
 */
package ru.caltarel.geotrail.utils

internal fun notifyDownloadComplete(
    onComplete: (OfflineTileManager.OfflinePack?) -> Unit,
    pack: OfflineTileManager.OfflinePack?
) {
    onComplete(pack)
}
