package com.obbevik.adapter;

import android.view.View;

public interface PinnedHeaderAdapter{
    /**
     * Values returned by getPinnedHeaderState: header gone, visible, or pushed up.
     */
    int PINNED_HEADER_GONE = 0;
    int PINNED_HEADER_VISIBLE = 1;
    int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * Returns the state of the pinned header for the specified position.
     *
     * @param position The position.
     * @return The state of the pinned header for the specified position.
     */
    int getPinnedHeaderState(int position);

    /**
     * Configures the pinned header view to match the first visible list item.
     * For instance, this method could be used to bind data to the pinned header
     * view.
     *
     * @param header                The pinned header view.
     * @param position              The position.
     * @param alpha                 The alpha value.
     */
    void configurePinnedHeader(View header, int position, int alpha);
}
