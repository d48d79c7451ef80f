/*
 * Computes the fraction, from 0 to 1, of a view's area that is visible on screen.
 * calculateViewableRatio rejects empty or hidden views, narrows the view's global visible
 * rectangle by an optional clip and by the screen bounds, then lets ViewOcclusionUtils walk the
 * hierarchy with a VisibilityChecker. The checker's remaining area is divided by the view's full
 * size.
 */
package com.kakao.adfit.view;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class ViewabilityCalculator {

    /**
     * Minimum size 1x1 and alpha 0, so this entry always uses a FullAreaCounter.
     */
    public static float getViewableRatio(View view, Rect clipRect) {
        return calculateViewableRatio(view, clipRect, 1, 1, 0.0F);
    }

    public abstract static class VisibilityChecker implements ViewOcclusionUtils.OcclusionListener {

        public abstract int getViewArea();

        public static Drawable getForeground(View view) {
            return view.getForeground();
        }

        private static boolean hasVisibleDrawable(Drawable drawable) {
            boolean visible;
            if (drawable != null && drawable.getAlpha() > 0) {
                visible = true;
            } else {
                visible = false;
            }

            return visible;
        }

        // True when neither the background nor the foreground draws anything
        private static boolean isTransparent(View view) {

            boolean transparent;
            if (!hasVisibleDrawable(view.getBackground())) {

                if (!hasVisibleDrawable(getForeground(view))) {
                    transparent = true;
                } else {
                    transparent = false;
                }
            } else {
                transparent = false;
            }

            return transparent;
        }

        /**
         * Views that are not VISIBLE, are fully transparent, or are plain View instances drawing
         * nothing are ignored as occluders.
         */
        @Override
        public boolean shouldSkip(View view) {
            if (view.getVisibility() != View.VISIBLE) {
                return true;
            } else if (view.getAlpha() <= 0) {
                return true;
            } else {
                return view.getClass() == View.class && isTransparent(view);
            }
        }

        /**
         * True only when the group draws neither a background nor a foreground.
         */
        @Override
        public boolean shouldDescend(ViewGroup viewGroup) {
            return isTransparent(viewGroup);
        }
    }

    private static float calculateViewableRatio(View view, Rect clipRect, int minWidth, int minHeight, float alpha) {

        int width = view.getWidth();
        int height = view.getHeight();

        if (width >= minWidth) {
            if (height >= minHeight) {
                View current = view;

                // Every ancestor up to the root must be visible and not fully transparent
                while (current.getVisibility() == View.VISIBLE && !(current.getAlpha() <= 0)) {
                    ViewParent parent = current.getParent();
                    // The walk ends at the first parent that is not a View, and only then is the
                    // ratio computed. A hidden or alpha-0 ancestor ends the loop instead, and 0 is
                    // returned.
                    if (parent instanceof View) {
                        current = (View) parent;
                        continue;
                    }

                    Rect viewRect = new Rect();
                    if (!view.getGlobalVisibleRect(viewRect, null)) {
                        return 0.0F;
                    }

                    if (clipRect != null) {
                        if (clipRect.isEmpty()) {
                            return 0.0F;
                        }

                        width = clipRect.width();
                        height = clipRect.height();
                        // The clip is offset by its left/top and sized by its width/height, which
                        // also become the denominator. E.g. view rect (0,100,500,400) with clip
                        // (10,20,110,220) becomes (10,120,110,320), a 100x200 area.
                        viewRect.left = viewRect.left + clipRect.left;
                        viewRect.top = viewRect.top + clipRect.top;
                        viewRect.right = Math.min(viewRect.left + width, viewRect.right);
                        viewRect.bottom = Math.min(viewRect.top + height, viewRect.bottom);
                        if (viewRect.isEmpty()) {
                            return 0.0F;
                        }
                    }

                    // No display means the view is not attached to a window.
                    if (view.getDisplay() == null) {
                        return 0.0F;
                    }

                    Point displaySize = DisplaySize.getSize(view.getContext());
                    int[] rootLocation = new int[2];
                    view.getRootView().getLocationOnScreen(rootLocation);
                    // Negating the root's screen position gives the screen origin in root
                    // coordinates, e.g. a root at (0,72) on a 1080x2400 display gives bounds
                    // (0,-72,1080,2328).
                    int left = -rootLocation[0];
                    int top = -rootLocation[1];

                    // Clip to the screen bounds expressed in root view coordinates
                    if (!viewRect.intersect(left, top, left + displaySize.x, top + displaySize.y)) {
                        return 0.0F;
                    }

                    VisibilityChecker checker;
                    // A non-positive alpha selects the full-area counter; otherwise alpha is
                    // handed to the alpha-aware counter.
                    if (alpha <= 0.0F) {
                        checker = new FullAreaCounter(viewRect);
                    } else {
                        checker = new AlphaAreaCounter(viewRect, alpha);
                    }

                    try {
                        ViewOcclusionUtils.collectOccludingViews(view, viewRect, checker);
                    } catch (Throwable e) {
                        // A failed walk is logged, and the ratio still uses whatever area the
                        // checker holds.
                        AdLogger.error("Failed to get viewable ratio: " + e, e);
                    }

                    // Example: a 300x250 view whose checker reports 37,500 visible pixels gives
                    // 0.5.
                    int totalArea = width * height;
                    return (float) checker.getViewArea() / totalArea;
                }

                return 0.0F;
            }
        }

        return 0.0F;

    }


}
