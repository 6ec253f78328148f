/*
 * Base screen that stores the application object before handing creation to onMyCreate, and
 * watches every touch for an edge swipe that acts as Back. A swipe counts only when the finger
 * goes down within 20dp of the left edge and, on release, has moved right more than a third of the
 * window width while drifting vertically less than half that distance.
 */
package net.jalvinex.wansviewplus.main.application;

import android.os.Bundle;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import net.jalvinex.wansviewplus.support.customview.dialog.LoadingDialog;
import net.jalvinex.wansviewplus.support.utils.DisplayUtils;

/**
 * Base of the app's screens. Subclasses build themselves in onMyCreate. Unless enableSwipeBack
 * says no, a swipe from the left edge over a third of the width goes back.
 */
public class BaseAppActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();
    protected MainApplication application;
    protected LoadingDialog progressDialogManager = LoadingDialog.getInstance();
    private float swipeStartX = -1;
    private float swipeStartY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (MainApplication) getApplication();
        onMyCreate(savedInstanceState);
    }

    protected void onMyCreate(Bundle savedInstanceState) {
    }

    public boolean enableSwipeBack() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (enableSwipeBack()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // -1 marks that no swipe is in progress, so a touch that starts away from the edge
                // is ignored on release.
                swipeStartX = ev.getX() < DisplayUtils.dpToPx(this, 20) ? ev.getX() : -1;
                swipeStartY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && swipeStartX >= 0) {
                float dx = ev.getX() - swipeStartX;
                swipeStartX = -1;
                // Example: on a 1080px-wide window dx must exceed 360px; with dx 400 the vertical
                // drift must stay under 200px.
                if (dx > getWindow().getDecorView().getWidth() / 3f && Math.abs(ev.getY() - swipeStartY) < dx / 2) {
                    onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
