/*
 * Displays a list of satellites as rows showing name, signal bar, rounded C/N0 value, a
 * used-in-fix mark and a coloured dot. submitList stores the list, getItemCount reads its size,
 * and onBindViewHolder hands the item at each position to ViewHolder.bind, which fills the row
 * inflated from item_satellite.
 */
package ru.caltarel.geotrail.ui.gnss

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.SatelliteInfo

class SatelliteSignalAdapter : RecyclerView.Adapter<SatelliteSignalAdapter.ViewHolder>() {

    private var satellites: List<SatelliteInfo> = emptyList()

    /**
     * The list is kept as given, not copied, and every row is rebound with no diffing.
     */
    fun submitList(newList: List<SatelliteInfo>) {
        satellites = newList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_satellite, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(satellites[position])
    }

    override fun getItemCount(): Int = satellites.size

    /**
     * Views are looked up once per holder, so rebinding a recycled row skips findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val colorIndicator: View = itemView.findViewById(R.id.color_indicator)
        private val tvName: TextView = itemView.findViewById(R.id.tv_satellite_name)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.progress_signal)
        private val tvSignal: TextView = itemView.findViewById(R.id.tv_signal_strength)
        private val tvUsed: TextView = itemView.findViewById(R.id.tv_used_in_fix)

        fun bind(sat: SatelliteInfo) {
            tvName.text = sat.getName()
            progressBar.progress = sat.getSignalPercent()
            // toInt truncates, so 38.7 shows as "38 dBHz".
            tvSignal.text = "${sat.cn0DbHz.toInt()} dBHz"
            tvUsed.text = if (sat.usedInFix) "✔" else " "

            val colorGrey = 0xFF888888.toInt()
            // Used satellites get the theme's colorSecondary and all others grey.
            val color = if (sat.usedInFix) {
                // Get theme-aware color
                val theme = itemView.context.theme
                val typedArray = theme.obtainStyledAttributes(
                    intArrayOf(com.google.android.material.R.attr.colorSecondary)
                )
                // Bright green is the fallback when the theme leaves colorSecondary unset.
                val colorGreen = typedArray.getColor(0, 0xFF00FF00.toInt())
                // The TypedArray is recycled before its colour value is returned.
                typedArray.recycle()
                colorGreen
            } else {
                colorGrey
            }

            tvUsed.setTextColor(color)

            // Set color indicator dot
            val drawable = colorIndicator.background as? GradientDrawable
            // If the background is not a GradientDrawable, the cast yields null and the dot keeps
            // its colour.
            drawable?.setColor(sat.getColor())
        }
    }
}
