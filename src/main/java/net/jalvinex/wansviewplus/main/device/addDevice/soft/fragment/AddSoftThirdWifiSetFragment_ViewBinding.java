/*
 * Binds the fields of an AddSoftThirdWifiSetFragment to views in an inflated root. The constructor
 * looks up five required views, stores them in the fragment's fields, and connects the join button
 * and the Wi-Fi name row to the fragment's onViewClicked. It keeps its own references to those two
 * clickable views so that unbind can detach their listeners later. unbind works once: it nulls the
 * fragment fields, removes both listeners, and makes any later call throw.
 */
package net.jalvinex.wansviewplus.main.device.addDevice.soft.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.customview.materialEditText.MaterialEditText;

public class AddSoftThirdWifiSetFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, so a null here means the bindings have already been cleared.
     */
    private AddSoftThirdWifiSetFragment target;

    private View joinView;
    private View wifiNameView;

    @UiThread
    public AddSoftThirdWifiSetFragment_ViewBinding(final AddSoftThirdWifiSetFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not found under source; the quoted text names the
        // field and the method for that error message.
        view = Utils.findRequiredView(source, R.id.btn_wifi_setting_join, "field 'mJoin' and method 'onViewClicked'");
        target.mJoin = Utils.castView(view, R.id.btn_wifi_setting_join, "field 'mJoin'", Button.class);
        joinView = view;
        // The debouncing listener filters rapid repeat taps before it forwards the tapped view to
        // onViewClicked, which both clickable views share.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mWifiName = Utils.findRequiredViewAsType(source, R.id.me_wifi_setting_wifi_name, "field 'mWifiName'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_wifi_name, "field 'mRlWifiName' and method 'onViewClicked'");
        target.mRlWifiName = Utils.castView(view, R.id.rl_wifi_name, "field 'mRlWifiName'", RelativeLayout.class);
        wifiNameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        target.mWifiKey = Utils.findRequiredViewAsType(source, R.id.me_wifi_setting_wifi_key, "field 'mWifiKey'", MaterialEditText.class);
        target.mImageMode = Utils.findRequiredViewAsType(source, R.id.iv_device_mode, "field 'mImageMode'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local first so the fragment's fields can still be cleared after this.target
        // has been reset.
        AddSoftThirdWifiSetFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mJoin = null;
        target.mWifiName = null;
        target.mRlWifiName = null;
        target.mWifiKey = null;
        target.mImageMode = null;

        joinView.setOnClickListener(null);
        joinView = null;
        wifiNameView.setOnClickListener(null);
        wifiNameView = null;
    }
}
