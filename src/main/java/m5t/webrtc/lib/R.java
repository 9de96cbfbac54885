package m5t.webrtc.lib;

public final class R {
    private R() {
    }
}
