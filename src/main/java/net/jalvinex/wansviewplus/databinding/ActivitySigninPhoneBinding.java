/*
 * Declares the view handles and the two bindable variables of the phone sign-in layout. A
 * generated subclass passes every view to the constructor once, and each view lands in its final
 * public field. The subclass also implements the abstract setters, which store a variable and
 * schedule a rebind. Callers read views straight from the fields and read variables back through
 * the getters, which return whatever the last setter stored and null before any setter call.
 */
package net.jalvinex.wansviewplus.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import net.jalvinex.wansviewplus.main.account.SigninPhoneActivity;
import net.jalvinex.wansviewplus.main.account.viewmodel.SigninPhoneViewModel;
import net.jalvinex.wansviewplus.support.customview.materialEditText.MaterialEditText;

public abstract class ActivitySigninPhoneBinding extends ViewDataBinding {

  @NonNull
  public final Button btnGoogle;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final TextInputEditText editTextPassword;

  @NonNull
  public final MaterialEditText editTextUserName;

  @NonNull
  public final TextInputLayout passwordInput;

  @NonNull
  public final TextView tvDiagnose;

  @NonNull
  public final TextView tvEmailSignIn;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvForgotPassword;

  @NonNull
  public final TextView tvRegion;

  @NonNull
  public final TextView tvSignUp;

  /**
   * The subclass reads this only when a click arrives, so replacing it changes which activity
   * handles taps without redrawing any view.
   */
  @Bindable
  protected SigninPhoneActivity mActivity;

  /**
   * Source of every displayed value and target of the two-way text fields; when it is null the
   * bound texts are set to null and the Google button stays visible.
   */
  @Bindable
  protected SigninPhoneViewModel mViewModel;

  /**
   * Each view argument is stored unchanged in its matching field, and _localFieldCount tells the
   * base class how many observable slots to track.
   */
  protected ActivitySigninPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnGoogle, Button btnSignIn, TextInputEditText editTextPassword,
      MaterialEditText editTextUserName, TextInputLayout passwordInput, TextView tvDiagnose,
      TextView tvEmailSignIn, TextView tvError, TextView tvForgotPassword, TextView tvRegion,
      TextView tvSignUp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGoogle = btnGoogle;
    this.btnSignIn = btnSignIn;
    this.editTextPassword = editTextPassword;
    this.editTextUserName = editTextUserName;
    this.passwordInput = passwordInput;
    this.tvDiagnose = tvDiagnose;
    this.tvEmailSignIn = tvEmailSignIn;
    this.tvError = tvError;
    this.tvForgotPassword = tvForgotPassword;
    this.tvRegion = tvRegion;
    this.tvSignUp = tvSignUp;
  }

  public abstract void setActivity(@Nullable SigninPhoneActivity activity);

  @Nullable
  public SigninPhoneActivity getActivity() {
    return mActivity;
  }

  public abstract void setViewModel(@Nullable SigninPhoneViewModel viewModel);

  @Nullable
  public SigninPhoneViewModel getViewModel() {
    return mViewModel;
  }
}
