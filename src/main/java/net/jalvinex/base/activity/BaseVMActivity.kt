/*
 * Base for screens that pair a data-bound layout with a view model kept by the activity. onCreate
 * sets the content through data binding and makes the activity the binding's lifecycle owner. It
 * then fetches the view model of getViewModelClass() and starts observing its uiState() before
 * calling initData. So both lateinit properties are ready there, and any state set in initData
 * reaches the observer.
 */
package net.jalvinex.base.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import net.jalvinex.base.state.ViewState
import net.jalvinex.base.viewmodel.BaseViewModel
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog
import net.jalvinex.wansviewplus.support.utils.ToastUtils

/**
 * A data-bound screen with its view model: binds getLayoutId(), then initData(). The view model's
 * uiState() drives a loading dialog, onResponse (Success) and showErrorMessage (Error; a message it
 * does not take is toasted).
 */
abstract class BaseVMActivity<B : ViewDataBinding, VM : BaseViewModel> : AppCompatActivity() {
    protected lateinit var binding: B
    protected lateinit var viewModel: VM
    /**
     * Holds the runtime subclass name; it is the key passed to both the dialog's show and dismiss.
     */
    protected val logTag: String = javaClass.simpleName

    abstract fun getLayoutId(): Int

    abstract fun getViewModelClass(): Class<VM>

    protected open fun initData() {}

    protected open fun onResponse(responseBean: Any?) {}

    /**
     * Return true when the message was handled here; the default false lets onCreate toast it.
     */
    protected open fun showErrorMessage(message: String?): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        binding.lifecycleOwner = this
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        viewModel.uiState().observe(this) { state ->
            when (state) {
                is ViewState.Loading -> if (state.show) LoadingDialog.getInstance().show(logTag, this)
                        else LoadingDialog.getInstance().dismiss(logTag, 0)
                is ViewState.Success -> onResponse(state.data)
                is ViewState.Error -> if (!showErrorMessage(state.message)) ToastUtils.show(state.message)
            }
        }
        initData()
    }
}
