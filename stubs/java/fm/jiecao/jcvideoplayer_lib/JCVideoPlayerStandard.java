/*
 * Stand-in for fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard: the player with a thumbnail,
 * a title line and a play/pause button over the picture.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Builds only a thumbnail, a title line and a play/pause button in code, whereas the library's
 * standard player also shows a seek bar, time labels, a loading spinner and a fullscreen button.
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {
    public ImageView thumbImageView;
    private final TextView titleView;
    private final ImageView startButton;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbImageView = new ImageView(context);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(pad, pad, pad, pad);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(v -> onStartClick());
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Keeps the URL; a String as the first extra object is shown as the title. */
    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        titleView.setText(objects.length > 0 && objects[0] instanceof CharSequence ? (CharSequence) objects[0] : "");
    }

    @Override
    public void setUiWitStateAndScreen(int state) {
        super.setUiWitStateAndScreen(state);
        if (thumbImageView == null) return;
        boolean started = state == STATE_PLAYING || state == STATE_PAUSE;
        thumbImageView.setVisibility(started ? View.GONE : View.VISIBLE);
        startButton.setVisibility(state == STATE_PREPARING ? View.GONE : View.VISIBLE);
        startButton.setImageResource(state == STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
