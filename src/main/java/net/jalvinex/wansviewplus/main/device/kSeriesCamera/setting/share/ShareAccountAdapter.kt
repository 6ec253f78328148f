/*
 * Lists the accounts a device may be shared with, one labelled row per ShareDeviceBean, and passes
 * a tapped row's bean to an optional listener. The list starts as the constructor value and is
 * swapped whole through updateData, which redraws every row.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean

class ShareAccountAdapter(private val context: Context, data: List<ShareDeviceBean>?) :
    RecyclerView.Adapter<ShareAccountAdapter.AccountHolder>() {
    var data: List<ShareDeviceBean>? = data
        private set

    var listener: OnItemClickListener? = null

    /**
     * Replaces the whole list rather than merging, and notifyDataSetChanged makes the RecyclerView
     * rebind every visible row.
     */
    fun updateData(data: List<ShareDeviceBean>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_share_account, parent, false)
        return AccountHolder(view)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: AccountHolder, position: Int) {
        // The label is a localized prefix chosen by receiverType, then ':' and the name; e.g. type
        // "phone" with name "123" gives the login_phone string followed by ":123", and an unknown
        // type shows the bare name.
        holder.userName.text = when (data!![position].receiverType) {
            "phone" -> context.getString(R.string.login_phone) + ":" + data!![position].receiverName
            "email" -> context.getString(R.string.login_email) + ":" + data!![position].receiverName
            "ally" -> {
                // For "ally" receivers, a name containing an uppercase A is labelled as an Apple
                // ID and any other name as a Google ID.
                if (data!![position].receiverName.contains("A"))
                    context.getString(R.string.set_share_apple_id) + ":" + data!![position].receiverName
                else
                    context.getString(R.string.set_share_google_id) + ":" + data!![position].receiverName
            }
            else -> data!![position].receiverName
        }
        // The listener is read at click time, so one assigned after binding still gets clicks, and
        // a null listener makes taps do nothing.
        holder.item.setOnClickListener {
            listener?.onItemClick(data!![position])
        }
    }

    interface OnItemClickListener {
        fun onItemClick(bean: ShareDeviceBean)
    }

    class AccountHolder(val item: View) : RecyclerView.ViewHolder(item) {
        val userName: TextView = item.findViewById(R.id.tv_user_name)
    }
}
