/*
 * Checks the fixed order in which the image and video dispatchers call an updater's methods, using
 * anonymous updaters that append to one shared list. It also pins the string labels of the report
 * options.
 */
package com.kakao.adfit.media;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class AdDispatcherTest {
    private final List<String> calls = new ArrayList<>();

    @Test
    public void dispatchOrder() {
        // The image dispatcher makes two calls, image and then size.
        ImageAdUpdater.ImageAdDispatcher.dispatchImageUpdate(new ImageAdUpdater() {
            public void updateImageAdImage() { calls.add("image"); }
            public void updateImageAdSize() { calls.add("size"); }
        });
        // The video dispatcher appends after the image calls, so its calls are the last six
        // entries in the list.
        VideoAdUpdater.VideoAdDispatcher.dispatchVideoUpdate(new VideoAdUpdater() {
            public void updateVideoAdImage() { calls.add("image"); }
            public void updateVideoAdProgress() { calls.add("progress"); }
            public void updateVideoAdSize() { calls.add("size"); }
            public void updateVideoAdSurface() { calls.add("surface"); }
            public void updateVideoAdViewState() { calls.add("state"); }
            public void updateVideoAdVolume() { calls.add("volume"); }
        });
        // The video sequence starts with view state and then runs image, size, progress, volume
        // and surface.
        assertEquals(List.of("image", "size", "state", "image", "size", "progress", "volume", "surface"), calls);
    }

    @Test
    public void reportLabels() {
        // These labels are the exact strings that the report options carry.
        assertEquals("opt_out_info", ReportOption.SHOW_OPT_OUT.getLabel());
        assertEquals("interested", ReportOption.INTERESTED.getLabel());
        assertEquals("not_interested", ReportOption.NOT_INTERESTED.getLabel());
        assertEquals("report_ad", ReportOption.SEND_REPORT.getLabel());
    }
}
