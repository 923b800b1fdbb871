/* Part of the stand-in server (see StubServer): card payment with its stand-in bank, reservation to sale, ticket change. */
package stubserver;

import java.util.Map;

final class PaymentApi {

    private PaymentApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
    }
}
