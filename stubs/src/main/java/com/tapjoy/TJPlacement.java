// Stand-in for the Tapjoy SDK placement (not in the repository): its content request and show are
// answered through the listeners on the main looper.
package com.tapjoy;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener value) {
        videoListener = value;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    /** Refused while Tapjoy is not connected; otherwise the content is available, then ready. */
    public void requestContent() {
        Tapjoy.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(0, "Tapjoy is not connected"));
                return;
            }
            // A connected request here always ends with content both available and ready. Tapjoy
            // can also succeed with no content, which leaves isContentAvailable false.
            contentAvailable = true;
            listener.onRequestSuccess(this);
            contentReady = true;
            listener.onContentReady(this);
        });
    }

    /** Ready content is shown once: show, video, click, completion, dismiss; other is refused. */
    public void showContent() {
        Tapjoy.post(() -> {
            if (!contentReady) {
                if (videoListener != null) videoListener.onVideoError(this, "Content is not ready");
                return;
            }
            contentAvailable = false;
            contentReady = false;
            listener.onContentShow(this);
            if (videoListener != null) videoListener.onVideoStart(this);
            // onClick fires on every show here. Tapjoy calls it only when the user taps the
            // content.
            listener.onClick(this);
            if (videoListener != null) videoListener.onVideoComplete(this);
            listener.onContentDismiss(this);
        });
    }
}
