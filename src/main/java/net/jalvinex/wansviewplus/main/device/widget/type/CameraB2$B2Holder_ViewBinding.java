/*
 * Binds each view field of a camera list row holder to its view in the row by resource id, and
 * clears those fields again on unbind. ButterKnife.bind in the holder's constructor reaches this
 * constructor, which looks up every id under the given root and casts the view to the field's
 * type. unbind nulls the same fields and may run only once per binding.
 */
package net.jalvinex.wansviewplus.main.device.widget.type;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.customview.CheckableImageView;

/**
 * Holds the one holder it filled so that unbind can clear the same object later.
 */
public class CameraB2$B2Holder_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private CameraB2.B2Holder target;

  /**
   * Must run on the UI thread because it reads views out of the inflated row.
   */
  @UiThread
  public CameraB2$B2Holder_ViewBinding(CameraB2.B2Holder target, View source) {
    this.target = target;

    // Throws if the id is missing under source or the view is not a CardView; the quoted field
    // name appears in that error message.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.cd_root_view, "field 'mRootView'", CardView.class);
    target.flSetting = Utils.findRequiredViewAsType(source, R.id.fl_setting, "field 'flSetting'", FrameLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_tittle, "field 'title'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.tv_device_status, "field 'status'", TextView.class);
    target.imageSetting = Utils.findRequiredViewAsType(source, R.id.iv_setting, "field 'imageSetting'", ImageView.class);
    target.imageDelete = Utils.findRequiredViewAsType(source, R.id.iv_delete, "field 'imageDelete'", ImageView.class);
    target.imageReplay = Utils.findRequiredViewAsType(source, R.id.iv_replay, "field 'imageReplay'", ImageView.class);
    // view_dot is declared as a plain View, so it is looked up without a type cast.
    target.view_dot = Utils.findRequiredView(source, R.id.view_dot, "field 'view_dot'");
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.iv_battery_capacity, "field 'batteryView'", ImageView.class);
    target.wifiSignal = Utils.findRequiredViewAsType(source, R.id.iv_wifi_signal, "field 'wifiSignal'", ImageView.class);
    target.tv_cloud = Utils.findRequiredViewAsType(source, R.id.tv_cloud, "field 'tv_cloud'", TextView.class);
    target.fl_cover = Utils.findRequiredViewAsType(source, R.id.fl_cover, "field 'fl_cover'", FrameLayout.class);
    target.fl_cover_share = Utils.findRequiredViewAsType(source, R.id.fl_cover_share, "field 'fl_cover_share'", FrameLayout.class);
    target.lav_charging = Utils.findRequiredViewAsType(source, R.id.lav_charging, "field 'lav_charging'", LottieAnimationView.class);
    target.iv_thumbnail = Utils.findRequiredViewAsType(source, R.id.iv_thumbnail, "field 'iv_thumbnail'", ImageView.class);
    target.fl_play = Utils.findRequiredViewAsType(source, R.id.fl_play, "field 'fl_play'", FrameLayout.class);
    target.fl_last_online = Utils.findRequiredViewAsType(source, R.id.fl_last_online, "field 'fl_last_online'", LinearLayout.class);
    target.tv_last_online = Utils.findRequiredViewAsType(source, R.id.tv_last_online, "field 'tv_last_online'", TextView.class);
    target.image_sort = Utils.findRequiredViewAsType(source, R.id.image_sort, "field 'image_sort'", CheckableImageView.class);
  }

  /**
   * Subclasses overriding this must call super so the holder's fields are still released.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copies to a local so the field can be cleared before the holder's views are nulled.
    CameraB2.B2Holder target = this.target;
    // A second call fails here rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the row's views be collected even while the holder object
    // stays reachable.
    target.mRootView = null;
    target.flSetting = null;
    target.title = null;
    target.status = null;
    target.imageSetting = null;
    target.imageDelete = null;
    target.imageReplay = null;
    target.view_dot = null;
    target.batteryView = null;
    target.wifiSignal = null;
    target.tv_cloud = null;
    target.fl_cover = null;
    target.fl_cover_share = null;
    target.lav_charging = null;
    target.iv_thumbnail = null;
    target.fl_play = null;
    target.fl_last_online = null;
    target.tv_last_online = null;
    target.image_sort = null;
  }
}
