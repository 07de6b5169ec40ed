package stubserver;

/**
 * Endpoints of the community feed: posts, tags, likes, comments, follows, user lists (issue 8).
 */
class Feeds {

    static void register(final StubServer s) throws java.io.IOException {
    }
}
