package stubserver;

/**
 * Endpoints of chat groups and messages, notices and unread counts, push client ids (issue 10).
 */
class Messages {

    static void register(final StubServer s) throws java.io.IOException {
    }
}
