/*
 * Checks the viewable ratio of a target view partly covered by other views. Every view is 100 px
 * tall and placed by its left margin in a full-screen frame, so each ratio is a share of the
 * target's width. ratio() idles the main looper first, so pending layout finishes before the
 * calculation. The second test also calls the occlusion walker directly, with a listener that
 * records which views it reports as covering the target.
 */
package com.kakao.adfit.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewabilityCalculatorTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    // A 100x100 view, or a cover of the given width, at the given left edge; color 0 is transparent.
    private View add(ViewGroup parent, View view, int left, int width, int color) {
        // The height is always 100 px, and only the left edge and width vary.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, 100);
        params.leftMargin = left;
        view.setBackground(new ColorDrawable(color));
        parent.addView(view, params);
        return view;
    }

    private View cover(ViewGroup parent, int left, int width) {
        // Covers are opaque black, so they hide whatever lies under them.
        return add(parent, new View(activity), left, width, 0xff000000);
    }

    private float ratio(View view, Rect clip) {
        shadowOf(Looper.getMainLooper()).idle();
        return ViewabilityCalculator.getViewableRatio(view, clip);
    }

    @Test
    public void viewableRatio() {
        View under = cover(root, 0, 50);
        View target = cover(root, 0, 100);
        // With no view drawn above it, the target is fully visible.
        assertEquals(1f, ratio(target, null), 0);
        // A transparent full-width view added later is drawn above the target but hides nothing.
        add(root, new View(activity), 0, 100, 0);
        assertEquals(1f, ratio(target, null), 0);
        // Drawn before the target, a sibling covers it only when raised above it.
        under.setZ(1);
        // The raised view covers 0..50 of the target's 0..100, which leaves 0.5.
        assertEquals(0.5f, ratio(target, null), 0);
        cover(root, 25, 50);
        // A later cover at 25..75 is drawn above the target; together with 0..50 it covers 0..75,
        // which leaves 0.25.
        assertEquals(0.25f, ratio(target, null), 0);
        // The clip 50..100 is the denominator; 50..75 of it is covered.
        assertEquals(0.5f, ratio(target, new Rect(50, 0, 100, 100)), 0);
        // An empty clip gives 0.
        assertEquals(0f, ratio(target, new Rect()), 0);
        root.setVisibility(View.INVISIBLE);
        // When the parent is invisible the ratio is 0.
        assertEquals(0f, ratio(target, null), 0);
        root.setVisibility(View.VISIBLE);
        root.removeView(target);
        // Once removed from the tree, the target gives 0.
        assertEquals(0f, ratio(target, null), 0);
    }

    @Test
    public void drawingOrderAndZ() {
        // Children are drawn in reverse: b, target, a.
        FrameLayout group = new FrameLayout(activity) {
            {
                setChildrenDrawingOrderEnabled(true);
            }

            @Override
            protected int getChildDrawingOrder(int count, int i) {
                return count - 1 - i;
            }
        };
        root.addView(group);
        // a covers 0..50, and b covers 50..75. With reverse order, a is drawn above the target and
        // b below it.
        View a = cover(group, 0, 50);
        View target = cover(group, 0, 100);
        View b = cover(group, 50, 25);
        // An opaque group above is reported whole; a transparent one is looked into.
        FrameLayout clear = new FrameLayout(activity);
        root.addView(clear);
        // c covers 75..100 and sits in a transparent group added after the first group.
        View c = cover(clear, 75, 25);
        // a hides 0..50 and c hides 75..100, which leaves 50..75 visible, or 0.25.
        assertEquals(0.25f, ratio(target, null), 0);
        List<View> seen = new ArrayList<>();
        Rect rect = new Rect();
        target.getGlobalVisibleRect(rect);
        // The listener descends only into the transparent group, so the walk reports c inside it
        // and never the group itself.
        ViewOcclusionUtils.collectOccludingViews(target, rect, new ViewOcclusionUtils.OcclusionListener() {
            public boolean shouldDescend(ViewGroup viewGroup) {
                return viewGroup == clear;
            }

            public void onVisibleView(View view, Rect rect) {
                seen.add(view);
            }

            public boolean shouldSkip(View view) {
                return false;
            }
        });
        // b is drawn below the target and is left out; a and c are reported in walk order.
        assertEquals(List.of(a, c), seen);
        // Raised above its siblings, the target is covered only by a sibling raised higher still.
        target.setZ(1);
        // Raised to z 1, the target is above a, so only c at 75..100 covers it, which gives 0.75.
        assertEquals(0.75f, ratio(target, null), 0);
        b.setZ(2);
        // b at z 2 is above the target and covers 50..75, which leaves 0.5.
        assertEquals(0.5f, ratio(target, null), 0);
        group.setZ(1);
        // With the group raised to z 1, the group is drawn above the transparent one, so c no
        // longer covers the target and only b at 50..75 does.
        assertEquals(0.75f, ratio(target, null), 0);
    }
}
