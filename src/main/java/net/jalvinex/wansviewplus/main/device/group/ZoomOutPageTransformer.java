/*
 * Scales and fades each ViewPager2 page by its distance from the current one.
 */
package net.jalvinex.wansviewplus.main.device.group;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/** Pages beside the current one shrink to 85% and fade to half. */
public class ZoomOutPageTransformer implements ViewPager2.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        // At position 0.5 the scale is 1 − 0.5 × 0.15 = 0.925 and the alpha 0.75; one page away,
        // both reach their floors.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(Math.max(0.5f, 1 - Math.abs(position) / 2));
    }
}
