/*
 * Defines the commands and queries a video ad player offers: play, pause-related resume, stop,
 * reset, seeking, mute and surface attachment, plus reads of position, duration, size, volume,
 * poster and state. PlaybackState lists the seven states getState can report.
 */
package com.kakao.adfit.media;

import android.graphics.drawable.Drawable;
import android.view.Surface;

public interface VideoPlayer {

    public enum PlaybackState {
        IDLE,
        INITIALIZED,
        LOADING,
        PLAYING,
        PAUSED,
        COMPLETED,
        ERROR;
    }

    int getCurrentPosition();

    int getDuration();

    Drawable getPoster();

    PlaybackState getState();

    float getVolume();

    int getVideoHeight();

    int getVideoWidth();

    boolean isPrepared();

    void play();

    void prepare();

    void release();

    void resume();

    void reset();

    void seekToStart();

    void setMuted(boolean muted);

    void setSurface(Surface surface);

    void stop();
}
