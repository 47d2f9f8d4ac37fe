package com.valderio.consult.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
    /**
     * Set the listener which will be called when views is dragged, scaled and fling.
     * @param listener callback.
     */
    void setOnGestureListener(OnGestureListener listener);
    /**
     * Whether a scale gesture is in progress.
     * @return the result.
     */
    boolean isScaling();

    /**
     * Passes each touch event to the detector, which reports any drag, fling or scale it
     * recognises to the listener.
     */
    boolean onTouchEvent(MotionEvent event);
}
