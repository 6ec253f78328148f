/*
 * Shows a pending share's sender name and device id, using the same title and message resources as
 * the link-based confirmation. Accept sends the share's invite code through UserApiUnit. On
 * success it shows a toast and posts ShareSuccessEvent on the default EventBus for any subscriber.
 * On failure it toasts the returned message. The alert closes on the click, before any answer
 * arrives.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.event.ShareSuccessEvent;
import net.jalvinex.wansviewplus.support.core.api.ResultCallback;
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit;
import net.jalvinex.wansviewplus.support.core.bean.ShareResultBean;
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean;
import net.jalvinex.wansviewplus.support.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/** A share waiting in the account's list: accepting it adds the camera and posts ShareSuccessEvent. */
public class SharedDeviceDialog extends AlertDialog {

    public SharedDeviceDialog(Context context, ShareDeviceBean share) {
        super(context);
        setTitle(R.string.home_share_title);
        setMessage(context.getString(R.string.home_share_message, share.senderName, share.deviceId));
        setButton(BUTTON_POSITIVE, context.getString(R.string.home_share_accept), (d, which) ->
                new UserApiUnit(context).acceptShareInvite(share.inviteCode, new ResultCallback<ShareResultBean>() {
                    @Override
                    public void onSuccess(ShareResultBean result) {
                        ToastUtils.show(context.getString(R.string.home_share_accepted));
                        EventBus.getDefault().post(new ShareSuccessEvent());
                    }

                    @Override
                    public void onFail(int errcode, String errmsg) {
                        // errmsg is shown as given; errcode is not used here.
                        ToastUtils.show(errmsg);
                    }
                }));
        setButton(BUTTON_NEGATIVE, context.getString(R.string.home_share_later), (d, which) -> dismiss());
    }
}
