/*
 * Supplies BaseCustomView with the small AJ-style card layout, a binding built on its root, and
 * the step that hands each AddDeviceViewModel to that binding. The layout id and the binding class
 * must stay paired, because ItemAddDeviceAjSmallBinding is the data binding class generated for
 * item_add_device_aj_small.
 */
package net.jalvinex.wansviewplus.main.device.widget;

import android.content.Context;
import android.view.View;

import net.jalvinex.base.customview.BaseCustomView;
import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AddDeviceViewModel;
import net.jalvinex.wansviewplus.databinding.ItemAddDeviceAjSmallBinding;
import net.jalvinex.wansviewplus.databinding.ItemAddDeviceAjSmallBindingImpl;

/** Add-device list item, small card of the AJ style: icon, title and tips of the device type. */
public class AddDeviceAjViewSmall extends BaseCustomView<ItemAddDeviceAjSmallBinding, AddDeviceViewModel> {
    public AddDeviceAjViewSmall(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_add_device_aj_small;
    }

    @Override
    protected ItemAddDeviceAjSmallBinding createBinding(View root) {
        return new ItemAddDeviceAjSmallBindingImpl(null, root);
    }

    @Override
    protected void setDataToView(AddDeviceViewModel data) {
        binding.setViewModel(data);
    }
}
