/* Part of the stand-in server (see StubServer): station search, station trains, train stops and regional timetables. */
package stubserver;

import java.util.Map;

final class StationApi {

    private StationApi() {
    }

    static void register(Map<String, StubServer.Op> ops) {
    }
}
