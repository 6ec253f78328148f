/*
 * Keeps one BaseCustomView as the item view and passes each bound model to its setData.
 */
package net.jalvinex.base.recycleview;

import androidx.recyclerview.widget.RecyclerView;

import net.jalvinex.base.customview.BaseCustomView;
import net.jalvinex.base.viewmodel.BaseCustomViewModel;

/** Holds one BaseCustomView and hands it the item's model. */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final BaseCustomView view;

    public BaseViewHolder(BaseCustomView view) {
        super(view);
        this.view = view;
    }

    /**
     * The raw type skips the model's type check, so a model of the wrong class surfaces as a
     * ClassCastException inside the view's setDataToView.
     */
    @SuppressWarnings("unchecked")
    public void bind(BaseCustomViewModel model) {
        view.setData(model);
    }

    public BaseCustomView customView() {
        return view;
    }
}
