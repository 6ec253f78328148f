/*
 * Compound view that inflates a three-option radio layout and sets a title from a format string
 * with the count 3. Each time the check changes, it colors the chosen label gray_first and the
 * other two gray_second. It then reports the matching VoiceType to an optional listener. The
 * listener is read on every change, so it can be assigned at any time after construction. No
 * callback fires until the checked button changes.
 */
package net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import net.jalvinex.septekon.R

class CameraVoiceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These lateinit fields are set in init right after inflate. findViewById can find them only
     * once the layout is inflated.
     */
    private lateinit var tv_voice_types: TextView
    private lateinit var rg_voices: RadioGroup
    private lateinit var tv_voice_origin: TextView
    private lateinit var tv_voice_uncle: TextView
    private lateinit var tv_voice_funny: TextView

    /**
     * While this is null, changes still recolor the labels but are not reported.
     */
    var onCheckedChangeListener: OnVoiceTypeListener? = null

    interface OnVoiceTypeListener {
        fun onVoiceTypeSelected(voiceType: VoiceType)
    }

    init {
        inflate(context, R.layout.layout_camera_voice, this)
        tv_voice_types = findViewById(R.id.tv_voice_types)
        rg_voices = findViewById(R.id.rg_voices)
        tv_voice_origin = findViewById(R.id.tv_voice_origin)
        tv_voice_uncle = findViewById(R.id.tv_voice_uncle)
        tv_voice_funny = findViewById(R.id.tv_voice_funny)

        // tv_voice_types shows the number of voice types
        val voiceTypeCount = 3
        // The count 3 matches the three radio cases handled below, so adding a voice needs both
        // changed.
        tv_voice_types.text = String.format(context.getString(R.string.play_voice_tittle), voiceTypeCount)

        // RadioGroup reports -1 after clearCheck. That id, like any other unknown one, matches no
        // branch: the colors stay and no callback is made.
        rg_voices.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_voice_origin -> {
                    tv_voice_origin.setTextColor(ContextCompat.getColor(context, R.color.gray_first))
                    tv_voice_uncle.setTextColor(ContextCompat.getColor(context, R.color.gray_second))
                    tv_voice_funny.setTextColor(ContextCompat.getColor(context, R.color.gray_second))
                    // The colors are set before the callback, so the listener already sees the new
                    // highlight.
                    onCheckedChangeListener?.onVoiceTypeSelected(VoiceType.VOICE_ORIGIN)
                }
                R.id.rb_voice_uncle -> {
                    tv_voice_origin.setTextColor(ContextCompat.getColor(context, R.color.gray_second))
                    tv_voice_uncle.setTextColor(ContextCompat.getColor(context, R.color.gray_first))
                    tv_voice_funny.setTextColor(ContextCompat.getColor(context, R.color.gray_second))
                    onCheckedChangeListener?.onVoiceTypeSelected(VoiceType.VOICE_UNCLE)
                }
                R.id.rb_voice_funny -> {
                    tv_voice_origin.setTextColor(ContextCompat.getColor(context, R.color.gray_second))
                    tv_voice_uncle.setTextColor(ContextCompat.getColor(context, R.color.gray_second))
                    tv_voice_funny.setTextColor(ContextCompat.getColor(context, R.color.gray_first))
                    onCheckedChangeListener?.onVoiceTypeSelected(VoiceType.VOICE_FUNNY)
                }
            }
        }
    }
}
