/*
 * Shows each label as a plain text row, with an optional icon on its left taken from the same
 * index of the icons array.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class IconLabelAdapter(
    context: Context,
    labels: List<String>,
    private val icons: IntArray
) : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent) as TextView
        // A missing slot or id 0 means no icon. The else branch clears any drawable left over on a
        // recycled row.
        val iconRes = icons.getOrNull(position) ?: 0
        if (iconRes != 0) {
            view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0)
            view.compoundDrawablePadding = 24
        } else {
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        return view
    }
}
