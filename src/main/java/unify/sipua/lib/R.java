package unify.sipua.lib;

public final class R {
    private R() {}
}
