package m5t.regex.lib;

public final class R {
    private R() {
    }
}
