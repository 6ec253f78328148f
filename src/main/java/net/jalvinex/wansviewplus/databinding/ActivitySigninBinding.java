/*
 * Base binding of the activity_signin layout. It holds the layout's views as final fields, set
 * once from the views its subclass finds. It also holds the two bindable variables, activity and
 * viewModel, whose setters the subclass implements so that setting them schedules a rebind.
 */
package net.jalvinex.wansviewplus.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import net.jalvinex.wansviewplus.main.account.SigninActivity;
import net.jalvinex.wansviewplus.main.account.viewmodel.SigninViewModel;
import net.jalvinex.wansviewplus.support.customview.materialEditText.MaterialEditText;

public abstract class ActivitySigninBinding extends ViewDataBinding {

  @NonNull
  public final Button btnGoogle;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final MaterialEditText etAccount;

  @NonNull
  public final MaterialEditText etPassword;

  @NonNull
  public final TextView tvDiagnose;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvForgotPassword;

  @NonNull
  public final TextView tvPhoneSignIn;

  @NonNull
  public final TextView tvSignUp;

  /**
   * Written only by the subclass setters; both getters return null until the matching setter runs.
   */
  @Bindable
  protected SigninActivity mActivity;

  @Bindable
  protected SigninViewModel mViewModel;

  /**
   * _localFieldCount is the number of observable slots the subclass tracks;
   * ActivitySigninBindingImpl passes 5, one per LiveData.
   */
  protected ActivitySigninBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnGoogle, Button btnSignIn, MaterialEditText etAccount, MaterialEditText etPassword,
      TextView tvDiagnose, TextView tvError, TextView tvForgotPassword, TextView tvPhoneSignIn,
      TextView tvSignUp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGoogle = btnGoogle;
    this.btnSignIn = btnSignIn;
    this.etAccount = etAccount;
    this.etPassword = etPassword;
    this.tvDiagnose = tvDiagnose;
    this.tvError = tvError;
    this.tvForgotPassword = tvForgotPassword;
    this.tvPhoneSignIn = tvPhoneSignIn;
    this.tvSignUp = tvSignUp;
  }

  /**
   * Setting either variable does not touch the views at once; the subclass marks a flag and
   * requests a rebind.
   */
  public abstract void setActivity(@Nullable SigninActivity activity);

  @Nullable
  public SigninActivity getActivity() {
    return mActivity;
  }

  public abstract void setViewModel(@Nullable SigninViewModel viewModel);

  @Nullable
  public SigninViewModel getViewModel() {
    return mViewModel;
  }
}
