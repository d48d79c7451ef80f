/*
 * Sizes a view from an aspect ratio during measurement: onMeasure turns the parent's specs into
 * exact specs and stores them for getWidthSpec and getHeightSpec. The width is bounded by the
 * usable screen (display minus system bars), the app window width and the parent's limit. The
 * height follows from the ratio plus chromeHeight, and a height cap can in turn shrink the width.
 * An attach listener keeps the Display this needs, and a layout listener requests another layout
 * when the ratio or chromeHeight differs from what the last measurement used.
 */
package com.kakao.adfit.view;

import android.graphics.Insets;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowInsets;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Computes measure specs that keep a view at a fixed aspect ratio, bounded by the display size
 * and optional maximum sizes.
 */
public final class AspectRatioHelper {
    private float aspectRatio;
    /**
     * Set on attach and cleared on detach; while it is null, onMeasure applies only the max
     * limits.
     */
    private Display display;
    private int heightSpec;
    /**
     * lastChromeHeight and lastAspectRatio record the values the last onMeasure used, for
     * hasSpecChanged.
     */
    private int lastChromeHeight;
    private float lastAspectRatio;
    private int widthSpec;
    private final View view;
    private int maxHeight;
    /**
     * Reused buffer filled twice per onMeasure, first with the real display size and then with the
     * app metrics.
     */
    private final DisplayMetrics metrics;
    private int maxWidth;
    /**
     * Pixels added on top of the ratio-derived height; the height clamp subtracts it before
     * deriving the width.
     */
    private int chromeHeight;

    /**
     * A positive max turns a non-exact spec into AT_MOST, for example UNSPECIFIED with max 300 gives
     * AT_MOST 300. A max of zero or less leaves the spec unchanged.
     */
    private final int resolveSpec(int spec, int mode, int max) {
        if (max > 0 && mode != View.MeasureSpec.EXACTLY) {
            // AT_MOST keeps the smaller limit, e.g. AT_MOST 500 with max 300 gives AT_MOST 300.
            int resolvedSize = mode == View.MeasureSpec.UNSPECIFIED ? max : Math.min(max, View.MeasureSpec.getSize(spec));
            return View.MeasureSpec.makeMeasureSpec(resolvedSize, View.MeasureSpec.AT_MOST);
        }
        return spec;
    }

    /**
     * Only the ratio and extra height are compared; max-size changes already request layout in
     * their setters.
     */
    private final boolean hasSpecChanged() {
        return this.lastAspectRatio != this.aspectRatio || this.lastChromeHeight != this.chromeHeight;
    }

    private final void storeSpecs(float newAspectRatio, int newChromeHeight, int newWidthSpec, int newHeightSpec) {
        this.lastAspectRatio = newAspectRatio;
        this.lastChromeHeight = newChromeHeight;
        this.widthSpec = newWidthSpec;
        this.heightSpec = newHeightSpec;
    }

    private static final void onLayoutChanged(AspectRatioHelper helper, final View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The last measurement used outdated values, so measure again after this layout pass.
        if (helper.hasSpecChanged()) {
            view.post(new Runnable() {
                @Override
                public final void run() {
                    AspectRatioHelper.requestLayout(view);
                }
            });
        }
    }

    private static final void requestLayout(View view) {
        view.requestLayout();
    }

