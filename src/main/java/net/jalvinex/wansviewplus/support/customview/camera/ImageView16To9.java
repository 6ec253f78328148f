/*
 * An image view whose measured height follows its width at 16:9 unless fullAdapter is non-zero;
 * showCover and loadImage make it visible, and loadImage loads through Glide.
 */
package net.jalvinex.wansviewplus.support.customview.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/**
 * Cover picture over the player. With fullAdapter 0 it keeps a 16:9 box from its width; with 1
 * it fills the space it is given (full screen).
 */
public class ImageView16To9 extends AppCompatImageView {
    private int fullAdapter;

    public ImageView16To9(Context context) {
        super(context);
    }

    public ImageView16To9(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getFullAdapter() {
        return fullAdapter;
    }

    public void setFullAdapter(int fullAdapter) {
        this.fullAdapter = fullAdapter;
        // Remeasures so the new mode takes effect.
        requestLayout();
    }

    public void refreshSize() {
        requestLayout();
    }

    public void showCover() {
        setVisibility(View.VISIBLE);
    }

    public void loadImage(Context context, String url) {
        showCover();
        Glide.with(context).load(url).into(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fullAdapter == 0) {
            int width = getMeasuredWidth();
            // Height is derived from the measured width with integer math: 1080 px wide gives 1080
            // * 9 / 16 = 607. Any non-zero fullAdapter keeps the parent's measure.
            setMeasuredDimension(width, width * 9 / 16);
        }
    }
}
