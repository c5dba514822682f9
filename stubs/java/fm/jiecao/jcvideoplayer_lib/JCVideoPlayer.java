/*
 * Stand-in for the video player library fm.jiecao.jcvideoplayer_lib: a plain player view. setUp
 * keeps the URL; starting plays it with android.media.MediaPlayer (held by JCMediaManager) on a
 * TextureView in textureViewContainer. There is no fullscreen mode.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Unlike the library's player, this view draws no buttons or progress, and here playback starts in
 * onStartClick. Only one view at a time owns the shared player, through JCVideoPlayerManager.
 */
public class JCVideoPlayer extends FrameLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 2;
    static final int STATE_PAUSE = 5;

    public ViewGroup textureViewContainer;
    String url;
    int currentState = STATE_NORMAL;

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureViewContainer = new FrameLayout(context);
        addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url, int screen, Object... objects) {
        this.url = url;
        setUiWitStateAndScreen(STATE_NORMAL);
    }

    public void setUiWitStateAndScreen(int state) {
        currentState = state;
    }

    /** Shows the shared media player's picture in this view. */
    public void addTextureView() {
        textureViewContainer.removeAllViews();
        TextureView textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                MediaPlayer player = JCMediaManager.instance().mediaPlayer;
                if (player != null) player.setSurface(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        textureViewContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Start button: plays this view's URL, or pauses/resumes when this view is already playing. */
    void onStartClick() {
        MediaPlayer current = JCMediaManager.instance().mediaPlayer;
        if (current != null && JCVideoPlayerManager.current() == this) {
            if (currentState == STATE_PLAYING) {
                current.pause();
                setUiWitStateAndScreen(STATE_PAUSE);
                return;
            }
            if (currentState == STATE_PAUSE) {
                current.start();
                setUiWitStateAndScreen(STATE_PLAYING);
                return;
            }
        }
        if (TextUtils.isEmpty(url)) return;
        releaseAllVideos();
        MediaPlayer player = new MediaPlayer();
        JCMediaManager.instance().mediaPlayer = player;
        JCVideoPlayerManager.putListener(this);
        player.setOnPreparedListener(mp -> {
            if (JCMediaManager.instance().mediaPlayer != mp) return;
            mp.start();
            JCVideoPlayer owner = JCVideoPlayerManager.current();
            if (owner != null) owner.setUiWitStateAndScreen(STATE_PLAYING);
        });
        // Completion and errors both go back to STATE_NORMAL through releaseAllVideos, where the
        // library's player shows a completed or error state.
        player.setOnCompletionListener(mp -> {
            if (JCMediaManager.instance().mediaPlayer == mp) releaseAllVideos();
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (JCMediaManager.instance().mediaPlayer == mp) releaseAllVideos();
            return true;
        });
        try {
            player.setDataSource(url);
        } catch (IOException | RuntimeException e) {
            releaseAllVideos();
            return;
        }
        setUiWitStateAndScreen(STATE_PREPARING);
        addTextureView();
        player.prepareAsync();
    }

    /** Stops and frees the shared media player and resets the view that showed it. */
    public static void releaseAllVideos() {
        MediaPlayer player = JCMediaManager.instance().mediaPlayer;
        JCMediaManager.instance().mediaPlayer = null;
        if (player != null) player.release();
        JCVideoPlayer owner = JCVideoPlayerManager.current();
        JCVideoPlayerManager.putListener(null);
        if (owner != null) {
            owner.textureViewContainer.removeAllViews();
            owner.setUiWitStateAndScreen(STATE_NORMAL);
        }
    }

    /** @return true when the player used the back press; this player has no fullscreen to leave */
    public static boolean backPress() {
        return false;
    }
}
