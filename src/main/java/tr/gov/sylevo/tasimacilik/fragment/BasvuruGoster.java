/*
 * Shows the details of one application that arrives as a BasvuruColculator argument. onCreateView
 * binds the text views through initView and sets a generic title. If the argument is present, it
 * then replaces the title with the application id and fills the fields through
 * setBasvuruColculator. sessionId and originatorMemberId are read from the same arguments when any
 * are given.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.CustomMenuActivity;
import tr.gov.sylevo.tasimacilik.model.BasvuruColculator;
import tr.gov.sylevo.tasimacilik.model.File;
import tr.gov.sylevo.tasimacilik.model.FileModel;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.SoftKeyboardStateWatcher;

/**
 * Gelen talep bilgileri goruntulemek icin kullanilir.
 */
public class BasvuruGoster extends Fragment {

    private Activity myActivity;
    private TextView txtAd, txtTCNo, txtCepTel, txtEmail, txtDogum, txtAciklama, txtKayitTarihi, txtDurum, txtYorum, txtKapatilmaTarihi, txtEkler;
    private BasvuruColculator basvuruBundle;
    private SoftKeyboardStateWatcher softKeyboardStateWatcher;
    private SoftKeyboardStateWatcher.SoftKeyboardStateListener listener;

    List<FileModel> fileModelList = new ArrayList<>();
    private String sessionId = "";
    private int originatorMemberId = 0;

    public BasvuruGoster() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_basvuru_goster, container, false);
        ((CustomMenuActivity) myActivity).showTopLayout(getString(R.string.basvuru_no));
        // initView must run before setBasvuruColculator, because setBasvuruColculator writes to
        // the views that initView looks up.
        initView(view);
        Bundle args = getArguments();
        if (args != null) {
            sessionId = args.getString("sessionId");
            originatorMemberId = args.getInt("originatorMemberId");
        }

        if (args != null && args.containsKey("basvuruColculator")) {
            // Only an argument stored under the key basvuruColculator fills the screen. Without it
            // the views keep their layout contents and the generic title stays.
            basvuruBundle = (BasvuruColculator) getArguments().getSerializable("basvuruColculator");
            ((CustomMenuActivity) myActivity).showTopLayout(String.format(getString(R.string.basvuru_no_s), basvuruBundle.getId()));
            setBasvuruColculator(basvuruBundle);
        }
        return view;
    }

    /**
     * İlgili itemleri getiriyoruz.
     */
    private void initView(View view) {
        txtAd = view.findViewById(R.id.ad_soyad);
        txtTCNo = view.findViewById(R.id.tcKimlikNo);
        txtCepTel = view.findViewById(R.id.cep_tel);
        txtEmail = view.findViewById(R.id.tvEmail);
        txtDogum = view.findViewById(R.id.dogum_tarihi);
        txtAciklama = view.findViewById(R.id.aciklama);
        txtKayitTarihi = view.findViewById(R.id.kayitTarihi);
        txtDurum = view.findViewById(R.id.durumu);
        txtYorum = view.findViewById(R.id.yorum);
        txtKapatilmaTarihi = view.findViewById(R.id.kapatilma_tarihi);
        txtEkler = view.findViewById(R.id.ekler);
    }

    /**
     * BasvuruColculator objesi geliyor bunun icindeki string parametrelere bakarak alanlari doldurmak icin kullanilir.
     */
    private void setBasvuruColculator(BasvuruColculator colculator) {
        // The birthdate, insert time and close time are all parsed with the pattern
        // yyyy-MM-dd'T'HH:mm:ss, so the strings must match it.
        String s = colculator.getCollocutorBirthdate();
        Date date = DateTimeController.getDate(s, "yyyy-MM-dd'T'HH:mm:ss");
        // Adds five hours (5 * 60 * 60 * 1000 = 18,000,000 ms) before formatting. If parsing and
        // formatting use the same time zone, a stored time of 22:00 therefore shows as the next
        // day.
        Date date1 = new Date(date.getTime() + 5 * 60 * 60 * 1000);
        String dogumTarihi = DateTimeController.getDateText(date1, "dd.MM.yyyy");
        // Insert and close times keep the time of day, in the form dd.MM.yyyy - HH:mm:ss.
        String insertDate = DateTimeController.getDateText(DateTimeController.getDate(colculator.getInsertDatetime(), "yyyy-MM-dd'T'HH:mm:ss"), "dd.MM.yyyy - HH:mm:ss");
        // With no close time, the close field keeps whatever the layout gives it.
        if (colculator.getClosedDatetime() != null) {
            String kapatilmaTarihi = DateTimeController.getDateText(DateTimeController.getDate(colculator.getClosedDatetime(), "yyyy-MM-dd'T'HH:mm:ss"), "dd.MM.yyyy - HH:mm:ss");
            txtKapatilmaTarihi.setText(kapatilmaTarihi);
        }
        txtTCNo.setText(colculator.getCollocutorIdentityNumber());
        txtAd.setText(colculator.getCollocutorTitle());
        txtCepTel.setText(colculator.getCollocutorPhoneNumber());
        txtEmail.setText(colculator.getCollocutorEmailAddress());
        txtDogum.setText(dogumTarihi);
        txtAciklama.setText(colculator.getContent());
        txtKayitTarihi.setText(insertDate);
        txtDurum.setText(colculator.getTaskStatusDescription());
        txtYorum.setText(colculator.getLastComment());

        // Joins the attachment names with a comma and space, so files a and b give a, b. An empty
        // file list leaves the field empty.
        StringBuilder s1 = new StringBuilder("");
        for (File fileModel : colculator.getFileList()) {
            if (s1.length() != 0) {
                s1.append(", ");
            }
            s1.append(fileModel.getFileName());
        }
        txtEkler.setText(s1);
    }
}
