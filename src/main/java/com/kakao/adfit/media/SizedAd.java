/*
 * Exposes a single integer ad size through getAdSize.
 */
package com.kakao.adfit.media;

public interface SizedAd {
    int getAdSize();
}
