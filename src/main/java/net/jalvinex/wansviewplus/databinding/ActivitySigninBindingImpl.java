/*
 * Binds activity_signin to a SigninActivity and a SigninViewModel through dirty bits. The public
 * constructor lets mapBindings collect the layout's views into a ten-slot array. The private one
 * passes them to the base and creates six click stubs, then invalidateAll schedules the first
 * pass. Variable setters and LiveData changes each set a bit and request a rebind, and
 * executeBindings takes and clears the bits, then reads and writes only what they cover. Text
 * edits flow back into the view model through two InverseBindingListeners, and clicks return
 * through _internalCallbackOnClick.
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

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.BR;
import net.jalvinex.wansviewplus.generated.callback.OnClickListener;
import net.jalvinex.wansviewplus.main.account.SigninActivity;
import net.jalvinex.wansviewplus.main.account.viewmodel.SigninViewModel;
import net.jalvinex.wansviewplus.support.customview.materialEditText.MaterialEditText;

/**
 * E-mail sign-in form: account and password two-way bound to the view model, the e-mail check
 * message on the account field, the server's message in tv_error, the phone link hidden for
 * status 3 (e-mail only), and the buttons calling the activity and the view model.
 */
public class ActivitySigninBindingImpl extends ActivitySigninBinding implements OnClickListener.Listener {

