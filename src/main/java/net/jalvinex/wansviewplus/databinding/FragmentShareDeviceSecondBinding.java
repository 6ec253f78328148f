/*
 * Declares the views and bound variables of the second share-device screen: a confirm button,
 * account and tips edit texts and a tab layout, plus the ShareDeviceActivity and ShareModel the
 * layout reads. The implementing class supplies both setters, each of which stores its value and
 * schedules a rebind.
 */
package net.jalvinex.wansviewplus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;

import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareDeviceActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareModel;
import net.jalvinex.wansviewplus.support.customview.materialEditText.MaterialEditText;

public abstract class FragmentShareDeviceSecondBinding extends ViewDataBinding {

  @NonNull
  public final AppCompatButton btnConfirm;

  @NonNull
  public final MaterialEditText etAccount;

  @NonNull
  public final MaterialEditText etTips;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Exposed through getShareDeviceActivity only; change it with setShareDeviceActivity so the
   * layout is rebound.
   */
  @Bindable
  protected ShareDeviceActivity mShareDeviceActivity;

  /**
   * Has no getter here; the account and country code shown on screen are read from it during
   * binding.
   */
  @Bindable
  protected ShareModel mShareModel;

  protected FragmentShareDeviceSecondBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btnConfirm, MaterialEditText etAccount,
      MaterialEditText etTips, TabLayout tabLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnConfirm = btnConfirm;
    this.etAccount = etAccount;
    this.etTips = etTips;
    this.tabLayout = tabLayout;
  }

  public abstract void setShareDeviceActivity(
      @Nullable ShareDeviceActivity shareDeviceActivity);

  @Nullable
  public ShareDeviceActivity getShareDeviceActivity() {
    return mShareDeviceActivity;
  }

  public abstract void setShareModel(@Nullable ShareModel shareModel);
}
