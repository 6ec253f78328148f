/*
 * Binds AddBCameraActivity's six view fields by resource id. Clicks on the next button and on the
 * not-flashing text go to onViewClicked. unbind reverses all of this once: it clears the fields
 * and detaches the listeners.
 */
package net.jalvinex.wansviewplus.main.device.addDevice;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.jalvinex.septekon.R;

public class AddBCameraActivity_ViewBinding implements Unbinder {
  private AddBCameraActivity target;

  /**
   * The two clickable views are kept so that unbind can remove their listeners.
   */
  private View nextView;

  private View notFlashingView;

  @UiThread
  public AddBCameraActivity_ViewBinding(final AddBCameraActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming the given field and method when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_add_b_camera_next, "field 'mNext' and method 'onViewClicked'");
    target.mNext = Utils.castView(view, R.id.btn_add_b_camera_next, "field 'mNext'", Button.class);
    nextView = view;
    // DebouncingOnClickListener ignores clicks that arrive just after another, so a quick double
    // tap starts the next screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mContext = Utils.findRequiredViewAsType(source, R.id.textView5, "field 'mContext'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.textView4, "field 'mTitle'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.imageView4, "field 'mImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_add_b_not_flashing, "field 'mNotFlashing' and method 'onViewClicked'");
    target.mNotFlashing = Utils.castView(view, R.id.tv_add_b_not_flashing, "field 'mNotFlashing'", TextView.class);
    notFlashingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mTimeNote = Utils.findRequiredViewAsType(source, R.id.textView, "field 'mTimeNote'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddBCameraActivity target = this.target;
    // target is set to null on the first call, so a second unbind throws instead of clearing
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNext = null;
    target.mContext = null;
    target.mTitle = null;
    target.mImage = null;
    target.mNotFlashing = null;
    target.mTimeNote = null;

    // Clearing the listeners drops their references to the activity.
    nextView.setOnClickListener(null);
    nextView = null;
    notFlashingView.setOnClickListener(null);
    notFlashingView = null;
  }
}
