package ru.caltarel.geotrail.ui.dialogs

import com.google.gson.reflect.TypeToken
import ru.caltarel.geotrail.ui.map.AttachedFile

/** GSON-TypeToken для списка вложений ([AttachedFile]) точки наблюдения. */
class AttachedFileListTypeToken : TypeToken<List<AttachedFile>>()
