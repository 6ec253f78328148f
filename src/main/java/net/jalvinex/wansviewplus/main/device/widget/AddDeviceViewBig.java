/*
 * Gives BaseCustomView the big card layout, its generated binding built on the inflated root, and
 * the step that sets each AddDeviceViewModel on that binding. getLayoutId and createBinding must
 * change together, because ItemAddDeviceBigBinding is the class generated from
 * item_add_device_big.
 */
package net.jalvinex.wansviewplus.main.device.widget;

import android.content.Context;
import android.view.View;

import net.jalvinex.base.customview.BaseCustomView;
import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AddDeviceViewModel;
import net.jalvinex.wansviewplus.databinding.ItemAddDeviceBigBinding;
import net.jalvinex.wansviewplus.databinding.ItemAddDeviceBigBindingImpl;

/** Add-device list item, big card: icon, title and tips of the device type. */
public class AddDeviceViewBig extends BaseCustomView<ItemAddDeviceBigBinding, AddDeviceViewModel> {
    public AddDeviceViewBig(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_add_device_big;
    }

    @Override
    protected ItemAddDeviceBigBinding createBinding(View root) {
        return new ItemAddDeviceBigBindingImpl(null, root);
    }

    @Override
    protected void setDataToView(AddDeviceViewModel data) {
        binding.setViewModel(data);
    }
}
