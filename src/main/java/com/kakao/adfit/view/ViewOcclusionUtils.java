package com.kakao.adfit.view;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * Reports views that draw over a given view. Only siblings along the chain of ancestors are
 * checked, and Z plus drawing order decide which sibling is on top.
 */
public abstract class ViewOcclusionUtils {

    public interface OcclusionListener {
        boolean shouldDescend(ViewGroup viewGroup);

        void onVisibleView(View view, Rect rect);

        boolean shouldSkip(View view);
    }

    /**
     * Walks up the hierarchy of the given view and reports every view drawn above it
     * whose visible area overlaps the given global rect.
     */
    public static void collectOccludingViews(View view, Rect globalRect, OcclusionListener listener) {
        View current = view;
        ViewParent parent = current.getParent();
        Rect tmpRect = new Rect();
        while (parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            int childCount = parentGroup.getChildCount();
            float z = current.getZ();
            boolean customOrder = false;
            // A custom drawing order is only used when the parent has more than one child. An
            // index at or beyond the child count drops this pass before any sibling is reported,
            // and the plain child order below is used instead.
            if (childCount > 1 && DrawingOrderUtils.isCustomDrawingOrder(parentGroup)) {
                boolean foundChild = false;
                int i = 0;
                while (i < childCount && DrawingOrderUtils.getChildDrawingIndex(parentGroup, i) < childCount) {
                    i++;
                }
                boolean ordered = i == childCount;
                i = 0;
                while (ordered && i < childCount) {
                    int drawingIndex = DrawingOrderUtils.getChildDrawingIndex(parentGroup, i);
                    View child = parentGroup.getChildAt(drawingIndex);
                    if (child == current) {
                        foundChild = true;
                    } else if (!foundChild) {
                        // A sibling drawn before the current view covers it only when its Z is
                        // strictly higher. A sibling drawn after it also covers it at equal Z.
                        if (child.getZ() > z) {
                            collectVisibleViews(globalRect, child, listener, tmpRect);
                        }
                    } else if (child.getZ() >= z) {
                        collectVisibleViews(globalRect, child, listener, tmpRect);
                    }
                    i++;
                }
                customOrder = ordered;
            }
            // Fall back to the plain child order when no valid custom drawing order is available.
            if (!customOrder) {
                boolean foundChild = false;
                for (int i = 0; i < childCount; i++) {
                    View child = parentGroup.getChildAt(i);
                    if (child == current) {
                        foundChild = true;
                    } else if (!foundChild) {
                        if (child.getZ() > z) {
                            collectVisibleViews(globalRect, child, listener, tmpRect);
                        }
                    } else if (child.getZ() >= z) {
                        collectVisibleViews(globalRect, child, listener, tmpRect);
                    }
                }
            }
            // Step up one level, so the parent group is compared against its own siblings next.
            parent = parentGroup.getParent();
            current = parentGroup;
        }
    }

    private static void collectVisibleViews(Rect globalRect, View view, OcclusionListener listener, Rect tmpRect) {
        // The scratch rect is reused for every call. It holds the visible part of the view clipped
        // to the target rect, and views that are hidden or don't overlap stop here.
        if (listener.shouldSkip(view) || !view.getGlobalVisibleRect(tmpRect, null) || !tmpRect.intersect(globalRect) || tmpRect.isEmpty()) {
            return;
        }
        // When the listener descends, only the children are reported and the group itself is not.
        if ((view instanceof ViewGroup) && listener.shouldDescend((ViewGroup) view)) {
            int count = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < count; i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                collectVisibleViews(globalRect, child, listener, tmpRect);
            }
            return;
        }
        listener.onVisibleView(view, tmpRect);
    }
}
