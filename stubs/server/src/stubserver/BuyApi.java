/* Part of the stand-in server (see StubServer): trip search, seat maps and locks, passenger checks, prices, promotions, reservation and sale. */
package stubserver;

import java.util.Map;

final class BuyApi {

    private BuyApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
    }
}
