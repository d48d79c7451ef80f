/*
 * Exposes an image ad's width, height and a placeholder drawable.
 */
package com.kakao.adfit.media;

import android.graphics.drawable.Drawable;

public interface ImageAdSource {
    int getAdHeight();

    int getAdWidth();

    Drawable getPlaceholder();
}
