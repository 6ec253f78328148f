/*
 * Feeds BaseCustomView the small card layout, the generated binding for that layout's root, and
 * the step that passes each AddDeviceViewModel to the binding. The layout id and binding class are
 * a pair: ItemAddDeviceSmallBinding is generated from item_add_device_small, so renaming one means
 * changing the other.
 */
package net.jalvinex.wansviewplus.main.device.widget;

import android.content.Context;
import android.view.View;

import net.jalvinex.base.customview.BaseCustomView;
import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AddDeviceViewModel;
import net.jalvinex.wansviewplus.databinding.ItemAddDeviceSmallBinding;
import net.jalvinex.wansviewplus.databinding.ItemAddDeviceSmallBindingImpl;

/** Add-device list item, small card: icon, title and tips of the device type. */
public class AddDeviceViewSmall extends BaseCustomView<ItemAddDeviceSmallBinding, AddDeviceViewModel> {
    public AddDeviceViewSmall(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_add_device_small;
    }

    @Override
    protected ItemAddDeviceSmallBinding createBinding(View root) {
        return new ItemAddDeviceSmallBindingImpl(null, root);
    }

    @Override
    protected void setDataToView(AddDeviceViewModel data) {
        binding.setViewModel(data);
    }
}
