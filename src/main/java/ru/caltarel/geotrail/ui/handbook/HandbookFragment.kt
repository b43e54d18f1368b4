/*
 * Lists the handbook's tables as plain text rows, each showing a table's title and its record
 * count. The data is read from the cache only when the cache reports it is initialized. Otherwise
 * the list shows a single hint row.
 */
package ru.caltarel.geotrail.ui.handbook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.fragment.app.Fragment

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DataCacheManager

class HandbookFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_handbook, container, false)
        val listView = view.findViewById<ListView>(R.id.handbook_list_view)

        // Получаем данные из кэша
        val handbook = if (DataCacheManager.isInitialized()) DataCacheManager.handbook else null
        
        // Rows follow the entry order of the tables map, so a list position is the index of an
        // entry. The fallback row appears only when the handbook or its tables are null; an empty
        // map gives an empty list.
        val displayItems = handbook?.tables?.entries?.map { (_, table) -> 
            val title = table.title
            val count = table.recordCount
            "$title ($count зап.)" 
        } ?: listOf("Справочник не загружен. Проверьте assets/handbook.json")

        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, displayItems)
        listView.adapter = adapter

        listView.setOnItemClickListener { adapterView, _, position, _ ->
            handbook?.tables?.entries?.elementAtOrNull(position)?.let { entry ->
                val key = entry.key
                val table = entry.value
            }
        }

        return view
    }
}
