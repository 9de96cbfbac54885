package unify.cpufeat.lib;

public final class R {
    private R() {}
}
