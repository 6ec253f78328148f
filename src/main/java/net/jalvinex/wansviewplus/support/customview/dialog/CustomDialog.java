/*
 * Shows a layout in a dialog with no title; ActionDialogBuilder sets its content, size and click
 * listeners and applies them once in build. The constructor is private, so the builder is the only
 * way to make one.
 */
package net.jalvinex.wansviewplus.support.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import net.jalvinex.wansviewplus.support.utils.DisplayUtils;

/**
 * A dialog showing one layout, built by ActionDialogBuilder: the layout, its size in dp and a
 * click listener per view id.
 */
public class CustomDialog extends Dialog {

    private CustomDialog(Context context) {
        super(context);
        // Must be requested before setContentView, which build calls afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class ActionDialogBuilder {
        private final Context context;
        private boolean cancelable = true;
        /**
         * Has no default: build passes it to setContentView, so setLayout must be called before
         * build.
         */
        private int layoutId;
        private int widthDp;
        private int heightDp;
        private final SparseArray<View.OnClickListener> listeners = new SparseArray<>();

        public ActionDialogBuilder(Context context) {
            this.context = context;
        }

        public ActionDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ActionDialogBuilder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public ActionDialogBuilder setWidth(int widthDp) {
            this.widthDp = widthDp;
            return this;
        }

        public ActionDialogBuilder setHeight(int heightDp) {
            this.heightDp = heightDp;
            return this;
        }

        public ActionDialogBuilder setViewClickListener(int viewId, View.OnClickListener listener) {
            // A later listener for the same id replaces the earlier one.
            listeners.put(viewId, listener);
            return this;
        }

        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(context);
            dialog.setContentView(layoutId);
            dialog.setCancelable(cancelable);
            for (int i = 0; i < listeners.size(); i++) {
                View view = dialog.findViewById(listeners.keyAt(i));
                // Ids not found in the layout are skipped without error.
                if (view != null) {
                    view.setOnClickListener(listeners.valueAt(i));
                }
            }
            // A side given as 0 or less stays WRAP_CONTENT; when neither side is set, the window
            // size is left alone.
            if (dialog.getWindow() != null && (widthDp > 0 || heightDp > 0)) {
                dialog.getWindow().setLayout(
                        widthDp > 0 ? DisplayUtils.dpToPx(context, widthDp) : ViewGroup.LayoutParams.WRAP_CONTENT,
                        heightDp > 0 ? DisplayUtils.dpToPx(context, heightDp) : ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return dialog;
        }
    }
}
