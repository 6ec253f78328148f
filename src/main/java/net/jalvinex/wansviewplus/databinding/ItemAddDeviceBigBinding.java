/*
 * Declares the card view of a big add-device item and holds the AddDeviceViewModel it displays;
 * the implementing class supplies setViewModel, which also schedules a rebind.
 */
package net.jalvinex.wansviewplus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import net.jalvinex.wansviewplus.AddDeviceViewModel;

public abstract class ItemAddDeviceBigBinding extends ViewDataBinding {

  @NonNull
  public final CardView cardView;

  /**
   * Set it through setViewModel so the item is rebound.
   */
  @Bindable
  protected AddDeviceViewModel mViewModel;

  protected ItemAddDeviceBigBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
  }

  public abstract void setViewModel(@Nullable AddDeviceViewModel viewModel);
}
