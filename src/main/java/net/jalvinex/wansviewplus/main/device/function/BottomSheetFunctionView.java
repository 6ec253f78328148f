/*
 * Shows one function entry as an icon and a label inflated from layout_function_view, and gates
 * its click handling on an enabled flag. Each constructor runs init, which inflates the layout and
 * pushes the stored icon, text and enabled state into the child views. Each setter then updates
 * both its stored field and the matching child view. A listener given to setListener only takes
 * effect the next time setChildEnable runs, so it must be followed by setFunctionEnable or
 * setEnabled.
 */
package net.jalvinex.wansviewplus.main.device.function;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.jalvinex.septekon.R;

public class BottomSheetFunctionView extends LinearLayout {
    public BottomSheetFunctionView(Context context) {
        super(context);
        init(context);
    }

    public BottomSheetFunctionView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomSheetFunctionView(Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private View rootView;
    private ImageView imageView;
    private TextView textView;
    private boolean functionEnabled;
    private int functionSrc;
    private String text;
    private View.OnClickListener listener;

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root, inflate attaches the layout and returns this view itself, so the
        // listener set on rootView fires with the view whose tag the adapter assigns.
        rootView = inflater.inflate(R.layout.layout_function_view, this);
        imageView = rootView.findViewById(R.id.func_image);
        textView = rootView.findViewById(R.id.func_text);
        imageView.setImageResource(functionSrc);
        textView.setText(text);
        setChildEnable(functionEnabled);
    }

    private void setChildEnable(boolean functionEnabled) {
        imageView.setEnabled(functionEnabled);
        textView.setEnabled(functionEnabled);
        // The listener is attached only while enabled and non-null, and disabling removes it, so a
        // disabled entry ignores clicks.
        if (functionEnabled && listener != null) {
            rootView.setOnClickListener(listener);
        } else {
            rootView.setOnClickListener(null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the flag to the children without storing it in functionEnabled, so a later
        // init-style refresh still uses the old stored value.
        super.setEnabled(enabled);
        setChildEnable(enabled);
    }

    public void setFunctionEnable(boolean functionEnabled) {
        this.functionEnabled = functionEnabled;
        setChildEnable(functionEnabled);
    }

    public void setFunctionSrc(int functionSrc) {
        this.functionSrc = functionSrc;
        imageView.setImageResource(functionSrc);
    }

    public void setFunctionText(String text) {
        this.text = text;
        textView.setText(text);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }
}
