package tr.gov.sylevo.tasimacilik.ebilet;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Bilet alma ekranlarinin tasiyicisi. Basligi, odeme suresini, ilerleme cubugunu ve fragmentlerin
 * eklendigi main_fragment alanini iceren sayfayi kurar; geri kontrolu alt sinifin onClick'ine baglanir.
 */
public abstract class MainTicketActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set once the activity is on its way out (idle or payment timeout), so no second expiry
     * dialog is raised.
     */
    protected boolean isFinishCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ticket);

        View mainMenu = findViewById(R.id.main_menu);
        mainMenu.setOnClickListener(this);
    }
}
