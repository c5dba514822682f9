/*
 * Stand-in for the VR video widget com.google.vr.sdk.widgets.video.VrVideoView: plays the video
 * with android.media.MediaPlayer on a flat TextureView (no 3D view). Listener calls come on the
 * main thread; onNewFrame is called every 200 ms while playing.
 */
package com.google.vr.sdk.widgets.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

public class VrVideoView extends FrameLayout {
    private static final long FRAME_INTERVAL_MS = 200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextureView textureView;
    private Surface surface;
    private VrVideoEventListener listener = new VrVideoEventListener();
    private MediaPlayer player;
    private boolean prepared;
    private boolean completed;
    private boolean shutDown;

    private final Runnable frameTick = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared && player.isPlaying()) {
                listener.onNewFrame();
                mainHandler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public VrVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) player.setSurface(null);
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> listener.onClick());
    }

    public void setEventListener(VrVideoEventListener listener) {
        this.listener = listener != null ? listener : new VrVideoEventListener();
    }

    /** Prepares the video at uri and starts it; the result goes to onLoadSuccess or onLoadError. */
    public void loadVideo(Uri uri, Options options) throws IOException {
        // The options argument is never read in this stub, whereas the VR library takes the
        // video's input type (mono or stereo) and format from it.
        mainHandler.post(this::releasePlayer);
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(getContext(), uri);
        } catch (IOException | RuntimeException e) {
            mp.release();
            mainHandler.post(() -> listener.onLoadError(String.valueOf(e.getMessage())));
            if (e instanceof IOException) throw (IOException) e;
            return;
        }
        mainHandler.post(() -> startPreparing(mp));
    }

    private void startPreparing(MediaPlayer mp) {
        if (shutDown) {
            mp.release();
            return;
        }
        player = mp;
        if (surface != null) mp.setSurface(surface);
        mp.setOnPreparedListener(p -> {
            if (player != p) return;
            prepared = true;
            p.start();
            listener.onLoadSuccess();
            mainHandler.post(frameTick);
        });
        mp.setOnCompletionListener(p -> {
            if (player != p) return;
            completed = true;
            listener.onCompletion();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (player == p) {
                releasePlayer();
                listener.onLoadError("MediaPlayer error " + what + "/" + extra);
            }
            return true;
        });
        mp.prepareAsync();
    }

    public void playVideo() {
        if (player == null || !prepared) return;
        completed = false;
        player.start();
        mainHandler.removeCallbacks(frameTick);
        mainHandler.post(frameTick);
    }

    public void pauseVideo() {
        if (player != null && prepared) player.pause();
    }

    /** Seeks to the time in ms; after the end of the video, the seek starts it again. */
    public void seekTo(long positionMs) {
        if (player == null || !prepared) return;
        player.seekTo((int) positionMs);
        if (completed) playVideo();
    }

    public long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    /** There is no info button. */
    public void setInfoButtonEnabled(boolean enabled) {
    }

    /** There is no fullscreen button. */
    public void setFullscreenButtonEnabled(boolean enabled) {
    }

    /** Pauses the video while the screen is in the background. */
    public void pauseRendering() {
        pauseVideo();
    }

    public void resumeRendering() {
    }

    public void shutdown() {
        shutDown = true;
        releasePlayer();
    }

    private void releasePlayer() {
        mainHandler.removeCallbacks(frameTick);
        if (player != null) player.release();
        player = null;
        prepared = false;
        completed = false;
    }

    /** How the video is to be read; the flat view has no choices to make. */
    public static class Options {
    }
}
