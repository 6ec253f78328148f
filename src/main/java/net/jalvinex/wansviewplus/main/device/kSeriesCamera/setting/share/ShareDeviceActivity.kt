/*
 * Hosts a two-step device sharing flow: step 0 shows ShareDeviceFirstFragment and step 1 shows
 * ShareDeviceSecondFragment, each swapped into fragment_root. The device id from the launching
 * Intent is posted into a ShareModel, and the fragments take that model from this activity, so
 * they share the account, country and device fields. Back on step 1 returns to step 0; otherwise
 * it closes the activity.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.setting.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import net.jalvinex.base.viewmodel.ViewModelHelper
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.account.CountryCodeActivity
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity
import net.jalvinex.wansviewplus.support.customview.dialog.InviteExplanationDialog

class ShareDeviceActivity : BaseTittleActivity() {
    private var firstFragment: ShareDeviceFirstFragment? = null
    private var secondFragment: ShareDeviceSecondFragment? = null

    lateinit var shareModel:ShareModel

    private var deviceId:String?=null

    /**
     * 0 while the first fragment is shown and 1 on the second; onBackPressed uses it to choose
     * between going back a step and finishing.
     */
    private var step: Int = 0

    val emailType = "email"
    val phoneType = "phone"
    val allyType = "ally"

    /**
     * Set to the chosen type string when a type is picked; empty until then.
     */
    var currentType = ""

    override fun getLayoutId(): Int = R.layout.activity_share_device

    override fun hasTittle(): Boolean = true

    override fun initData() {
        super.initData()
        deviceId=intent.getStringExtra("deviceId")

        // Created before the first fragment is attached, because the fragments read shareModel
        // from this activity in onCreateView, and the lateinit field would throw if read before
        // this.
        shareModel= ViewModelHelper.get(this,ShareModel::class.java)
        // postValue applies the id on the main thread later, not at once.
        shareModel.deviceId.postValue(deviceId)
        firstFragment = ShareDeviceFirstFragment()
        replaceFragment(firstFragment!!)
    }

    override fun initView() {
        super.initView()
        toolbar.setLeftImg(R.mipmap.ic_back)
        toolbar.setTittle(getString(R.string.set_share_device))
        toolbar.setRightImg(R.mipmap.ic_know_more_dark)
    }

    private fun showTipDialog() {
        InviteExplanationDialog(this).show()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.fl_right -> {
                showTipDialog()
            }
        }
    }

    private fun showFirstFragment() {
        if (firstFragment == null) {
            firstFragment = ShareDeviceFirstFragment()
        }
        // Clearing the second fragment makes the next selectType or selectTypeQuietly build a new
        // instance instead of reusing the old one.
        secondFragment = null
        replaceFragment(firstFragment!!)
        step = 0
    }

    /**
     * Used when the user picks a share type: "ally" also opens the explanation dialog, and the
     * account is cleared before the second step appears.
     */
    fun selectType(type: String) {
        currentType = type
        if (TextUtils.equals(type, allyType)) {
            showTipDialog()
        }

        //通知username的view去更新 clear数据
        shareModel.account.postValue("")

        if (secondFragment == null) {
            secondFragment = ShareDeviceSecondFragment()
        }
        replaceFragment(secondFragment!!)
        step = 1
    }

    /**
     * Works like selectType but shows no dialog and leaves the account alone, so a value the
     * caller has just set on shareModel.account carries into the second step.
     */
    fun selectTypeQuietly(type: String) {
        currentType = type
        if (secondFragment == null) {
            secondFragment = ShareDeviceSecondFragment()
        }
        replaceFragment(secondFragment!!)
        step = 1
    }

    fun replaceFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.slide_right_in,
            R.anim.slide_left_out,
            R.anim.slide_left_in,
            R.anim.slide_right_out
        )
        transaction.replace(R.id.fragment_root, fragment)
        // The synchronous commit puts the fragment in place before this returns, and allowing
        // state loss lets the swap run even after the activity's state has been saved.
        transaction.commitNowAllowingStateLoss()
    }

    fun openCountryPicker() {
        CountryCodeActivity.start(this, shareModel.countryCode.value, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 with RESULT_OK and extras is handled as the country picker's result; the
        // name and code are posted to the model so views bound to them update.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            val name = data.getStringExtra("currentName")
            val code = data.getStringExtra("currentCode")
            shareModel.countryName.postValue(name)
            shareModel.countryCode.postValue(code)
        }
    }

    companion object {
        /**
         * initData reads the id back under the same "deviceId" key.
         */
        fun start(context: Context, deviceId: String) {
            val intent = Intent(context, ShareDeviceActivity::class.java)
            intent.putExtra("deviceId", deviceId)
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        if (step == 1) {
            showFirstFragment()
        } else {
            finish()
        }
    }
}
