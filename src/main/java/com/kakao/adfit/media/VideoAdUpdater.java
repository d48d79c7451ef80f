/*
 * Declares six refresh callbacks for a video ad view. The nested dispatcher calls all six in a
 * fixed order: view state first, then image, size, progress and volume, and the surface last.
 */
package com.kakao.adfit.media;

public interface VideoAdUpdater {

    public static abstract class VideoAdDispatcher {
        public static void dispatchVideoUpdate(VideoAdUpdater videoAdUpdater) {
            videoAdUpdater.updateVideoAdViewState();
            videoAdUpdater.updateVideoAdImage();
            videoAdUpdater.updateVideoAdSize();
            videoAdUpdater.updateVideoAdProgress();
            videoAdUpdater.updateVideoAdVolume();
            videoAdUpdater.updateVideoAdSurface();
        }
    }

    void updateVideoAdImage();

    void updateVideoAdProgress();

    void updateVideoAdSize();

    void updateVideoAdSurface();

    void updateVideoAdViewState();

    void updateVideoAdVolume();
}
