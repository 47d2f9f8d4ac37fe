package com.valderio.consult.photoview.gestures;

/**
 * Callback for the drag, fling and scale gestures recognized by a {@link GestureDetector}.
 */
public interface OnGestureListener {
    /**
     * Each callback reports one kind of gesture, and a listener receives whichever kinds the
     * detector recognises.
     */
    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);
}
