/*
 * Combines the integer ad size with the full video player contract in one type.
 */
package com.kakao.adfit.media;

public interface VideoAdSource extends SizedAd, VideoPlayer {
}
