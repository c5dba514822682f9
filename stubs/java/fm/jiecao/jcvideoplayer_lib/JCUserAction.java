/* Stand-in for fm.jiecao.jcvideoplayer_lib.JCUserAction: the player's user-action callback. */
package fm.jiecao.jcvideoplayer_lib;

public interface JCUserAction {
    void onEvent(int type, String url, int screen, Object... objects);
}
