/* Stand-in for com.google.vr.sdk.widgets.video.VrVideoEventListener: VrVideoView's callbacks, empty by default. */
package com.google.vr.sdk.widgets.video;

public class VrVideoEventListener {
    public void onLoadSuccess() {
    }

    public void onLoadError(String errorMessage) {
    }

    public void onClick() {
    }

    public void onNewFrame() {
    }

    public void onCompletion() {
    }
}
