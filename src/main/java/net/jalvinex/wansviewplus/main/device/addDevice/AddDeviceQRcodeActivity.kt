/*
 * Shows a QR code image passed in as raw bytes. start puts the bytes in the "imageData" extra, and
 * initData reads them back and has ImageLoader draw them into the image view. Tapping the image
 * closes the screen.
 */
package net.jalvinex.wansviewplus.main.device.addDevice

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity
import net.jalvinex.wansviewplus.support.utils.ImageLoader

class AddDeviceQRcodeActivity : BaseTittleActivity() {
    /**
     * Because it is lateinit, initView must run before initData or initListener touch it.
     */
    private lateinit var qrImageView:ImageView
    private var imageData: ByteArray? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_add_device_qrcode
    }

    override fun hasTittle(): Boolean {
        return false
    }

    override fun initView() {
        qrImageView = findViewById<View>(R.id.iv_qr_code) as ImageView
    }

    override fun initData() {
        val intent: Intent? = getIntent()
        // This is null when the activity was launched without the extra instead of through start.
        imageData = intent?.getByteArrayExtra("imageData")
        val loader: ImageLoader = ImageLoader.getInstance()
        loader.loadContextBytes(this, imageData, qrImageView)
    }

    override fun initListener() {
        qrImageView.setOnClickListener { finish() }
    }

    companion object {
        fun start(context: Context, imageData: ByteArray) {
            val intent = Intent(context, AddDeviceQRcodeActivity::class.java)
            intent.putExtra("imageData", imageData)
            context.startActivity(intent)
        }
    }
}
