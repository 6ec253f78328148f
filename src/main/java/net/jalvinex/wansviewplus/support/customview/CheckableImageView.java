/*
 * Keeps a checked flag that each click flips. Every change sets the alpha and rebuilds the
 * drawable state, and onCreateDrawableState adds state_checked while the flag is on.
 */
package net.jalvinex.wansviewplus.support.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that toggles on click; the checked state selects the drawable's checked state and is
 * shown half transparent when off.
 */
public class CheckableImageView extends AppCompatImageView {

    public interface CheckListener {
        void onCheckedChanged(AppCompatImageView view, boolean isChecked);
    }

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;
    private CheckListener listener;

    public CheckableImageView(Context context) {
        this(context, null);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting another click listener on this view replaces this toggle.
        setOnClickListener(v -> setChecked(!checked));
        refresh();
    }

    public void setOnCheckedChangeListener(CheckListener listener) {
        this.listener = listener;
    }

    /**
     * Alias for setOnCheckedChangeListener; only one listener is kept, so the last one set wins.
     */
    public void setCheckListener(CheckListener listener) {
        setOnCheckedChangeListener(listener);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Setting the same value does nothing, so the listener only hears real changes.
        if (this.checked == checked) return;
        setCheckedWithoutCallback(checked);
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    /**
     * Changes the look without notifying the listener, for matching state that was set elsewhere.
     */
    public void setCheckedWithoutCallback(boolean checked) {
        this.checked = checked;
        refresh();
    }

    private void refresh() {
        setAlpha(checked ? 1f : 0.5f);
        refreshDrawableState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot, which mergeDrawableStates needs to add state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) mergeDrawableStates(state, CHECKED_STATE);
        return state;
    }
}
