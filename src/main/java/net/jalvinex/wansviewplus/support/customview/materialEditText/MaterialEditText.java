/*
 * Adds nothing to AppCompatEditText but the three usual view constructors and two setters under
 * other names: setPaddings passes the four edges straight to setPadding, and
 * setMet_floatingLabelText puts the label into the hint, so it shows only while the field is
 * empty.
 */
package net.jalvinex.wansviewplus.support.customview.materialEditText;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's text field: an edit text whose label is its hint. */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPaddings(int left, int top, int right, int bottom) {
        setPadding(left, top, right, bottom);
    }

    public void setMet_floatingLabelText(CharSequence text) {
        setHint(text);
    }
}
