package com.kakao.adfit.view;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Counts the part of a target rect that no covering view hides. Every reported view covers its
 * whole visible rect.
 */
public class FullAreaCounter extends ViewabilityCalculator.VisibilityChecker {

    private final Rect targetRect;
    private final List<Rect> coveringRects = new ArrayList<>();

    public FullAreaCounter(Rect targetRect) {
        this.targetRect = new Rect(targetRect);
    }

    /**
     * The rect is reused by the caller, so a copy is kept.
     */
    @Override
    public void onVisibleView(View view, Rect rect) {
        coveringRects.add(new Rect(rect));
    }

    /**
     * Target area minus the union of the covering rects clipped to the target, e.g. a 100x100
     * target with two overlapping 50x100 rects at 0 and 25 gives 2,500.
     */
    @Override
    public int getViewArea() {
        // The product is taken in long because width times height can pass the int range before
        // any subtraction.
        long targetArea = (long) targetRect.width() * targetRect.height();
        List<Rect> clipped = new ArrayList<>();
        for (Rect rect : coveringRects) {
            Rect part = new Rect(rect);
            // intersect() shrinks the copy to its overlap with the target and returns false when
            // they don't meet. A zero-width or zero-height overlap is dropped as well.
            if (part.intersect(targetRect) && !part.isEmpty()) {
                clipped.add(part);
            }
        }

        // Coordinate compression: the rect edges split the target into cells, each either fully
        // covered or not.
        int count = clipped.size();
        // Each rect adds two edges per axis. With no rects the arrays stay empty, nothing is
        // covered, and the whole target area is returned.
        int[] xs = new int[count * 2];
        int[] ys = new int[count * 2];
        for (int i = 0; i < count; i++) {
            Rect rect = clipped.get(i);
            xs[i * 2] = rect.left;
            xs[i * 2 + 1] = rect.right;
            ys[i * 2] = rect.top;
            ys[i * 2 + 1] = rect.bottom;
        }
        xs = sortedUnique(xs);
        ys = sortedUnique(ys);

        // covered[x][y] stands for the cell from xs[x] to xs[x+1] and ys[y] to ys[y+1]. The last
        // row and column are never set.
        boolean[][] covered = new boolean[xs.length][ys.length];
        for (Rect rect : clipped) {
            // Every edge was put into xs and ys, so binarySearch always finds an exact,
            // non-negative index.
            int x0 = Arrays.binarySearch(xs, rect.left);
            int x1 = Arrays.binarySearch(xs, rect.right);
            int y0 = Arrays.binarySearch(ys, rect.top);
            int y1 = Arrays.binarySearch(ys, rect.bottom);
            // Rects are half-open, so index x1 is the first cell past the rect.
            for (int x = x0; x < x1; x++) {
                for (int y = y0; y < y1; y++) {
                    covered[x][y] = true;
                }
            }
        }

        long coveredArea = 0;
        for (int x = 0; x < xs.length - 1; x++) {
            for (int y = 0; y < ys.length - 1; y++) {
                if (covered[x][y]) {
                    coveredArea += (long) (xs[x + 1] - xs[x]) * (ys[y + 1] - ys[y]);
                }
            }
        }
        // This is never negative, since every clipped rect lies inside the target.
        return (int) (targetArea - coveredArea);
    }

    /**
     * Sorts the array in place and then compacts it. For example, {50, 0, 50, 0} gives {0, 50}.
     */
    private static int[] sortedUnique(int[] values) {
        Arrays.sort(values);
        int size = 0;
        for (int i = 0; i < values.length; i++) {
            // The i == 0 test keeps values[size - 1] from reading index -1.
            if (i == 0 || values[i] != values[size - 1]) {
                values[size++] = values[i];
            }
        }
        return Arrays.copyOf(values, size);
    }
}
