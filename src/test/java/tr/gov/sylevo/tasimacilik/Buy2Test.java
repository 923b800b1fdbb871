package tr.gov.sylevo.tasimacilik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.fragment.KoltukSec;
import tr.gov.sylevo.tasimacilik.fragment.SeferSec;

/** B3-B6, B8, B12, B13: seats, passengers, summary and price, reservation, sale with nothing to pay, cards, leaving. */
@Config(qualifiers = "h2000dp")
public class Buy2Test extends BuyAppTest {

    @Test
    public void aChosenSeatIsLockedUntilBackGivesItBack() throws Exception {
        BuyTicketActivity buy = toSeats();
        tapSeat(buy, "5");
        assertShows(screen(buy), "Vagon 1 / Koltuk 5");
        assertEquals(List.of("5"), takenSeats(1));
        buy.onBackPressed();
        waitFor("the trip list", () -> buy.getVisibleFragment() instanceof SeferSec);
        assertEquals(List.of(), takenSeats(1));
        assertTrue(buy.koltuklarimsMap.isEmpty());
    }

    /** Ankara - Eskişehir tomorrow, the 06:00 train in economy: its seat screen, once the map of wagon 1 shows. */
    private BuyTicketActivity toSeats() {
        BuyTicketActivity buy = openBuy();
        pickStation(buy, R.id.layoutFrom, "ANKARA GAR");
        pickStation(buy, R.id.layoutTo, "ESKİŞEHİR");
        pickDate(buy, R.id.layoutDepar, day(1));
        View list = searchTrips(buy);
        expand(list, 0);
        list.findViewById(R.id.layout_btnNext).performClick();
        waitFor("the seat map", () -> buy.getVisibleFragment() instanceof KoltukSec
                && ((ViewGroup) screen(buy).findViewById(R.id.layout_vagon_harita)).getChildCount() > 0);
        return buy;
    }

    /** Taps the seat on the map and waits for the server's answer. */
    private static void tapSeat(BuyTicketActivity buy, String koltukNo) {
        viewWithText(screen(buy).findViewById(R.id.layout_vagon_harita), koltukNo).performClick();
        waitFor("the lock", () -> !texts(screen(buy)).contains("Koltuk seçilmedi") || latestSweetAlert() != null);
    }

    /** The seats of a wagon of tomorrow's 06:00 run that the server gives as taken (as any other app would see them). */
    private static List<String> takenSeats(int vagonSiraNo) throws Exception {
        long vagonBaslikId = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(day(1))) * 100 + vagonSiraNo;
        JSONObject harita = StubServer.call("https://tickets.example/WebServisWeb/rest/EybisRestApplication/vagonHaritasiOku",
                new JSONObject().put("seferBaslikId", 1001).put("vagonBaslikId", vagonBaslikId).put("vagonSiraNo", vagonSiraNo));
        JSONArray durumlar = harita.getJSONObject("vagonHaritasiIcerikDVO").getJSONArray("koltukDurumlari");
        List<String> taken = new ArrayList<>();
        for (int i = 0; i < durumlar.length(); i++) {
            if (durumlar.getJSONObject(i).getInt("durum") != 0) {
                taken.add(durumlar.getJSONObject(i).getString("koltukNo"));
            }
        }
        return taken;
    }
}
