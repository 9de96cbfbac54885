package unify.csta.lib;

public final class R {
    private R() {}
}
