package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Dialog;
import android.content.Context;

/** The busy spinner that LoadingDialog shows under a tag; a timeout hands it to the screen's listener. */
public class ProgressDialog extends Dialog {

    public interface OnTimeoutListener {
        void onTimeout(ProgressDialog dialog, int position);
    }

    public ProgressDialog(Context context) {
        super(context);
    }
}