    public AspectRatioHelper(View view, float aspectRatio, int maxWidth, int maxHeight) {
        this.view = view;
        this.aspectRatio = aspectRatio;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.metrics = new DisplayMetrics();
        // A view that is already attached gets no attach callback here, so display stays null
        // until it is attached again.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                AspectRatioHelper.this.display = v.getDisplay();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                AspectRatioHelper.this.display = null;
            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                AspectRatioHelper.onLayoutChanged(AspectRatioHelper.this, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
            }
        });
    }

    public final float getAspectRatio() {
        return this.aspectRatio;
    }

    public final void setAspectRatio(float aspectRatio) {
        // Equal values return early, so repeated calls cause no extra layout; a changed value
        // requests a new layout pass.
        if (this.aspectRatio == aspectRatio) {
            return;
        }
        this.aspectRatio = aspectRatio;
        this.view.requestLayout();
    }

    public final int getWidthSpec() {
        return this.widthSpec;
    }

    public final int getHeightSpec() {
        return this.heightSpec;
    }

    public final int getMaxWidth() {
        return this.maxWidth;
    }

    public final void setMaxWidth(int maxWidth) {
        if (this.maxWidth != maxWidth) {
            this.maxWidth = maxWidth;
            this.view.requestLayout();
        }
    }

    public final int getMaxHeight() {
        return this.maxHeight;
    }

    public final void setMaxHeight(int maxHeight) {
        if (this.maxHeight != maxHeight) {
            this.maxHeight = maxHeight;
            this.view.requestLayout();
        }
    }

    public AspectRatioHelper(View view, float aspectRatio, int maxWidth, int maxHeight, int defaultsMask, DefaultConstructorMarker marker) {
        // Bits 2, 4 and 8 of defaultsMask replace aspectRatio with 1.7777778f and maxWidth or
        // maxHeight with 0, which means no limit.
        this(view, (defaultsMask & 2) != 0 ? 1.7777778f : aspectRatio, (defaultsMask & 4) != 0 ? 0 : maxWidth, (defaultsMask & 8) != 0 ? 0 : maxHeight);
    }

    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // When the parent fixes both sizes the ratio cannot apply; the current ratio and
        // chromeHeight are still recorded so hasSpecChanged stays false.
        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
            storeSpecs(this.aspectRatio, this.chromeHeight, widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int resolvedWidthSpec = resolveSpec(widthMeasureSpec, widthMode, this.maxWidth);
        int resolvedHeightSpec = resolveSpec(heightMeasureSpec, heightMode, this.maxHeight);
        float ratio = this.aspectRatio;
        int extraHeight = this.chromeHeight;
        // A ratio of zero or less turns ratio sizing off and leaves only the max limits.
        if (ratio <= 0.0f) {
            storeSpecs(ratio, extraHeight, resolvedWidthSpec, resolvedHeightSpec);
            return;
        }
        Display currentDisplay = this.display;
        if (currentDisplay == null) {
            storeSpecs(ratio, extraHeight, resolvedWidthSpec, resolvedHeightSpec);
            return;
        }
        DisplayMetrics displayMetrics = this.metrics;
        // Width and height are copied out before getMetrics below overwrites the same buffer.
        currentDisplay.getRealMetrics(displayMetrics);
        int availableWidth = displayMetrics.widthPixels;
        int availableHeight = displayMetrics.heightPixels;
        int sdkInt = Build.VERSION.SDK_INT;
        // Exclude the system bars from the real display size.
        WindowInsets rootWindowInsets = this.view.getRootWindowInsets();
        if (rootWindowInsets != null && rootWindowInsets.hasInsets()) {
            int top;
            int bottom;
            // API 30 and later read typed insets; older releases use the system-window inset
            // getters.
            if (sdkInt >= Build.VERSION_CODES.R) {
                Insets insets = rootWindowInsets.getInsets(WindowInsets.Type.systemBars()
                        | WindowInsets.Type.navigationBars());
                availableWidth -= insets.left + insets.right;
                top = insets.top;
                bottom = insets.bottom;
            } else {
                availableWidth -= rootWindowInsets.getSystemWindowInsetLeft()
                        + rootWindowInsets.getSystemWindowInsetRight();
                top = rootWindowInsets.getSystemWindowInsetTop();
                bottom = rootWindowInsets.getSystemWindowInsetBottom();
            }
            availableHeight -= top + bottom;
        }
        currentDisplay.getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int displayHeight = displayMetrics.heightPixels;
        // Taking the shorter screen side keeps a landscape ad no wider than the usable height,
        // e.g. usable 2300x1030 gives 1030.
        int width = Math.min(Math.min(availableWidth, availableHeight), displayWidth);
        // An UNSPECIFIED spec carries no usable size, so only EXACTLY and AT_MOST cap the width.
        if (View.MeasureSpec.getMode(resolvedWidthSpec) != View.MeasureSpec.UNSPECIFIED) {
            width = Math.min(width, View.MeasureSpec.getSize(resolvedWidthSpec));
        }
        // A zero or negative width, for example from an AT_MOST 0 spec, falls back to the spec
        // size; if that is also zero, the resolved specs are stored unchanged.
        if (width <= 0) {
            width = View.MeasureSpec.getSize(resolvedWidthSpec);
            if (width <= 0) {
                storeSpecs(ratio, extraHeight, resolvedWidthSpec, resolvedHeightSpec);
                return;
            }
        }
        // Adding 0.5 before truncating rounds to nearest, e.g. ratio 2, width 1000 and
        // chromeHeight 40 give 540.
        int height = (int) (width / ratio + 0.5f) + extraHeight;
        if (View.MeasureSpec.getMode(resolvedHeightSpec) != View.MeasureSpec.UNSPECIFIED) {
            // The cap is the smaller of the spec size and the app height; with AT_MOST 400 the
            // example becomes width (400 - 40) * 2 = 720 and height 400.
            int maxAllowedHeight = Math.min(View.MeasureSpec.getSize(resolvedHeightSpec), displayHeight);
            if (height > maxAllowedHeight) {
                width = (int) ((maxAllowedHeight - extraHeight) * ratio + 0.5f);
                height = maxAllowedHeight;
            }
        }
        // Dimensions the parent gave as EXACTLY keep its spec; the others become EXACTLY with the
        // computed size.
        storeSpecs(ratio, extraHeight,
                widthMode != View.MeasureSpec.EXACTLY ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY) : resolvedWidthSpec,
                heightMode != View.MeasureSpec.EXACTLY ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY) : resolvedHeightSpec);
    }
}
