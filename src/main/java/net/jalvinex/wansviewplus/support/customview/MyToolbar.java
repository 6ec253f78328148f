package net.jalvinex.wansviewplus.support.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.jalvinex.septekon.R;

/**
 * The title bar of BaseTittleActivity (layout_toolbar): a left image in rl_left, the title, a
 * right text in rl_right and a right image in fl_right. A part shows once it is set; the host
 * gets the clicks of rl_left, rl_right and fl_right.
 */
public class MyToolbar extends FrameLayout {
    private final View leftLayout;
    private final View rightTextLayout;
    private final View rightImageLayout;
    private final ImageView leftImage;
    private final ImageView rightImage;
    private final TextView titleText;
    private final TextView rightText;

    public MyToolbar(Context context) {
        this(context, null);
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_toolbar, this, true);
        leftLayout = findViewById(R.id.rl_left);
        rightTextLayout = findViewById(R.id.rl_right);
        rightImageLayout = findViewById(R.id.fl_right);
        leftImage = findViewById(R.id.iv_left);
        rightImage = findViewById(R.id.iv_right);
        titleText = findViewById(R.id.tv_tittle);
        rightText = findViewById(R.id.tv_right);
        leftLayout.setVisibility(GONE);
        rightTextLayout.setVisibility(GONE);
        rightImageLayout.setVisibility(GONE);
    }

    /** rl_left, rl_right and fl_right report their clicks to listener. */
    public void setOnItemClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
        rightTextLayout.setOnClickListener(listener);
        rightImageLayout.setOnClickListener(listener);
    }

    public void setTittle(String title) {
        titleText.setText(title);
    }

    public void setTittle(int resId) {
        titleText.setText(resId);
    }

    public void setLeftImg(int resId) {
        leftImage.setImageResource(resId);
        leftLayout.setVisibility(VISIBLE);
    }

    public void setRightImg(int resId) {
        rightImage.setImageResource(resId);
        rightImageLayout.setVisibility(VISIBLE);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightTextLayout.setVisibility(VISIBLE);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }
}
