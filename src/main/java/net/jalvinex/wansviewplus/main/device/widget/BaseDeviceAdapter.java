package net.jalvinex.wansviewplus.main.device.widget;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The cards of one kind of device in the device list: the list hands each item of that kind to
 * the adapter that makes and binds its card.
 */
public abstract class BaseDeviceAdapter<T> {

    @NonNull
    protected abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    protected abstract void onBindViewHolder(@NonNull T item, int position, @NonNull RecyclerView.ViewHolder holder);

    /** The list's entry points, which reach the protected hooks from another package. */
    public RecyclerView.ViewHolder createHolder(ViewGroup parent) {
        return onCreateViewHolder(parent);
    }

    public void bindHolder(T item, int position, RecyclerView.ViewHolder holder) {
        onBindViewHolder(item, position, holder);
    }
}
