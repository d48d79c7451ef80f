/*
 * Combines the integer ad size with the image dimensions and placeholder in one type.
 */
package com.kakao.adfit.media;

public interface SizedImageSource extends SizedAd, ImageAdSource {
}
