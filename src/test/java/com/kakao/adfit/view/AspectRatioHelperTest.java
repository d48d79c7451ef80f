/*
 * Measures a plain view through the aspect ratio helper: the view's onMeasure passes the incoming
 * specs to the helper and then measures itself with the EXACTLY specs the helper returns.
 * requestLayout is overridden to count calls, which shows which setter calls lead to a new layout.
 * The helper holds a width-to-height ratio of 2, and its maximum width and height of 0 impose no
 * limit here.
 */
package com.kakao.adfit.view;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The display is 320x470 px; the view measures through the helper, as an ad view does.
@RunWith(RobolectricTestRunner.class)
public class AspectRatioHelperTest {
    private AspectRatioHelper helper;
    private View view;
    private int layouts;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new View(activity) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                helper.onMeasure(widthSpec, heightSpec);
                super.onMeasure(helper.getWidthSpec(), helper.getHeightSpec());
            }

            @Override
            public void requestLayout() {
                layouts++;
                super.requestLayout();
            }
        };
        // The helper is assigned before setContentView, so it exists by the view's first
        // onMeasure.
        helper = new AspectRatioHelper(view, 2f, 0, 0);
        activity.setContentView(view, new ViewGroup.LayoutParams(-2, -2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void measure(int width, int widthMode, int height, int heightMode, int expectedWidth, int expectedHeight) {
        helper.onMeasure(makeMeasureSpec(width, widthMode), makeMeasureSpec(height, heightMode));
        assertEquals(makeMeasureSpec(expectedWidth, EXACTLY), helper.getWidthSpec());
        assertEquals(makeMeasureSpec(expectedHeight, EXACTLY), helper.getHeightSpec());
    }

    @Test
    public void measure() {
        // Wrap-content on the 320 px display gives a width of 320 and a height of 320 / 2 = 160.
        assertEquals(320, view.getWidth());
        assertEquals(160, view.getHeight());
        // Two EXACTLY specs pass through unchanged, and the ratio is ignored.
        measure(100, EXACTLY, 30, EXACTLY, 100, 30);
        // Width at most 300 with an unbounded height gives 300 x 150.
        measure(300, AT_MOST, 0, UNSPECIFIED, 300, 150);
        // Height at most 100 wins, because 300 wide would need 150: the result is 100 x 200.
        measure(300, AT_MOST, 100, AT_MOST, 200, 100);
        helper.setMaxWidth(200);
        helper.setMaxHeight(80);
        // Unbounded specs are capped to 200 x 100 by max width, then max height 80 caps that to 80
        // x 160.
        measure(0, UNSPECIFIED, 0, UNSPECIFIED, 160, 80);
    }

    @Test
    public void settersRequestLayout() {
        // Setting the values the helper already holds (2, 0, 0) requests no layout.
        int count = layouts;
        helper.setAspectRatio(2f);
        helper.setMaxWidth(0);
        helper.setMaxHeight(0);
        assertEquals(count, layouts);
        helper.setAspectRatio(4f);
        helper.setMaxWidth(100);
        helper.setMaxHeight(100);
        // Each changed value requests exactly one layout.
        assertEquals(count + 3, layouts);
        shadowOf(Looper.getMainLooper()).idle();
        // With ratio 4 and both maximums 100, wrap-content width is capped at 100, so height is
        // 100 / 4 = 25.
        assertEquals(100, view.getWidth());
        assertEquals(25, view.getHeight());
        // Laid out after a measure that used the old ratio: one more layout is posted.
        view.measure(makeMeasureSpec(300, AT_MOST), makeMeasureSpec(0, UNSPECIFIED));
        helper.setAspectRatio(1f);
        count = layouts;
        // The ratio changed after the last measure, so this layout posts one more requestLayout,
        // and idling runs it.
        view.layout(0, 0, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count + 1, layouts);
    }
}
