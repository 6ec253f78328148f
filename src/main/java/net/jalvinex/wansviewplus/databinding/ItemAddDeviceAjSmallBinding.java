/*
 * Declares the card view and root layout of a small add-device item and holds the
 * AddDeviceViewModel it displays; the implementing class supplies setViewModel, which also
 * schedules a rebind.
 */
package net.jalvinex.wansviewplus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import net.jalvinex.wansviewplus.AddDeviceViewModel;

public abstract class ItemAddDeviceAjSmallBinding extends ViewDataBinding {

  @NonNull
  public final CardView cardView;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * Read during binding; set it through setViewModel rather than directly so the item is
   * refreshed.
   */
  @Bindable
  protected AddDeviceViewModel mViewModel;

  protected ItemAddDeviceAjSmallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardView, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardView = cardView;
    this.rootLayout = rootLayout;
  }

  public abstract void setViewModel(@Nullable AddDeviceViewModel viewModel);
}
