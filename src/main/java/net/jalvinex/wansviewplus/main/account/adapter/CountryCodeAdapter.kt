/*
 * Lists countries with their dialing codes in a RecyclerView and marks the selected entry in bold
 * with an icon. Selection state lives in each bean's `isSelected`; the adapter only reads it.
 * `setItems` swaps the whole list and redraws, and taps are reported through the optional
 * `listener`.
 */
package net.jalvinex.wansviewplus.main.account.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.support.core.bean.CountryCodesBean

class CountryCodeAdapter(private val context: Context) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Starts empty. `setItems` replaces the reference rather than copying the list.
     */
    private var items: List<CountryCodesBean> = ArrayList()

    var listener: OnItemClickListener? = null

    fun setItems(items: List<CountryCodesBean>) {
        this.items = items
        // Every row is rebound because the whole list may have changed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // Looks the bean up by the holder's current adapter position.
        val data = items[holder.adapterPosition]

        if (holder is CountryCodeViewHolder) {
            holder.countryView.text = data.countryName
            // Prefixes the code with a plus, so a code of 86 shows as "+86".
            holder.codeView.text = "+${data.code}"

            // `INVISIBLE` rather than `GONE` keeps the icon's space, so selected and unselected
            // rows stay aligned.
            holder.selectedIcon.visibility = if (data.isSelected) View.VISIBLE else View.INVISIBLE
            if (data.isSelected) {
                holder.countryView.typeface = Typeface.DEFAULT_BOLD
                holder.codeView.typeface = Typeface.DEFAULT_BOLD
            } else {
                holder.countryView.typeface = Typeface.DEFAULT
                holder.codeView.typeface = Typeface.DEFAULT
            }

            // With no listener set, a tap is ignored. Otherwise it passes the bound position and
            // bean.
            holder.itemView.setOnClickListener {
                listener?.onItemClick(position, data)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val itemView =  inflater.inflate(R.layout.item_country_code, parent, false)

        return CountryCodeViewHolder(itemView)
    }

    /**
     * Looks each child view up once per holder, so rebinding reuses the same references.
     */
    private inner class CountryCodeViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val selectedIcon: ImageView = itemView.findViewById(R.id.iv_selected)
        val countryView: TextView = itemView.findViewById(R.id.tv_country)
        val codeView: TextView = itemView.findViewById(R.id.tv_code)
    }

    /**
     * Receives the tapped row's position and its country bean.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, itemData: CountryCodesBean)
    }
}
