/*
 * Inflates getLayoutId() into this FrameLayout and lets the subclass wrap the root in its binding.
 * Root clicks go to the listener with the last model given to setData.
 */
package net.jalvinex.base.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import net.jalvinex.base.viewmodel.BaseCustomViewModel;

/** A list item view over a data-bound layout; a tap reports "click" with its model. */
public abstract class BaseCustomView<B extends ViewDataBinding, M extends BaseCustomViewModel> extends FrameLayout {
    protected final B binding;
    private M viewModel;
    private ActionListener actionListener;

    public BaseCustomView(Context context) {
        super(context);
        // Runs in this constructor, before a subclass's own fields are initialised, so getLayoutId
        // and createBinding must not depend on them.
        binding = createBinding(LayoutInflater.from(context).inflate(getLayoutId(), this, false));
        addView(binding.getRoot());
        binding.getRoot().setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onAction("click", v, viewModel);
            }
        });
    }

    protected abstract int getLayoutId();

    protected abstract B createBinding(View root);

    protected abstract void setDataToView(M data);

    public void setData(M data) {
        viewModel = data;
        // Applies the new values at once instead of on the next frame, so a reused item does not
        // show the previous model.
        setDataToView(data);
        binding.executePendingBindings();
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }
}
