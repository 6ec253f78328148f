/*
 * Collects an e-mail and, when asked, the password, then sends both through
 * UserApiUnit.signinWithAccount. start passes needPassword, which only decides whether the
 * password field shows. On success it opens ActiveSuccessActivity with the e-mail and from_bind
 * and closes itself; on failure it toasts the server's message.
 */
package net.jalvinex.wansviewplus.main.mine.bind

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.account.ActiveSuccessActivity
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity
import net.jalvinex.wansviewplus.support.core.api.ResultCallback
import net.jalvinex.wansviewplus.support.core.api.UserApiUnit
import net.jalvinex.wansviewplus.support.utils.ToastUtils

/**
 * Binds an e-mail to the account: the server mails a confirmation link (ActiveSuccessActivity
 * says so). With needPassword the account password goes along (the "emailbind" challenge).
 */
class BoundEmailActivity : BaseTittleActivity() {

    companion object launcher {
        fun start(context: Context, needPassword: Boolean) {
            context.startActivity(Intent(context, BoundEmailActivity::class.java).putExtra("needPassword", needPassword))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_bound_email

    override fun initView() {
        toolbar.setTittle(R.string.me_bound_email)
        // Otherwise the field stays hidden, yet bind still reads its text and sends it as the
        // password.
        if (intent.getBooleanExtra("needPassword", false)) {
            findViewById<View>(R.id.et_password).visibility = View.VISIBLE
        }
        findViewById<View>(R.id.btn_ok).setOnClickListener { bind() }
    }

    private fun bind() {
        // Only the e-mail is trimmed; the password goes as typed.
        val email = findViewById<EditText>(R.id.et_email).text.toString().trim()
        val password = findViewById<EditText>(R.id.et_password).text.toString()
        // The "wait" tag pairs this dialog with the dismiss calls in both callbacks, so it is
        // closed whichever answer comes back.
        progressDialogManager.show("wait", this)
        UserApiUnit(this).signinWithAccount(email, password, object : ResultCallback<Any> {
            override fun onSuccess(result: Any?) {
                progressDialogManager.dismiss("wait", -1)
                startActivity(Intent(this@BoundEmailActivity, ActiveSuccessActivity::class.java)
                    .putExtra("email", email).putExtra("from", "from_bind"))
                // Closing here means back from the success screen skips this form.
                finish()
            }

            override fun onFail(errcode: Int, errmsg: String?) {
                progressDialogManager.dismiss("wait", -1)
                ToastUtils.show(errmsg)
            }
        })
    }
}
