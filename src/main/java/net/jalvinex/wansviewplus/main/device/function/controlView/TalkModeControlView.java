/*
 * Lets the user choose between two talk modes, hold (0) and tap (1), with a radio group. The
 * choice is stored on the camera and passed to an optional IndexCallback. setup must follow
 * bindViews: it preselects tap when the camera's current mode is 1 and only then attaches the
 * listener. The initial selection therefore neither stores the mode nor fires the callback.
 */
package net.jalvinex.wansviewplus.main.device.function.controlView;

import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.jalvinex.septekon.R;
import net.jalvinex.wansviewplus.main.device.function.callback.IndexCallback;

public class TalkModeControlView extends AbstractControlView {

    private RadioGroup talkModeGroup;
    private TextView holdText, tapText;

    private IndexCallback talkModeCallback;

    public TalkModeControlView(Context context) {
        super(context);
    }

    @Override
    String getTittle() {
        return contentView.getContext().getString(R.string.play_talk_mode);
    }

    @Override
    void bindViews(View contentView) {
        talkModeGroup = contentView.findViewById(R.id.rg_talk);
        holdText = contentView.findViewById(R.id.tv_talk_hold);
        tapText = contentView.findViewById(R.id.tv_talk_tap);
    }

    @Override
    public void setup() {
        // Any mode other than 1 leaves the layout's own default selection in place.
        if (camera.getCurrentTalkMode() == 1) {
            talkModeGroup.check(R.id.rb_talk_tap);
        }
        talkModeGroup.setOnCheckedChangeListener((group, checkedId) -> onTalkModeChanged(group, checkedId));
    }

    @Override
    int getLayoutId() {
        return R.layout.layout_camera_talk_mode;
    }

    /**
     * May be set before or after setup; while it is null, changes only update the labels and the
     * camera.
     */
    public void setTalkModeCallback(IndexCallback talkModeCallback) {
        this.talkModeCallback = talkModeCallback;
    }

    /**
     * The chosen label turns colorPrimary and the other gray_first. The index passed to the
     * callback always equals the mode just stored on the camera.
     */
    private void onTalkModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_talk_hold) {
            holdText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.colorPrimary));
            tapText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.gray_first));
            camera.setCurrentTalkMode(0);
            if (talkModeCallback != null) {
                talkModeCallback.onIndexChanged(0);
            }
        } else if (checkedId == R.id.rb_talk_tap) {
            holdText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.gray_first));
            tapText.setTextColor(ContextCompat.getColor(contextRef.get(), R.color.colorPrimary));
            camera.setCurrentTalkMode(1);
            if (talkModeCallback != null) {
                talkModeCallback.onIndexChanged(1);
            }
        }
    }

}
