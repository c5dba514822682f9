/* Stand-in for fm.jiecao.jcvideoplayer_lib.JCMediaManager: holds the one shared MediaPlayer (null when nothing plays). */
package fm.jiecao.jcvideoplayer_lib;

import android.media.MediaPlayer;

public class JCMediaManager {
    private static final JCMediaManager INSTANCE = new JCMediaManager();

    public MediaPlayer mediaPlayer;

    public static JCMediaManager instance() {
        return INSTANCE;
    }
}
