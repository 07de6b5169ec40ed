package stubserver;

/**
 * Endpoints of the food and exercise catalogue, calorie records, daily sums, BMR and the calendar (issue 11).
 */
class Calories {

    static void register(final StubServer s) throws java.io.IOException {
    }
}
