/* Stand-in for fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager: remembers which player view shows the shared MediaPlayer. */
package fm.jiecao.jcvideoplayer_lib;

public class JCVideoPlayerManager {
    private static JCVideoPlayer current;

    public static void putListener(JCVideoPlayer player) {
        current = player;
    }

    static JCVideoPlayer current() {
        return current;
    }
}
