/*
 * Runs the second step of sharing a camera. The user picks email, phone or third-party account on
 * a tab, types the recipient, and confirm sends a share request for the device whose id is held in
 * the host ShareDeviceActivity's ShareModel. The activity also holds the current account type. The
 * initial tab follows that type, and later tab changes write it back and reset the input field. A
 * text watcher enables confirm only for input that fits the selected tab. On success a
 * ShareSuccessDialog opens; closing it, or returning to this fragment after its send action,
 * finishes the activity.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share

import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import java.util.regex.Pattern
import net.jalvinex.base.common.ObjectCopier
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.databinding.FragmentShareDeviceSecondBinding
import net.jalvinex.wansviewplus.main.application.MainApplication
import net.jalvinex.wansviewplus.support.core.api.ResultCallback
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit
import net.jalvinex.wansviewplus.support.core.bean.device.ShareDeviceBean
import net.jalvinex.wansviewplus.support.core.device.Camera
import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog
import net.jalvinex.wansviewplus.support.customview.dialog.ShareSuccessDialog
import net.jalvinex.wansviewplus.support.customview.materialEditText.MaterialEditText
import net.jalvinex.wansviewplus.support.tools.ToolsUtils
import net.jalvinex.wansviewplus.support.utils.DisplayUtils

class ShareDeviceSecondFragment : Fragment() {
    lateinit var mViewModel: ShareModel
    private lateinit var binding: FragmentShareDeviceSecondBinding
    var confirmButton: AppCompatButton? = null
        private set
    private var regionEditText: MaterialEditText? = null
    var userNameEditText: MaterialEditText? = null
        private set
    lateinit var tabLayout: TabLayout
    /**
     * Set by the success dialog's send callback, so that the next onResume finishes the host
     * activity.
     */
    private var finishOnResume = false
    /**
     * Records that the stored phone account has already been split into country code and number.
     * It is saved in the instance state so that a recreated view does not split the already
     * shortened number a second time.
     */
    private var accountSplit = false
    /**
     * Loading indicator shown and dismissed under the tag "wait" around the share request.
     */
    val dialogManager: LoadingDialog = LoadingDialog.getInstance()

    private fun isValidAccount(account: String): Boolean {
        val pattern = Pattern.compile("^[AG][A-HJ-NP-Z2-9]{15}$")
        val matcher = pattern.matcher(account)
        return matcher.matches()
    }

    private fun showShareDialog(bean: ShareDeviceBean) {
        // The dialog exists only while the binding holds the activity; without it nothing is shown
        // and no listener is set.
        val dialog: ShareSuccessDialog? =
            binding.shareDeviceActivity?.let { ShareSuccessDialog(it, bean) }
        dialog?.setListener(object : ShareSuccessDialog.ShareSuccessListener {
            override fun send() {
                finishOnResume = true
            }

            override fun onClose() {
                binding.shareDeviceActivity?.finish()
            }
        })
        dialog?.show()
    }

    /**
     * Removes at most three leading zeros, testing the longest prefix first: "0086" gives "86",
     * "0001" gives "1", "0000" gives "0", and "44" is returned unchanged.
     */
    private fun stripLeadingZeros(input: String): String {
        return if (input.startsWith("000")) {
            input.substring(3, input.length)
        } else if (input.startsWith("00")) {
            input.substring(2, input.length)
        } else if (input.startsWith("0")) {
            input.substring(1, input.length)
        } else {
            input
        }
    }

    private fun sendShareRequest() {
        dialogManager.show("wait", activity)
        var userName = mViewModel.account.value.toString()
        // On the phone tab, the model's country code with any leading plus removed (for example
        // "+86" becomes "86") is passed to ObjectCopier.formatCountryCode, and the result is
        // prefixed to the number.
        if (tabLayout.selectedTabPosition == 1) {
            userName = ObjectCopier.formatCountryCode(mViewModel.countryCode.value.toString().removePrefix("+")) + userName
        }
        // Maps tab positions to the type sent to the API: 0 is email, 1 is phone, 2 is ally, and
        // any other position sends an empty type.
        val type: String =
            if (tabLayout.selectedTabPosition == 0) "email" else if (tabLayout.selectedTabPosition == 1) "phone" else if (tabLayout.selectedTabPosition == 2) "ally" else ""
        val deviceId = mViewModel.deviceId.value as String
        // The cache entry under the model's deviceId must be a Camera for this cast to hold; its
        // prodName goes with the request.
        val device = MainApplication.getInstance().deviceCache[deviceId] as Camera
        val prodName = device.prodName
        UserApiUnit(activity).shareDeviceWithName(
            deviceId,
            userName,
            type,
            prodName,
            object : ResultCallback<ShareDeviceBean?> {
                override fun onSuccess(shareDeviceBean: ShareDeviceBean?) {
                    // Both callbacks dismiss the "wait" indicator first. A success with a null
                    // bean shows nothing further.
                    dialogManager.dismiss("wait", 1)
                    if (shareDeviceBean != null) {
                        showShareDialog(shareDeviceBean)
                    }
                }

                override fun onFail(code: Int, message: String?) {
                    dialogManager.dismiss("wait", 1)
                    // The server's failure message appears as an error on the account field, so
                    // the user can correct it and retry.
                    userNameEditText?.setError(message)
                }
            })
    }

    private fun updateInputForTab(tabPosition: Int) {
        // Clearing first means a value typed under one tab, such as an email, never carries over
        // into another tab's field.
        userNameEditText?.setText("")
        when (tabPosition) {
            0 -> {
                userNameEditText?.setPaddings(0, 0, 0, 0)
                regionEditText?.setVisibility(View.GONE)
                userNameEditText?.setMet_floatingLabelText(getString(R.string.set_share_email_account))
                userNameEditText?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                userNameEditText?.setHint(getString(R.string.set_share_email_account))
            }
            1 -> {
                // The phone tab pads the field 70dp on the left and shows the region field. The
                // other two tabs remove the padding and hide it.
                userNameEditText?.setPaddings(
                    DisplayUtils.dpToPx(context, 70),
                    0,
                    0,
                    0
                )
                regionEditText?.setVisibility(View.VISIBLE)
                userNameEditText?.setMet_floatingLabelText(getString(R.string.set_share_phone_account))
                userNameEditText?.setHint(getString(R.string.set_share_phone_account))
                userNameEditText?.setInputType(InputType.TYPE_CLASS_PHONE)
            }
            2 -> {
                userNameEditText?.setPaddings(0, 0, 0, 0)
                regionEditText?.setVisibility(View.GONE)
                userNameEditText?.setMet_floatingLabelText(getString(R.string.set_share_third_account))
                userNameEditText?.setHint(getString(R.string.set_share_third_account))
                userNameEditText?.setInputType(InputType.TYPE_CLASS_TEXT)
            }
        }
    }
    private fun setupTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.login_email), 0)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.login_phone_number), 1)
        tabLayout.addTab(tabLayout.newTab().setText(R.string.set_share_third_party), 2)
        // The initial tab follows the activity's currentType: the email type selects 0, the phone
        // type selects 1, and anything else, including null, selects 2.
        if (TextUtils.equals(
                binding.shareDeviceActivity?.currentType,
                binding.shareDeviceActivity?.emailType
            )
        ) {
            tabLayout.selectTab(tabLayout.getTabAt(0))
        } else if (TextUtils.equals(
                binding.shareDeviceActivity?.currentType,
                binding.shareDeviceActivity?.phoneType
            )
        ) {
            tabLayout.selectTab(tabLayout.getTabAt(1))
        } else {
            tabLayout.selectTab(tabLayout.getTabAt(2))
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Writes the chosen type back to the activity, so its currentType matches the tab
                // after every user change.
                when (tab?.position) {
                    0 -> {
                        binding.shareDeviceActivity?.currentType =
                            binding.shareDeviceActivity?.emailType.toString()
                    }
                    1 -> {
                        binding.shareDeviceActivity?.currentType =
                            binding.shareDeviceActivity?.phoneType.toString()
                    }
                    2 -> {
                        binding.shareDeviceActivity?.currentType =
                            binding.shareDeviceActivity?.allyType.toString()
                    }
                }
                if (tab != null) {
                    updateInputForTab(tab.position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // The listener was added after the initial selection, so that selection did not reach it.
        // This call applies the input settings for the starting tab.
        updateInputForTab(tabLayout.selectedTabPosition)
    }
    private fun setupInputListeners() {
        // Loads the default country before the split below, so a split stored account can
        // overwrite countryCode; countryName keeps the default.
        mViewModel.loadDefaultCountry()
        userNameEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Enables confirm per tab: tab 0 needs a valid email, tab 2 needs isValidAccount,
                // and the phone tab accepts any non-empty text. Because the watcher is attached
                // after setupTabs, the initial clear in updateInputForTab does not reach it.
                when (tabLayout.selectedTabPosition) {
                    0 -> confirmButton?.isEnabled = ToolsUtils.isEmail(s.toString())
                    2 -> confirmButton?.isEnabled = isValidAccount(s.toString())
                    else -> confirmButton?.isEnabled = !TextUtils.isEmpty(s)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        if (!TextUtils.isEmpty(mViewModel.account.value)) {
            if (TextUtils.equals(
                    binding.shareDeviceActivity?.currentType,
                    binding.shareDeviceActivity?.phoneType
                ) && !accountSplit
            ) {
                // The first four characters hold the country code, the rest is the number
                accountSplit = true
                // Traces as follows: "008613800000000" gives code "0086", stripped to "86", and
                // account "13800000000".
                val value = mViewModel.account.value.toString()
                val code = value.substring(0, 4)
                val account = value.substring(4, value.length)
                val c = stripLeadingZeros(code)
                mViewModel.countryCode.value = c
                mViewModel.account.value = account
            }
        } else {
            // A null or empty account is normalised to an empty string.
            mViewModel.account.value = ""
        }
    }
    private fun setupConfirmButton() {
        confirmButton?.setOnClickListener { sendShareRequest() }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_share_device_second, container, false)
        binding.lifecycleOwner = this
        // The host must be a ShareDeviceActivity, otherwise these casts throw ClassCastException.
        // The view model is taken from the activity, so this fragment shares its state with the
        // activity.
        binding.shareDeviceActivity = context as ShareDeviceActivity
        mViewModel = (context as ShareDeviceActivity).shareModel
        binding.setShareModel(mViewModel)
        // A clickable root consumes touches, so taps do not fall through to views beneath this
        // fragment.
        binding.root.isClickable = true
        return binding.root
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState?.getBoolean("accountSplit") == true) accountSplit = true
        tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        userNameEditText = view.findViewById<MaterialEditText>(R.id.editText_userName)
        regionEditText = view.findViewById<MaterialEditText>(R.id.met_region)
        confirmButton = view.findViewById<AppCompatButton>(R.id.btn_confirm)
        // The views are looked up first. setupTabs must run before setupInputListeners, because
        // the watcher reads the selected tab.
        setupTabs()
        setupInputListeners()
        setupConfirmButton()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("accountSplit", accountSplit)
    }

    override fun onResume() {
        super.onResume()
        // Becomes true only after the user chose send in the success dialog, so coming back here
        // closes the share screen.
        if (finishOnResume) {
            binding.shareDeviceActivity?.finish()
        }
    }
}
