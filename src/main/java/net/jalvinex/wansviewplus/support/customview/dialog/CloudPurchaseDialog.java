/*
 * An alert dialog that offers cloud storage, with a buy button that calls OnBuyListener and a
 * later button that closes it.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import net.jalvinex.septekon.R;

/** Offers cloud storage after a camera is bound; isStandard false names the running offer. */
public class CloudPurchaseDialog extends AlertDialog {
    private OnBuyListener onBuyListener;

    public CloudPurchaseDialog(Context context, boolean isStandard) {
        super(context);
        setTitle(R.string.cloud_nav);
        // isStandard picks between the two offer texts.
        setMessage(context.getString(isStandard ? R.string.home_cloud_offer : R.string.home_cloud_offer_special));
        setButton(BUTTON_POSITIVE, context.getString(R.string.cloud_buy_directly), (d, which) -> {
            // With no listener set, the buy button only closes the dialog, as alert dialog buttons
            // do.
            if (onBuyListener != null) {
                onBuyListener.onBuy();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.home_share_later), (d, which) -> dismiss());
    }

    public void setOnBuyListener(OnBuyListener onBuyListener) {
        this.onBuyListener = onBuyListener;
    }

    public interface OnBuyListener {
        void onBuy();
    }
}
