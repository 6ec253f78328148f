/*
 * Binds one AddDeviceViewModel to an add-device list item, showing its icon, title and tips.
 * setViewModel stores the model, sets a dirty bit and asks for a rebind. executeBindings later
 * takes and clears the dirty bits under a lock, then pushes the model's values into the three
 * views. The card view is only looked up by id and has nothing bound to it.
 */
package net.jalvinex.wansviewplus.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.TextViewBindingAdapter;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.AddDeviceViewModel;
import net.jalvinex.wansviewplus.BindingAdapters;

public class ItemAddDeviceSmallBindingImpl extends ItemAddDeviceSmallBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // The card has no tag, so it is found by id and put in slot 4 of the bindings array.
        sViewsWithIds.put(R.id.card, 4);
    }
    // views
    @NonNull
    private final android.widget.ImageView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView3;

    public ItemAddDeviceSmallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills 5 slots: the root at 0, the image and the two texts at 1 to 3, and the
        // card at 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ItemAddDeviceSmallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.rootLayout.setTag(null);
        this.mboundView1 = (android.widget.ImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, so the flags become exactly 0x2, the initial-bind
                // bit. They are still nonzero, so the next pass binds even if no view model was
                // set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 2 is BR.viewModel. Any other id returns false, which tells the caller this binding
        // does not hold that variable.
        if (2 == variableId) {

            setViewModel((net.jalvinex.wansviewplus.AddDeviceViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable net.jalvinex.wansviewplus.AddDeviceViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // The flags are copied and zeroed in one locked step. A setViewModel arriving during
            // binding sets a fresh bit and gets another pass instead of being lost.
            mDirtyFlags = 0;
        }

        AddDeviceViewModel viewModel = mViewModel;

        String viewModelTips = null;

        String viewModelTittle = null;

        int viewModelIconRes = 0;

        // Mask 0x3 covers both a model change and the first bind. For example, 0x1 & 0x3 = 1, so
        // the views are bound.
        if ((dirtyFlags & 0x3L) != 0) {
                        viewModelTittle = ((viewModel) != (null)) ? (viewModel.getTittle()) : (null);
                        // A null model gives icon 0, which BindingAdapters.setImageRes turns into
                        // a cleared image. The title and tips become null.
                        viewModelIconRes = ((viewModel) != (null)) ? (viewModel.getIconRes()) : (0);
                        viewModelTips = ((viewModel) != (null)) ? (viewModel.getTips()) : (null);

            BindingAdapters.setImageRes(this.mboundView1, viewModelIconRes);
            TextViewBindingAdapter.setText(this.mboundView2, viewModelTittle);
            TextViewBindingAdapter.setText(this.mboundView3, viewModelTips);
        }
    }
    // dirty flag: 0x1L viewModel, 0x2L initial bind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
