/*
 * Drives the phone sign-in screen from its view model. Six LiveData values are observed through
 * numbered slots, and each change sets one bit in mDirtyFlags. executeBindings later turns the set
 * bits into text, visibility and listener updates. Edits in the two text fields flow back into the
 * view model through inverse listeners, and all seven click targets share one listener that routes
 * by source id. Setters, field changes and binding passes touch the flags only while holding the
 * object's lock.
 */
package net.jalvinex.wansviewplus.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.BR;
import net.jalvinex.wansviewplus.generated.callback.OnClickListener;
import net.jalvinex.wansviewplus.main.account.SigninPhoneActivity;
import net.jalvinex.wansviewplus.main.account.viewmodel.SigninPhoneViewModel;
import net.jalvinex.wansviewplus.support.customview.materialEditText.MaterialEditText;

/**
 * Phone sign-in form: phone and password two-way bound to the view model, the picked country and
 * code in tv_region, the server's message (phoneLocale) in tv_error, Google hidden for status 2
 * (phone-only flavour), and the buttons calling the activity and the view model.
 */
public class ActivitySigninPhoneBindingImpl extends ActivitySigninPhoneBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // These slot numbers are indices into the array that mapBindings returns, and the private
        // constructor casts bindings[1] to bindings[11] by them, so any change here must match
        // those casts.
        sViewsWithIds.put(R.id.tv_region, 1);
        sViewsWithIds.put(R.id.editText_userName, 2);
        sViewsWithIds.put(R.id.password_input, 3);
        sViewsWithIds.put(R.id.editText_password, 4);
        sViewsWithIds.put(R.id.tv_error, 5);
        sViewsWithIds.put(R.id.tv_forgot_password, 6);
        sViewsWithIds.put(R.id.btn_sign_in, 7);
        sViewsWithIds.put(R.id.btn_google, 8);
        sViewsWithIds.put(R.id.tv_email_sign_in, 9);
        sViewsWithIds.put(R.id.tv_sign_up, 10);
        sViewsWithIds.put(R.id.tv_diagnose, 11);
    }
    // views
    @NonNull
    private final View mboundView0;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback1, mCallback2, mCallback3, mCallback4, mCallback5, mCallback6, mCallback7;

    /**
     * Runs on each text change in the user name field and copies the text into the phone LiveData;
     * with no view model or no phone LiveData the edit stays only in the view. The write fires
     * slot 0, which sets the same text back, and the adapter's setText leaves equal text
     * untouched, so the loop stops there.
     */
    private InverseBindingListener editTextUserNameandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            SigninPhoneViewModel viewModel = mViewModel;
            if (viewModel != null && viewModel.getPhone() != null) {
                viewModel.getPhone().setValue(TextViewBindingAdapter.getTextString(editTextUserName));
            }
        }
    };

    /**
     * Does the same write-back for the password field into the password LiveData.
     */
    private InverseBindingListener editTextPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            SigninPhoneViewModel viewModel = mViewModel;
            if (viewModel != null && viewModel.getPassword() != null) {
                viewModel.getPassword().setValue(TextViewBindingAdapter.getTextString(editTextPassword));
            }
        }
    };

    public ActivitySigninPhoneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for twelve slots: the root at index 0 plus the eleven id'd views listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ActivitySigninPhoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 observed LiveData: 0 phone, 1 password, 2 countryName, 3 countryCode, 4 phoneLocale,
        // 5 statusCode.
        super(bindingComponent, root, 6
            , (Button) bindings[8]
            , (Button) bindings[7]
            , (TextInputEditText) bindings[4]
            , (MaterialEditText) bindings[2]
            , (TextInputLayout) bindings[3]
            , (TextView) bindings[11]
            , (TextView) bindings[9]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[1]
            , (TextView) bindings[10]
            );
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The ids 1 to 7 given here are the sourceId values that _internalCallbackOnClick switches
        // on.
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 3);
        mCallback4 = new OnClickListener(this, 4);
        mCallback5 = new OnClickListener(this, 5);
        mCallback6 = new OnClickListener(this, 6);
        mCallback7 = new OnClickListener(this, 7);
        // Schedules the first pass, which attaches the text watchers and click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than OR-ing into them; 0x100 alone reaches every
                // branch because each mask in executeBindings includes it.
                mDirtyFlags = 0x100L;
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
        // Returns false for an id this layout does not declare, so a generic caller can tell the
        // variable was ignored.
        if (BR.activity == variableId) {
            setActivity((SigninPhoneActivity) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((SigninPhoneViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setActivity(@Nullable SigninPhoneActivity activity) {
        this.mActivity = activity;
        synchronized(this) {
            // Bit 0x40 appears in no mask of executeBindings, so setting the activity schedules a
            // pass that changes no view; the new activity is used from the next click.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable SigninPhoneViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Bit 0x80 is in every value mask, so a new view model rereads all six LiveData values
            // and moves the observers onto its own instances.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each LiveData slot marks its own flag: slot n is 1 << n.
        if (localFieldId < 0 || localFieldId > 5 || fieldId != BR._all) {
            // Slots outside 0 to 5, and changes reported for a single property rather than the
            // whole object, are not handled here.
            return false;
        }
        synchronized(this) {
            // Example: statusCode is slot 5, so 1L << 5 gives 0x20, and on the next pass only the
            // 0x1a0 value branch runs.
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    private <T> T value(int localFieldId, LiveData<T> liveData) {
        // Registers this LiveData in the slot before reading it, or drops the slot's observer when
        // it is null, so later changes to that exact instance reach onFieldChange under this slot
        // id.
        updateLiveDataRegistration(localFieldId, liveData);
        return liveData != null ? liveData.getValue() : null;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags under the lock, so a change arriving during this pass
            // sets fresh bits and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SigninPhoneViewModel viewModel = mViewModel;
        boolean hasViewModel = viewModel != null;
        String viewModelPhoneValue = null;
        String viewModelPasswordValue = null;
        String tvRegionText = null;
        String viewModelPhoneLocaleValue = null;
        int btnGoogleVisibility = View.VISIBLE;

        // Mask 0x181 combines phone (0x1), view model (0x80) and initial bind (0x100); each mask
        // below pairs its own slot bits with the same two shared bits.
        if ((dirtyFlags & 0x181L) != 0) {
            viewModelPhoneValue = value(0, hasViewModel ? viewModel.getPhone() : null);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            viewModelPasswordValue = value(1, hasViewModel ? viewModel.getPassword() : null);
        }
        // Both country slots feed one text, so a change to either one (0x4 or 0x8) rereads and
        // re-registers both.
        if ((dirtyFlags & 0x18cL) != 0) {
            String countryName = value(2, hasViewModel ? viewModel.getCountryName() : null);
            String countryCode = value(3, hasViewModel ? viewModel.getCountryCode() : null);
            // e.g. "China +86"; nothing until a country is known.
            tvRegionText = countryName != null ? countryName + " +" + countryCode : null;
        }
        if ((dirtyFlags & 0x190L) != 0) {
            viewModelPhoneLocaleValue = value(4, hasViewModel ? viewModel.getPhoneLocale() : null);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            MutableLiveData<Integer> viewModelStatusCode = hasViewModel ? viewModel.getStatusCode() : null;
            Integer statusCode = value(5, viewModelStatusCode);
            // Only status 2 hides the Google button; null or any other value leaves it visible.
            btnGoogleVisibility = statusCode != null && statusCode == 2 ? View.GONE : View.VISIBLE;
        }
        // Views are written only after all values are read, under the same masks, so a branch
        // skipped above never writes its null default.
        if ((dirtyFlags & 0x181L) != 0) {
            TextViewBindingAdapter.setText(this.editTextUserName, viewModelPhoneValue);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            TextViewBindingAdapter.setText(this.editTextPassword, viewModelPasswordValue);
        }
        if ((dirtyFlags & 0x18cL) != 0) {
            TextViewBindingAdapter.setText(this.tvRegion, tvRegionText);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            TextViewBindingAdapter.setText(this.tvError, viewModelPhoneLocaleValue);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            this.btnGoogle.setVisibility(btnGoogleVisibility);
        }
        // Watchers and click listeners are attached only on the initial pass, and later passes
        // keep them.
        if ((dirtyFlags & 0x100L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.editTextUserName, null, null, null, editTextUserNameandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.editTextPassword, null, null, null, editTextPasswordandroidTextAttrChanged);
            this.btnSignIn.setOnClickListener(mCallback1);
            this.btnGoogle.setOnClickListener(mCallback2);
            this.tvForgotPassword.setOnClickListener(mCallback3);
            this.tvEmailSignIn.setOnClickListener(mCallback4);
            this.tvSignUp.setOnClickListener(mCallback5);
            this.tvDiagnose.setOnClickListener(mCallback6);
            this.tvRegion.setOnClickListener(mCallback7);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Both variables are read at click time, so the handlers follow whatever activity or view
        // model is set at that moment.
        SigninPhoneActivity activity = mActivity;
        SigninPhoneViewModel viewModel = mViewModel;
        // Sign-in (id 1) goes to the view model and ids 2 to 7 go to the activity; a click does
        // nothing when the variable it needs is null.
        if (sourceId == 1) {
            if (viewModel != null) {
                viewModel.login();
            }
        }
        else if (activity != null) {
            switch (sourceId) {
                case 2: activity.signInWithGoogle(); break;
                case 3: activity.openPhoneReset(); break;
                case 4: activity.openSignin(); break;
                case 5: activity.openSignup(); break;
                case 6: activity.openDiagnosis(); break;
                case 7: activity.openCountryCodePicker(); break;
            }
        }
    }

    /* dirty flag
        0x1L..0x20L: viewModel phone, password, countryName, countryCode, phoneLocale, statusCode
        0x40L: activity
        0x80L: viewModel
        0x100L: initial bind
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
