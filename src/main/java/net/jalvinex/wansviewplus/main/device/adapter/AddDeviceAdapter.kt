/*
 * Shows a list of device types to add, choosing a card layout per item and reporting taps through
 * listener. getItemViewType maps each item's bindType and the build flavor to a view-type code.
 * onCreateViewHolder turns that code into a card, and onBindViewHolder binds the model and routes
 * the card's action to onDeviceSelected.
 */
package net.jalvinex.wansviewplus.main.device.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import net.jalvinex.base.customview.ActionListener
import net.jalvinex.base.recycleview.BaseViewHolder
import net.jalvinex.base.viewmodel.BaseCustomViewModel
import net.jalvinex.wansviewplus.AddDeviceViewModel
import net.jalvinex.wansviewplus.main.device.widget.AddDeviceAjViewSmall
import net.jalvinex.wansviewplus.main.device.widget.AddDeviceViewBig
import net.jalvinex.wansviewplus.main.device.widget.AddDeviceViewSmall
import net.jalvinex.wansviewplus.support.core.api.ApiConfig

class AddDeviceAdapter : RecyclerView.Adapter<BaseViewHolder>() {
    companion object {
        private const val BIG = 2
        private const val SMALL = 1
        private const val BIG_AJ = 3
    }
    interface OnDeviceSelectListener {
        fun onDeviceSelected(device: AddDeviceViewModel)
    }
    var listener: OnDeviceSelectListener? = null
    /**
     * Only reassigning the list refreshes the RecyclerView; adding to or removing from the same
     * ArrayList in place does not call notifyDataSetChanged.
     */
    var devices: ArrayList<AddDeviceViewModel>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        devices?.apply {
            holder.bind(get(holder.adapterPosition))
            // A new listener is attached on every bind and reads the adapter's listener only when
            // the card fires, so a listener set after binding still gets taps. The action name is
            // ignored, so any action selects the device.
            val onAction = object : ActionListener {
                override fun onAction(action: String, view: View, viewModel: BaseCustomViewModel) {
                    listener?.onDeviceSelected(viewModel as AddDeviceViewModel)
                }
            }
            holder.customView().setActionListener(onAction)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            SMALL -> {
                BaseViewHolder(AddDeviceViewSmall(parent.context))
            }
            BIG -> {
                BaseViewHolder(AddDeviceViewBig(parent.context))
            }
            BIG_AJ -> {
                BaseViewHolder(AddDeviceAjViewSmall(parent.context))
            }
            else -> {
                BaseViewHolder(AddDeviceViewBig(parent.context))
            }
        }
    }

    override fun getItemCount() = devices?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        val list = devices ?: return -1
        // Jalvinex flavors use the big view for every bindType.
        if (ApiConfig.isVendorBetaFlavor() || ApiConfig.isVendorBetaCnFlavor()){
            return BIG
        }
        // For example, bindType 22 gives SMALL and an AddDeviceViewSmall. bindType 3 gives SMALL
        // only when isHugologFlavor() is true, else BIG. bindType 30 gives -1 and so the big card.
        return when (list[position].bindType) {
            6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18 -> {
                SMALL
            }
            42, 51, 61,
            1, 2, 3, 4, 5, 19, 20 -> {
                if (ApiConfig.isHugologFlavor()){
                    SMALL
                } else {
                    BIG
                }
            }
            22, 23 -> SMALL
            else -> -1
        }
    }
}
