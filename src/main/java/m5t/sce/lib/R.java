package m5t.sce.lib;

public final class R {
    private R() {
    }
}
