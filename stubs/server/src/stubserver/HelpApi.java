/* Part of the stand-in server (see StubServer): help-desk applications. */
package stubserver;

import java.util.Map;

final class HelpApi {

    private HelpApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
    }
}
