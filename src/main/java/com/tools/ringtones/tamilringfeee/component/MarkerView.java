/*
 * A focusable image view that passes touch, focus, draw and D-pad events on to a single Listener.
 * Touch events report raw screen X coordinates. Key presses report a step factor that grows as a
 * key is held, and it goes back to its start on key release.
 */
package com.tools.ringtones.tamilringfeee.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MarkerView extends ImageView {

    /**
     * Counts onKeyDown calls since the last onKeyUp, which includes auto-repeat events of a held
     * key.
     */
    private int keyRepeatCount;
    private Listener listener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        keyRepeatCount = 0;
        listener = null;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Focus is requested first so that key events go to this marker after it is
                // touched.
                requestFocus();
                listener.onTouchDown(this, ev.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchUp(this);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onTouchMove(this, ev.getRawX());
                break;
        }
        // Consuming every touch event keeps the MOVE and UP events that follow a DOWN coming to
        // this view.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        if (gainFocus) {
            if (listener != null) {
                listener.onFocus(this);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null) {
            listener.onDrawn();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ++keyRepeatCount;
        // Integer division makes the step grow slowly: count 1 gives sqrt(1) = 1, count 6 gives
        // sqrt(4) = 2, and count 16 gives sqrt(9) = 3.
        int moveFactor = (int) Math.sqrt((keyRepeatCount / 2) + 1);
        if (listener != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    listener.moveLeft(this, moveFactor);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    listener.moveRight(this, moveFactor);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    listener.onCenterPress(this);
                    return true;
            }
        }
        // Keys not handled above, and every key when no listener is set, fall through to
        // ImageView's handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release resets the acceleration, so the next press starts again at step 1.
        keyRepeatCount = 0;
        if (listener != null) {
            listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The warp argument of moveLeft and moveRight receives the step factor computed in onKeyDown.
     */
    public static interface Listener {
        public void onTouchUp(MarkerView v);

        public void onTouchDown(MarkerView v, float fx);

        public void onTouchMove(MarkerView v, float fx);

        public void onFocus(MarkerView v);

        public void moveLeft(MarkerView v, int warp);

        public void moveRight(MarkerView v, int warp);

        public void onCenterPress(MarkerView v);

        public void onKeyReleased();

        public void onDrawn();
    }
}
