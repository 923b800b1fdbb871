/* Part of the stand-in server (see StubServer): tickets, reservations, barcodes, refunds, cancellations and open-ticket coupons. */
package stubserver;

import java.util.Map;

final class TicketApi {

    private TicketApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
    }
}
