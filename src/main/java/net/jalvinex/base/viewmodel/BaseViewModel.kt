/*
 * Keeps the ViewState LiveData that BaseVMActivity observes; any holder of uiState() may set it.
 */
package net.jalvinex.base.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import net.jalvinex.base.state.ViewState

open class BaseViewModel : ViewModel() {
    private val state = MutableLiveData<ViewState>()

    fun uiState(): MutableLiveData<ViewState> = state
}
