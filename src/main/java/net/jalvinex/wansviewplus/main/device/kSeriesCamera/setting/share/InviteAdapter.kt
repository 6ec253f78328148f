/*
 * RecyclerView adapter for invitation rows: each holder inflates the item_invite_device layout and
 * looks up its title TextView, while the row count comes from an optional list of InvitesBean.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.support.core.bean.device.InvitesBean

class InviteAdapter : RecyclerView.Adapter<InviteAdapter.InviteHolder>() {
    private var items: List<InvitesBean>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InviteHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_invite_device, parent, false)
        return InviteHolder(v)
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: InviteHolder, position: Int) {

    }

    class InviteHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.findViewById(R.id.tv_item_title)
    }
}
