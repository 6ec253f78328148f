/*
 * Keeps the second share-device screen in step with a ShareModel and a ShareDeviceActivity in both
 * directions. executeBindings pushes the model's account LiveData into etAccount and its country
 * code into etTips as "+ <code>", and shows etTips only when the activity's current type equals
 * its phone type. Typing in etAccount runs textWatcher, which writes the text back into the
 * account LiveData, and a click on etTips asks the activity to open the country picker. Both
 * LiveData values are observed as local fields 0 and 1, so their changes return through
 * onFieldChange as dirty bits that choose which views the next executeBindings touches.
 */
package net.jalvinex.wansviewplus.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.tabs.TabLayout;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.generated.callback.OnClickListener;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareDeviceActivity;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share.ShareModel;
import net.jalvinex.wansviewplus.support.customview.materialEditText.MaterialEditText;

public class FragmentShareDeviceSecondBindingImpl extends FragmentShareDeviceSecondBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // The tab layout and confirm button carry no expressions, so they are only located by id
        // into slots 3 and 4.
        sViewsWithIds.put(R.id.tab_layout, 3);
        sViewsWithIds.put(R.id.btn_confirm, 4);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private final View.OnClickListener mCallback85;

    // writes the typed account back into the model
    private InverseBindingListener textWatcher =
        new InverseBindingListener() {
            @Override
            public void onChange() {
                // Runs on each text change of etAccount; when the model or its account LiveData is
                // null, the typed text is not stored.
                String callbackArg_0 = TextViewBindingAdapter.getTextString(etAccount);
                ShareModel shareModel = mShareModel;

                boolean shareModelJavaLangObjectNull = false;
                MutableLiveData<String> shareModelAccount = null;
                boolean shareModelAccountJavaLangObjectNull = false;

                shareModelJavaLangObjectNull = (shareModel) != (null);
                if (shareModelJavaLangObjectNull) {
                    shareModelAccount = shareModel.getAccount();

                    shareModelAccountJavaLangObjectNull = (shareModelAccount) != (null);
                    if (shareModelAccountJavaLangObjectNull) {
                        // setValue also reaches this binding's own observer and sets bit 0x1, so
                        // the next pass writes the same text back to etAccount, which
                        // TextViewBindingAdapter.setText leaves alone when the text is unchanged.
                        shareModelAccount.setValue(callbackArg_0);
                    }
                }
            }
        };

    public FragmentShareDeviceSecondBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentShareDeviceSecondBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two local fields: slot 0 observes the account LiveData and slot 1 the country code,
        // matching the updateLiveDataRegistration calls and onFieldChange.
        super(bindingComponent, root, 2
            , (AppCompatButton) bindings[4]
            , (MaterialEditText) bindings[1]
            , (MaterialEditText) bindings[2]
            , (TabLayout) bindings[3]
            );
        this.etAccount.setTag(null);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.etTips.setTag(null);
        setRootTag(root);
        // listeners
        mCallback85 = new OnClickListener(this, 1);
        invalidateAll();
    }

    private boolean onChangeShareModelAccount(MutableLiveData<String> shareModelAccount, int fieldId) {
        // A LiveData change arrives with fieldId 0 and sets the account bit; any other id returns
        // false, so no rebind is requested.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeShareModelCountryCode(MutableLiveData<String> shareModelCountryCode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // The source id is not checked because only one listener exists; a null activity makes the
        // tap do nothing.
        boolean shareDeviceActivityJavaLangObjectNull = false;
        ShareDeviceActivity shareDeviceActivity = mShareDeviceActivity;

        shareDeviceActivityJavaLangObjectNull = (shareDeviceActivity) != (null);
        if (shareDeviceActivityJavaLangObjectNull) {
            shareDeviceActivity.openCountryPicker();
        }
    }

    @Override
    public void setShareDeviceActivity(@Nullable ShareDeviceActivity shareDeviceActivity) {
        this.mShareDeviceActivity = shareDeviceActivity;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setShareModel(@Nullable ShareModel shareModel) {
        this.mShareModel = shareModel;
        synchronized(this) {
            // Bit 0x8 lies in both the 0x19 and 0x1a masks, so a new model makes the next pass
            // re-read and re-register both LiveData values.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        ShareDeviceActivity shareDeviceActivity = mShareDeviceActivity;
        ShareModel shareModel = mShareModel;
        // 0x14 combines the activity bit 0x4 and the initial-bind bit 0x10; only these bits lead
        // to a re-check of the current type.
        long typeDirtyFlags = dirtyFlags & 0x14L;
        int countryCodeVisibility;
        if (typeDirtyFlags != 0) {
            String phoneType;
            String currentType;
            if (shareDeviceActivity != null) {
                phoneType = shareDeviceActivity.getPhoneType();
                currentType = shareDeviceActivity.getCurrentType();
            } else {
                currentType = null;
                phoneType = null;
            }
            // TextUtils.equals counts two nulls as equal, so with no activity set both values are
            // null and etTips stays VISIBLE; with an activity, a current type that differs from
            // the phone type hides it with GONE.
            boolean isPhoneType = TextUtils.equals(currentType, phoneType);
            if (typeDirtyFlags != 0) {
                dirtyFlags |= isPhoneType ? 0x40L : 0x20L;
            }
            if (!isPhoneType) {
                countryCodeVisibility = View.GONE;
            } else {
                countryCodeVisibility = View.VISIBLE;
            }
        } else {
            // This value goes unused here, since visibility is only applied under the same 0x14
            // mask.
            countryCodeVisibility = View.VISIBLE;
        }
        String shareModelAccountValue;
        String countryCodeText;
        // 0x1b is any of account 0x1, country code 0x2, model 0x8 or initial bind 0x10; a change
        // of the activity alone skips both text values.
        if ((dirtyFlags & 0x1bL) != 0) {
            // 0x19 leaves out the country-code bit, so a country-code change alone does not
            // re-read or rewrite the account text.
            if ((dirtyFlags & 0x19L) != 0) {
                LiveData<String> shareModelAccount;
                if (shareModel != null) {
                    shareModelAccount = shareModel.getAccount();
                } else {
                    shareModelAccount = null;
                }
                // Puts the current model's account LiveData into observer slot 0, so its later
                // changes reach onChangeShareModelAccount; this runs again whenever the model is
                // replaced.
                updateLiveDataRegistration(0, shareModelAccount);
                if (shareModelAccount != null) {
                    shareModelAccountValue = shareModelAccount.getValue();
                } else {
                    shareModelAccountValue = null;
                }
            } else {
                shareModelAccountValue = null;
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                LiveData<String> shareModelCountryCode;
                if (shareModel != null) {
                    shareModelCountryCode = shareModel.getCountryCode();
                } else {
                    shareModelCountryCode = null;
                }
                updateLiveDataRegistration(1, shareModelCountryCode);
                // A country code of 86 gives "+ 86"; with no model, or a LiveData holding no
                // value, string concatenation yields "+ null".
                countryCodeText = "+ " + (shareModelCountryCode != null ? shareModelCountryCode.getValue() : null);
            } else {
                countryCodeText = null;
            }
        } else {
            countryCodeText = null;
            shareModelAccountValue = null;
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.etAccount, shareModelAccountValue);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // Attached once, on the initial bind; the three nulls leave out the before, on and
            // after text callbacks, so only textWatcher hears of edits.
            TextViewBindingAdapter.setTextWatcher(this.etAccount, null, null, null, textWatcher);
            this.etTips.setOnClickListener(mCallback85);
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            TextViewBindingAdapter.setText(this.etTips, countryCodeText);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // Visibility follows only the activity and initial-bind bits, so a change in the
            // activity's current type shows here only after setShareDeviceActivity or
            // invalidateAll is called again.
            this.etTips.setVisibility(countryCodeVisibility);
        }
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
    public void invalidateAll() {
        synchronized(this) {
                // Replacing pending bits with 0x10 loses nothing, because every mask tested in
                // executeBindings includes 0x10.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by observer slot: slot 0 goes to the account handler, slot 1 to the country-code
        // handler, and any other slot returns false.
        if (localFieldId != 0) {
            if (localFieldId != 1) {
                return false;
            }
            return onChangeShareModelCountryCode((MutableLiveData<String>) object, fieldId);
        }
        return onChangeShareModelAccount((MutableLiveData<String>) object, fieldId);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the activity and id 3 the model; any other id returns false.
        if (1 == variableId) {
            setShareDeviceActivity((ShareDeviceActivity) variable);
        }
        else if (3 == variableId) {
            setShareModel((ShareModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /* dirty flag
        0x1L: shareModel account
        0x2L: shareModel country code
        0x4L: shareDeviceActivity
        0x8L: shareModel
        0x10L: initial bind
        0x20L / 0x40L: current type is not / is the phone type
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
