package net.jalvinex.base.state

/** What a BaseViewModel request reports to its screen through uiState(). */
sealed class ViewState {
    data class Loading(val show: Boolean) : ViewState()
    data class Success(val data: Any?) : ViewState()
    data class Error(val message: String?) : ViewState()
}
