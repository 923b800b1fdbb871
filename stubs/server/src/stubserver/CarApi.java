/* Part of the stand-in server (see StubServer): car rental: places, offers, promotions, orders and their stand-in bank. */
package stubserver;

import java.util.Map;

final class CarApi {

    private CarApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
    }
}
