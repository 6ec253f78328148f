/*
 * Connects a share-device layout of three clickable rows to a ShareDeviceActivity, so that a tap
 * on a row asks the activity to select the email, phone or ally share type. The constructor maps
 * the views, wraps each row in an OnClickListener carrying a source id of 1, 2 or 3, and calls
 * invalidateAll so the first executeBindings attaches those listeners. setShareDeviceActivity only
 * stores the activity and requests a rebind. Taps arrive in _internalCallbackOnClick, which reads
 * the activity at that moment, and mDirtyFlags, used under a lock on this, records what the next
 * pass must refresh.
 */
package net.jalvinex.wansviewplus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.generated.callback.OnClickListener;

public class FragmentShareDeviceFirstBindingImpl extends FragmentShareDeviceFirstBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Views that take no binding expression are found by id; the number is their slot in the
        // bindings array, and slots 4 to 7 become the superclass fields.
        sViewsWithIds.put(R.id.tv_tips_1, 4);
        sViewsWithIds.put(R.id.ll_1, 5);
        sViewsWithIds.put(R.id.tv_tips_2, 6);
        sViewsWithIds.put(R.id.rv_recycler, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @Nullable
    private final android.view.View.OnClickListener mCallback81;
    @Nullable
    private final android.view.View.OnClickListener mCallback83;
    @Nullable
    private final android.view.View.OnClickListener mCallback82;

    public FragmentShareDeviceFirstBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once into an array of 8 views: slots 0 to 3 hold the tagged
        // views bound here, and slots 4 to 7 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentShareDeviceFirstBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable is watched, which is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // listeners
        mCallback82 = new OnClickListener(this, 2);
        mCallback83 = new OnClickListener(this, 3);
        mCallback81 = new OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning instead of OR-ing is enough, because the 0x2 bit alone makes
                // executeBindings redo everything it binds.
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
        // Only variable id 1 is accepted; any other id returns false so the caller knows the
        // variable is not part of this layout, and a value of the wrong type makes the cast throw
        // ClassCastException.
        if (1 == variableId) {

            setShareDeviceActivity((net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareDeviceActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setShareDeviceActivity(@Nullable net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareDeviceActivity ShareDeviceActivity) {
        this.mShareDeviceActivity = ShareDeviceActivity;
        synchronized(this) {
            // The 0x1 bit is set, but executeBindings acts only on 0x2, since the activity is read
            // at tap time and no view depends on it directly.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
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
            mDirtyFlags = 0;
        }

        // Listeners are attached only on the initial bind and stay in place, so a later pass
        // caused by the 0x1 bit alone changes no view.
        if ((dirtyFlags & 0x2L) != 0) {
            this.mboundView1.setOnClickListener(mCallback81);
            this.mboundView2.setOnClickListener(mCallback82);
            this.mboundView3.setOnClickListener(mCallback83);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Each case checks for a null activity first, so taps made before setShareDeviceActivity
        // do nothing.
        switch(sourceId) {
        case 2: {
            boolean shareDeviceActivityJavaLangObjectNull = false;
            net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareDeviceActivity shareDeviceActivity = mShareDeviceActivity;

            shareDeviceActivityJavaLangObjectNull = (shareDeviceActivity) != (null);
            if (shareDeviceActivityJavaLangObjectNull) {
                // The row decides which of the activity's type getters supplies the value; the
                // values themselves come from the activity.
                shareDeviceActivity.selectType(shareDeviceActivity.getPhoneType());
            }
            break;
        }
        case 3: {
            boolean shareDeviceActivityJavaLangObjectNull = false;
            net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareDeviceActivity shareDeviceActivity = mShareDeviceActivity;

            shareDeviceActivityJavaLangObjectNull = (shareDeviceActivity) != (null);
            if (shareDeviceActivityJavaLangObjectNull) {
                shareDeviceActivity.selectType(shareDeviceActivity.getAllyType());
            }
            break;
        }
        case 1: {
            boolean shareDeviceActivityJavaLangObjectNull = false;
            net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareDeviceActivity shareDeviceActivity = mShareDeviceActivity;

            shareDeviceActivityJavaLangObjectNull = (shareDeviceActivity) != (null);
            if (shareDeviceActivityJavaLangObjectNull) {
                shareDeviceActivity.selectType(shareDeviceActivity.getEmailType());
            }
            break;
        }
        }
    }
    // dirty flag: 0x1L shareDeviceActivity, 0x2L initial bind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
