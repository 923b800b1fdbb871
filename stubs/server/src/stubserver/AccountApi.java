/* Part of the stand-in server (see StubServer): member account: register, password, profile, cards, permits. */
package stubserver;

import java.util.Map;

final class AccountApi {

    private AccountApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
    }
}
