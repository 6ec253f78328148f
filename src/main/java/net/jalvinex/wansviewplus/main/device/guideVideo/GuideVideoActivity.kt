/*
 * Shows the guide video screen with no title and a black background. initView places an
 * ExoPlayerFragment with fullscreen enabled into the content container and links its two callbacks
 * to changes of screen orientation.
 */
package net.jalvinex.wansviewplus.main.device.guideVideo

import android.content.pm.ActivityInfo
import androidx.core.content.ContextCompat
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.main.application.BaseTittleActivity

/**
 * 新手指引界面
 */
class GuideVideoActivity : BaseTittleActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_guide_video
    }

    override fun hasTittle(): Boolean {
        return false
    }

    override fun setBackgroundColor(): Int {
        return ContextCompat.getColor(this,R.color.black)
    }

    override fun initView() {
        val fragment = ExoPlayerFragment.newInstance(true)
        // The callbacks are assigned before the transaction is committed, so the fragment can
        // reach them as soon as its button is clickable; commitAllowingStateLoss lets the commit
        // go through even after the state has been saved.
        fragment.fullscreenCallback = ::fullscreen
        fragment.exitFullscreenCallback = ::exitFullscreen
        supportFragmentManager.beginTransaction()
            .replace(R.id.layout_content, fragment)
            .commitAllowingStateLoss()
    }

    fun exitFullscreen() {
        // Unspecified, rather than portrait, hands the choice of orientation back to the system.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    fun fullscreen() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }
}
