package m5t.expat.lib;

public final class R {
    private R() {
    }
}
