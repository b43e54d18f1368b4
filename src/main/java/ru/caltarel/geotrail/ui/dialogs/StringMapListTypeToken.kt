package ru.caltarel.geotrail.ui.dialogs

import com.google.gson.reflect.TypeToken

/** GSON-TypeToken для списка объектов с произвольными строковыми полями. */
class StringMapListTypeToken : TypeToken<List<Map<String, String>>>()
