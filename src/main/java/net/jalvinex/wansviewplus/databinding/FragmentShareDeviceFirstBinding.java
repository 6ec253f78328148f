/*
 * Holds four views of the first share-device page and one bindable ShareDeviceActivity. The view
 * fields are fixed at construction, while the activity is stored by a subclass's setter and read
 * back through the getter.
 */
package net.jalvinex.wansviewplus.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareDeviceActivity;

/** Binding of fragment_share_device_first: the id'd views and the share activity its rows call. */
public abstract class FragmentShareDeviceFirstBinding extends ViewDataBinding {

  @NonNull
  public final LinearLayout ll1;

  @NonNull
  public final RecyclerView rvRecycler;

  @NonNull
  public final TextView tvTips1;

  @NonNull
  public final TextView tvTips2;

  /**
   * Null until a setter stores a value; the getter returns it exactly as stored.
   */
  @Bindable
  protected ShareDeviceActivity mShareDeviceActivity;

  protected FragmentShareDeviceFirstBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout ll1, RecyclerView rvRecycler, TextView tvTips1,
      TextView tvTips2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ll1 = ll1;
    this.rvRecycler = rvRecycler;
    this.tvTips1 = tvTips1;
    this.tvTips2 = tvTips2;
  }

  /**
   * Abstract here; getShareDeviceActivity returns the new value only once the implementing
   * subclass writes it into mShareDeviceActivity.
   */
  public abstract void setShareDeviceActivity(@Nullable ShareDeviceActivity shareDeviceActivity);

  @Nullable
  public ShareDeviceActivity getShareDeviceActivity() {
    return mShareDeviceActivity;
  }
}
