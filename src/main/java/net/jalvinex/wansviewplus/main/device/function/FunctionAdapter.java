/*
 * Feeds a grid of BottomSheetFunctionView items from a list of FunctionBean. setItems copies only
 * the beans whose enable flag is set into the adapter's own list. onBindViewHolder pushes each
 * bean's tag, icon, text and the shared click listener into the item view. notifyTagChanged
 * rebinds the one item with a given tag after its bean has changed. The listener must be set
 * before items are bound, because binding reads it at that moment.
 */
package net.jalvinex.wansviewplus.main.device.function;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.support.core.bean.FunctionBean;

import org.jetbrains.annotations.NotNull;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.ItemViewHolder> {
    private final List<FunctionBean> items = new ArrayList<>();
    private View.OnClickListener listener;

    @NonNull
    @NotNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_function, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Stops at the first item whose tag matches, and a tag with no match triggers nothing;
     * TextUtils.equals treats two nulls as equal.
     */
    public void notifyTagChanged(String tag) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(items.get(i).getTag(), tag)) {
                notifyItemChanged(i);
                break;
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<FunctionBean> beans) {
        // Earlier items are dropped and only enabled beans are kept, so a disabled bean gets no
        // grid cell, and later changes to the passed list are not seen until setItems runs again.
        items.clear();
        for (FunctionBean bean : beans) {
            if (bean.isEnable()) {
                items.add(bean);
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ItemViewHolder holder, int position) {
        FunctionBean bean = items.get(holder.getAdapterPosition());
        // This is the function tag that the click listener reads back from the clicked view.
        holder.functionView.setTag(bean.getTag());
        holder.functionView.setFunctionSrc(bean.getFunctionSrc());
        holder.functionView.setFunctionText(bean.getText());
        // The listener is set before the enable flag because setFunctionEnable is the call that
        // attaches it to the view.
        holder.functionView.setListener(listener);
        holder.functionView.setFunctionEnable(bean.isEnable());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final BottomSheetFunctionView functionView;

        public ItemViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            functionView = itemView.findViewById(R.id.bottomSheetFunctionView);
        }
    }
}