    /**
     * The layout includes no other layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps a view id to its slot in the mapBindings array; slot 0 is the root, so nine ids give
     * the ten slots asked for below.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.et_account, 1);
        sViewsWithIds.put(R.id.et_password, 2);
        sViewsWithIds.put(R.id.tv_error, 3);
        sViewsWithIds.put(R.id.tv_phone_sign_in, 4);
        sViewsWithIds.put(R.id.btn_sign_in, 5);
        sViewsWithIds.put(R.id.btn_google, 6);
        sViewsWithIds.put(R.id.tv_forgot_password, 7);
        sViewsWithIds.put(R.id.tv_sign_up, 8);
        sViewsWithIds.put(R.id.tv_diagnose, 9);
    }
    // views
    @NonNull
    private final View mboundView0;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback1, mCallback2, mCallback3, mCallback4, mCallback5, mCallback6;

    /**
     * Runs on each edit of the account field and copies its text into the email LiveData; with no
     * view model or no email LiveData the edit is not stored. That write comes back as a change of
     * slot 0. setText then skips text equal to what is already shown, so the loop stops there.
     */
    private InverseBindingListener etAccountandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            SigninViewModel viewModel = mViewModel;
            if (viewModel != null && viewModel.getEmail() != null) {
                viewModel.getEmail().setValue(TextViewBindingAdapter.getTextString(etAccount));
            }
        }
    };

    /**
     * Does the same as the account listener, for the password LiveData and its slot 1.
     */
    private InverseBindingListener etPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            SigninViewModel viewModel = mViewModel;
            if (viewModel != null && viewModel.getPassword() != null) {
                viewModel.getPassword().setValue(TextViewBindingAdapter.getTextString(etPassword));
            }
        }
    };

    public ActivitySigninBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    /**
     * Views are passed in the base constructor's order, not by slot: btnGoogle comes first but is
     * slot 6.
     */
    private ActivitySigninBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 observed LiveData: 0 email, 1 password, 2 errorMessage, 3 lastError, 4 statusCode.
        super(bindingComponent, root, 5
            , (Button) bindings[6]
            , (Button) bindings[5]
            , (MaterialEditText) bindings[1]
            , (MaterialEditText) bindings[2]
            , (TextView) bindings[9]
            , (TextView) bindings[3]
            , (TextView) bindings[7]
            , (TextView) bindings[4]
            , (TextView) bindings[8]
            );
        // The root's layout tag is cleared once mapping is done, and setRootTag stores this
        // binding on the root view.
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The number given to each stub is the sourceId that _internalCallbackOnClick switches on:
        // 1 is sign-in, 2 to 6 are activity actions.
        mCallback1 = new OnClickListener(this, 1);
        mCallback2 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 3);
        mCallback4 = new OnClickListener(this, 4);
        mCallback5 = new OnClickListener(this, 5);
        mCallback6 = new OnClickListener(this, 6);
        // Sets only 0x80, yet every mask in executeBindings includes 0x80, so the first pass reads
        // and writes everything.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Flags are set from setters and LiveData callbacks, so every read or write of them holds
        // this lock.
        synchronized(this) {
                mDirtyFlags = 0x80L;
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
        if (BR.activity == variableId) {
            setActivity((SigninActivity) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((SigninViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setActivity(@Nullable SigninActivity activity) {
        this.mActivity = activity;
        synchronized(this) {
            // No mask in executeBindings includes 0x20: the activity is read only when a click
            // arrives, so a new one changes no view.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.activity);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable SigninViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // 0x40 is in the masks of all five LiveData reads, so a new view model re-registers
            // every slot and refreshes the views.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each LiveData slot marks its own flag: slot n is 1 << n.
        if (localFieldId < 0 || localFieldId > 4 || fieldId != BR._all) {
            // Only slots 0 to 4 notifying for all fields count; false here means no rebind is
            // scheduled.
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that lands during the pass
        // sets a bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        SigninViewModel viewModel = mViewModel;
        String viewModelEmailValue = null;
        String viewModelPasswordValue = null;
        String viewModelErrorMessageValue = null;
        String viewModelLastErrorValue = null;
        int tvPhoneSignInVisibility = View.VISIBLE;

        // 0xc1 is email's bit 0x01 plus view model 0x40 plus the initial bind 0x80; the other
        // masks differ only in the LiveData bit.
        if ((dirtyFlags & 0xc1L) != 0) {
            LiveData<String> viewModelEmail = viewModel != null ? viewModel.getEmail() : null;
            // Moves slot 0's observation to the current LiveData, or drops it when that is null,
            // so later values reach onFieldChange.
            updateLiveDataRegistration(0, viewModelEmail);
            viewModelEmailValue = viewModelEmail != null ? viewModelEmail.getValue() : null;
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            LiveData<String> viewModelPassword = viewModel != null ? viewModel.getPassword() : null;
            updateLiveDataRegistration(1, viewModelPassword);
            viewModelPasswordValue = viewModelPassword != null ? viewModelPassword.getValue() : null;
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            LiveData<String> viewModelErrorMessage = viewModel != null ? viewModel.getErrorMessage() : null;
            updateLiveDataRegistration(2, viewModelErrorMessage);
            viewModelErrorMessageValue = viewModelErrorMessage != null ? viewModelErrorMessage.getValue() : null;
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            LiveData<String> viewModelLastError = viewModel != null ? viewModel.getLastError() : null;
            updateLiveDataRegistration(3, viewModelLastError);
            viewModelLastErrorValue = viewModelLastError != null ? viewModelLastError.getValue() : null;
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            MutableLiveData<Integer> viewModelStatusCode = viewModel != null ? viewModel.getStatusCode() : null;
            updateLiveDataRegistration(4, viewModelStatusCode);
            Integer statusCode = viewModelStatusCode != null ? viewModelStatusCode.getValue() : null;
            // Status 3 hides the phone sign-in link; null or any other value shows it, e.g. 2
            // leaves it VISIBLE.
            tvPhoneSignInVisibility = statusCode != null && statusCode == 3 ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            TextViewBindingAdapter.setText(this.etAccount, viewModelEmailValue);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            TextViewBindingAdapter.setText(this.etPassword, viewModelPasswordValue);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            this.etAccount.setError(viewModelErrorMessageValue);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            TextViewBindingAdapter.setText(this.tvError, viewModelLastErrorValue);
        }
        if ((dirtyFlags & 0xd0L) != 0) {
            this.tvPhoneSignIn.setVisibility(tvPhoneSignInVisibility);
        }
        // Watchers and click listeners read the variables when they fire, so they are attached
        // once, on the initial pass only.
        if ((dirtyFlags & 0x80L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.etAccount, null, null, null, etAccountandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.etPassword, null, null, null, etPasswordandroidTextAttrChanged);
            this.btnSignIn.setOnClickListener(mCallback1);
            this.btnGoogle.setOnClickListener(mCallback2);
            this.tvForgotPassword.setOnClickListener(mCallback3);
            this.tvPhoneSignIn.setOnClickListener(mCallback4);
            this.tvSignUp.setOnClickListener(mCallback5);
            this.tvDiagnose.setOnClickListener(mCallback6);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , View callbackArg_0) {
        // Reads the variables at click time: source 1 needs only the view model, 2 to 6 only the
        // activity, and a missing one makes the click do nothing.
        SigninActivity activity = mActivity;
        SigninViewModel viewModel = mViewModel;
        if (sourceId == 1) {
            if (viewModel != null) {
                viewModel.login();
            }
        }
        else if (activity != null) {
            switch (sourceId) {
                case 2: activity.signInWithGoogle(); break;
                case 3: activity.openForgotPassword(); break;
                case 4: activity.openPhoneSignIn(); break;
                case 5: activity.openSignUp(); break;
                case 6: activity.openDiagnosis(); break;
            }
        }
    }

    /* dirty flag
        0x1L..0x10L: viewModel email, password, errorMessage, lastError, statusCode
        0x20L: activity
        0x40L: viewModel
        0x80L: initial bind
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
