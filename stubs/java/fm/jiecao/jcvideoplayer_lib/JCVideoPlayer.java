/*
 * Stand-in for the video player library fm.jiecao.jcvideoplayer_lib (the served version lacks
 * members the app calls). No video is decoded here.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class JCVideoPlayer extends FrameLayout {

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Releases every player; nothing plays in this stand-in. */
    public static void releaseAllVideos() {
    }
}
