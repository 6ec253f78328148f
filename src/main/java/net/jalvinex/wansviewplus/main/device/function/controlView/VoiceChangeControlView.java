/*
 * Builds the voice-change panel. bindViews looks up the title, the radio group and the three
 * option labels, fills the option count into the title and attaches the selection listener. setup
 * adds nothing. Each selection recolours the option labels and passes the matching VoiceType to
 * changeVoice.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.device.kSeriesCamera.customs.VoiceType;

/**
 * Offers three voice types and applies the chosen one through the player's changeSound. No voice
 * is applied until the user picks one.
 */
public class VoiceChangeControlView extends AbstractControlView {

    private TextView typesLabel;
    private RadioGroup voiceGroup;
    private TextView originText, uncleText, funnyText;


    public VoiceChangeControlView(Context context) {
       super(context);
    }

    @Override
    String getTittle() {
        return contentView.getContext().getString(R.string.play_voice_change);
    }

    @SuppressLint("StringFormatMatches")
    @Override
    void bindViews(View contentView) {
        typesLabel = findViewById(R.id.tv_voice_types);
        voiceGroup = findViewById(R.id.rg_voices);
        originText = findViewById(R.id.tv_voice_origin);
        uncleText = findViewById(R.id.tv_voice_uncle);
        funnyText = findViewById(R.id.tv_voice_funny);

        // The title format takes the number of voice types, passed as 3 to match the three radio
        // options. The lint suppression on this method covers this format call.
        typesLabel.setText(String.format(this.contentView.getContext().getString(R.string.play_voice_tittle), 3));
        voiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The selected option's label turns gray_first and the other two gray_second. An
                // id outside the three options changes nothing and applies no voice.
                switch (checkedId) {
                    case R.id.rb_voice_origin:
                        originText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.gray_first));
                        uncleText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.gray_second));
                        funnyText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.gray_second));
                        changeVoice(VoiceType.VOICE_ORIGIN);
                        break;
                    case R.id.rb_voice_uncle:
                        originText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.gray_second));
                        uncleText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.gray_first));
                        funnyText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.gray_second));
                        changeVoice(VoiceType.VOICE_UNCLE);
                        break;
                    case R.id.rb_voice_funny:
                        originText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.gray_second));
                        uncleText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.gray_second));
                        funnyText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.gray_first));
                        changeVoice(VoiceType.VOICE_FUNNY);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void setup() {

    }

    private void changeVoice(VoiceType voiceType) {
        // With no media the choice only recolours the labels.
        if(media != null) {
            media.changeSound(voiceType);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_camera_voice;
    }
}
