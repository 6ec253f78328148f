/*
 * Draws a white incoming visitor-call screen with the following parts: a centred title, a space
 * for 16:9 video, centred device-name, tips and decline-time text, and round decline and accept
 * buttons near the bottom. onMeasure sets the video height and the starting radius from the width.
 * onLayout places the two button rects, which onDraw and onTouchEvent then read, so layout must
 * run before either. A touch-down on decline calls onBack.onDecline. A touch-down on accept calls
 * onBack.onAccept and animates radius, so the circle drawn last grows until the view hides itself.
 */
package net.jalvinex.wansviewplus.support.customview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import net.jalvinex.septekon.R
import net.jalvinex.wansviewplus.support.utils.DisplayUtils
import kotlin.math.sqrt

class VisitorCallView(context : Context, attrs: AttributeSet?): View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    private val callTitle = resources.getText(R.string.home_visitor_call).toString()
    private val tipsText = resources.getText(R.string.home_visitor_call_tips).toString()
    private val acceptLabel = resources.getText(R.string.home_visitor_call_accept).toString()
    private val declineLabel = resources.getText(R.string.home_visitor_call_decline).toString()
    /**
     * Drawn centred in onDraw; assigning it does not call invalidate, so the new text shows only
     * on the next redraw.
     */
    var textDeviceName = ""
    var textDeclineTime = ""
    /**
     * Nine sixteenths of the measured width, set in onMeasure; for example, 1080 px wide gives
     * 607.5 px.
     */
    private var videoHeight = 0f
    // Public so that ObjectAnimator can find the setter for the "radius" property
    var radius = 0f
        set(value) {
            field = value
            // Each animator step goes through this setter, so every frame is redrawn with the new
            // radius.
            invalidate()
        }
    /**
     * The casts throw ClassCastException if these mipmaps do not load as BitmapDrawable.
     */
    private val acceptIcon : BitmapDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_call_accept) as BitmapDrawable
    private val declineIcon : BitmapDrawable = ContextCompat.getDrawable(context, R.mipmap.ic_call_decline) as BitmapDrawable

    /**
     * Assigned only in onLayout; drawing or touching before the first layout throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var acceptRectF : RectF
    private lateinit var declineRectF : RectF

    /**
     * Must be set before the first touch-down lands on a button, or the lateinit access throws.
     */
    lateinit var onBack : OnCallActionListener
    lateinit var accept : ()->Unit
    lateinit var decline : ()->Unit

    init {
        paint.color = ContextCompat.getColor(context, R.color.gray_first)
        textPaint.color = ContextCompat.getColor(context, R.color.gray_second)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Renders into a software layer, so the XOR circle at the end combines with the pixels
        // this view has just drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        canvas?.let {  canvas ->
            canvas.drawColor(ContextCompat.getColor(context, R.color.white))

            val fontMetricsInt = textPaint.fontMetricsInt
            // Half the line height minus top (top is negative): top -40 and bottom 10 give 25 + 40
            // = 65. It uses textPaint's size at this moment, which is the size left from the
            // previous draw.
            val offY: Int =
                (fontMetricsInt.bottom - fontMetricsInt.top) / 2 - fontMetricsInt.top

            textPaint.textSize = DisplayUtils.spToPx(context, 18f).toFloat()
            val textTitleWidth = textPaint.measureText(callTitle)
            canvas.drawText(callTitle, (width - textTitleWidth) / 2, DisplayUtils.dpToPx(context, 74).toFloat(), textPaint)

            textPaint.textSize = DisplayUtils.spToPx(context, 20f).toFloat()
            val textDeviceWidth = textPaint.measureText(textDeviceName)
            // Baseline sits below the title at 74dp, one offY, a 16dp gap, the video height and
            // another 16dp.
            canvas.drawText(textDeviceName, (width - textDeviceWidth) / 2, DisplayUtils.dpToPx(context, 74).toFloat() + offY + DisplayUtils.dpToPx(context, 16).toFloat() + videoHeight + DisplayUtils.dpToPx(context, 16).toFloat(), textPaint)

            textPaint.textSize = DisplayUtils.spToPx(context, 14f).toFloat()
            val textTipsWidth = textPaint.measureText(tipsText)
            // Continues the stack with 14dp plus another offY below the device name.
            canvas.drawText(tipsText, (width - textTipsWidth) / 2, DisplayUtils.dpToPx(context, 74).toFloat() + offY + DisplayUtils.dpToPx(context, 16).toFloat() + videoHeight + DisplayUtils.dpToPx(context, 16).toFloat() +  + DisplayUtils.dpToPx(context, 14).toFloat() + offY, textPaint)

            textPaint.textSize = DisplayUtils.spToPx(context, 16f).toFloat()
            val textDeclineWidth = textPaint.measureText(textDeclineTime)
            // Adds a further 16dp plus offY below the tips line.
            canvas.drawText(textDeclineTime, (width - textDeclineWidth) / 2, DisplayUtils.dpToPx(context, 74).toFloat() + offY + DisplayUtils.dpToPx(context, 16).toFloat() + videoHeight + DisplayUtils.dpToPx(context, 16).toFloat() + DisplayUtils.dpToPx(context, 14).toFloat() + offY + DisplayUtils.dpToPx(context, 16).toFloat() + offY, textPaint)

            paint.color = ContextCompat.getColor(context, R.color.red_dot)
            // A 40dp-radius disc centred on the 48dp icon rect, so it reaches 16dp beyond the icon
            // on each side.
            canvas.drawCircle(declineRectF.left + (declineRectF.right - declineRectF.left)/2, declineRectF.top + (declineRectF.bottom - declineRectF.top)/2, DisplayUtils.dpToPx(context, 40).toFloat(), paint)
            canvas.drawBitmap(declineIcon.bitmap, null, declineRectF, paint)

            textPaint.textSize = DisplayUtils.spToPx(context, 14f).toFloat()
            val declineTextWidth = textPaint.measureText(declineLabel)
            // Label is centred under the button, with its baseline 36dp below the icon rect.
            canvas.drawText(declineLabel, declineRectF.left + (declineRectF.right - declineRectF.left)/2 - declineTextWidth/2, declineRectF.bottom + DisplayUtils.dpToPx(context, 36).toFloat(), textPaint)

            paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
            canvas.drawCircle(acceptRectF.left + (acceptRectF.right - acceptRectF.left)/2, acceptRectF.top + (acceptRectF.bottom - acceptRectF.top)/2, DisplayUtils.dpToPx(context, 40).toFloat(), paint)
            canvas.drawBitmap(acceptIcon.bitmap, null, acceptRectF, paint)

            textPaint.textSize = DisplayUtils.spToPx(context, 14f).toFloat()
            val acceptTextWidth = textPaint.measureText(acceptLabel)
            canvas.drawText(acceptLabel, acceptRectF.left + (acceptRectF.right - acceptRectF.left)/2 - acceptTextWidth/2, acceptRectF.bottom + DisplayUtils.dpToPx(context, 36).toFloat(), textPaint)

            paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
            // XOR clears the circle area out of the opaque content drawn above
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.XOR)
            // Centred at 90dp plus half the video height, so the starting radius of videoHeight/2
            // spans vertically from 90dp to 90dp + videoHeight.
            canvas.drawCircle((width)/2f, DisplayUtils.dpToPx(context, 90).toFloat() + videoHeight/2f, radius, paint)
            // Reset so the button discs in the next frame draw normally.
            paint.xfermode = null
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Right edge is width - 64dp and left is width - 112dp; vertically it runs from height -
        // 196dp to height - 148dp.
        acceptRectF = RectF(width.toFloat()-DisplayUtils.dpToPx(context, 48).toFloat()-DisplayUtils.dpToPx(context, 16).toFloat()-DisplayUtils.dpToPx(context, 48).toFloat(), height.toFloat()-DisplayUtils.dpToPx(context, 100).toFloat()-DisplayUtils.dpToPx(context, 48).toFloat()-DisplayUtils.dpToPx(context, 48).toFloat(), width.toFloat()-DisplayUtils.dpToPx(context, 48).toFloat()-DisplayUtils.dpToPx(context, 16).toFloat(), height.toFloat()-DisplayUtils.dpToPx(context, 100).toFloat()-DisplayUtils.dpToPx(context, 48).toFloat())
        // Mirrors the accept rect: 64dp to 112dp from the left edge, in the same vertical band.
        declineRectF = RectF(DisplayUtils.dpToPx(context, 64).toFloat(), height.toFloat()-DisplayUtils.dpToPx(context, 100).toFloat()-DisplayUtils.dpToPx(context, 48).toFloat()-DisplayUtils.dpToPx(context, 48).toFloat(), DisplayUtils.dpToPx(context, 64).toFloat()+DisplayUtils.dpToPx(context, 48).toFloat(), height.toFloat()-DisplayUtils.dpToPx(context, 100).toFloat()-DisplayUtils.dpToPx(context, 48).toFloat())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        videoHeight = measuredWidth * 9f/16f
        // The setter invalidates, and every measure pass resets radius to half the video height,
        // including during an animation.
        radius = videoHeight/2
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Only ACTION_DOWN is handled here; moves, ups and null events go to the default handling.
        if (event == null || event.action != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event)
        }
        val x = event.x
        val y = event.y
        // Strict comparisons leave the edges out, and the hit area is the 48dp icon rect, not the
        // larger 40dp-radius disc.
        if (x > declineRectF.left && x < declineRectF.right && y > declineRectF.top && y < declineRectF.bottom) {
            onBack.onDecline()
        } else if (x > acceptRectF.left && x < acceptRectF.right && y > acceptRectF.top && y < acceptRectF.bottom) {
            animateDismiss()
        }
        // Every handled down is consumed, including ones that miss both buttons.
        return true
    }

    private fun animateDismiss() {
        // The listener hears the accept before the animation starts, not after it ends.
        onBack.onAccept()
        val animator = ObjectAnimator()
        animator.target = this
        animator.propertyName = "radius"
        animator.duration = 2000L
        // Grow the cleared circle up to the view's diagonal
        animator.setFloatValues(radius, sqrt(width * width.toDouble() + height * height.toDouble()).toFloat())
        animator.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                // Hides the view once the circle is fully grown; radius keeps its final value.
                visibility = View.GONE
            }
        })
        animator.start()
    }

    interface OnCallActionListener {
        fun onAccept()

        fun onDecline()
    }
}
