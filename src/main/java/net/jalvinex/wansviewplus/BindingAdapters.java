package net.jalvinex.wansviewplus;

import android.widget.ImageView;

/** Binding adapters the data-bound layouts use. */
public class BindingAdapters {
    /** Shows a drawable/mipmap id; 0 clears the image. */
    public static void setImageRes(ImageView view, int res) {
        if (res == 0) {
            view.setImageDrawable(null);
        } else {
            view.setImageResource(res);
        }
    }
}
