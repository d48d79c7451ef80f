/*
 * Declares image and size refresh callbacks; the nested dispatcher calls both, the image first and
 * then the size.
 */
package com.kakao.adfit.media;

public interface ImageAdUpdater {

    public static abstract class ImageAdDispatcher {
        public static void dispatchImageUpdate(ImageAdUpdater imageAdUpdater) {
            imageAdUpdater.updateImageAdImage();
            imageAdUpdater.updateImageAdSize();
        }
    }

    void updateImageAdImage();

    void updateImageAdSize();
}
