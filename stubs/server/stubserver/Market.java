package stubserver;

/**
 * Endpoints of home page slots, cities and areas, categories, shops, coaches, courses and classes, favourites (issue 6).
 */
class Market {

    static void register(final StubServer s) throws java.io.IOException {
    }
}
