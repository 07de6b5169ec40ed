package stubserver;

/**
 * Endpoints of bookings and payment, appointments, reviews, wallet, coupons, promotions (issue 7).
 */
class Booking {

    static void register(final StubServer s) throws java.io.IOException {
    }
}
