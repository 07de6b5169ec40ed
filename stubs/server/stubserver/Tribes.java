package stubserver;

/**
 * Endpoints of tribes (clans), their members and posts, comments, likes, collects, essence, shares (issue 9).
 */
class Tribes {

    static void register(final StubServer s) throws java.io.IOException {
    }
}
