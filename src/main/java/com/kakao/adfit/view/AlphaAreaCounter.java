package com.kakao.adfit.view;

import android.graphics.Rect;
import android.view.View;

/**
 * Like the full-area rule, but a view covers only when its alpha reaches the given value.
 */
public final class AlphaAreaCounter extends FullAreaCounter {

    private final float alpha;

    public AlphaAreaCounter(Rect targetRect, float alpha) {
        super(targetRect);
        this.alpha = alpha;
    }

    @Override
    public void onVisibleView(View view, Rect rect) {
        // The comparison is inclusive: with alpha 0.5, a view at 0.5 still covers but one at 0.49
        // does not.
        if (view.getAlpha() >= alpha) {
            super.onVisibleView(view, rect);
        }
    }
}
