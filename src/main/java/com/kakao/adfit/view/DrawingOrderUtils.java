package com.kakao.adfit.view;

import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Reads the order in which a view group draws its children.
 */
public final class DrawingOrderUtils {

    private DrawingOrderUtils() {
    }

    /**
     * Tells whether the group draws its children in a custom order. The flag getter is protected,
     * so it is read by reflection; any failure counts as false.
     */
    public static boolean isCustomDrawingOrder(ViewGroup viewGroup) {
        try {
            // isChildrenDrawingOrderEnabled is protected, so setAccessible is needed before it can
            // be invoked on another object.
            Method method = ViewGroup.class.getDeclaredMethod("isChildrenDrawingOrderEnabled");
            method.setAccessible(true);
            Object result = method.invoke(viewGroup);
            return Boolean.TRUE.equals(result);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Gives the index of the child drawn at the given drawing position.
     */
    public static int getChildDrawingIndex(ViewGroup viewGroup, int drawingPosition) {
        // drawingPosition runs from 0 to getChildCount() - 1. The result is an index into the
        // group's children.
        return viewGroup.getChildDrawingOrder(drawingPosition);
    }
}
