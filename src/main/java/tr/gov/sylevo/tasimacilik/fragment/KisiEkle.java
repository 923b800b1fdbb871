/*
 * Form fragment that adds a saved passenger or, when given one under the "yolcu" argument, fills
 * the form from it so it can be edited or deleted. onCreateView sets the screen-reader flag before
 * initView runs, because initView and setTcFields read it to choose hints, length limits and the
 * spacing of the ID number. saveYolcu validates the fields in a fixed order and stops at the first
 * failure with a dialog. If every check passes, it builds a Yolcu, deletes the edited row if there
 * is one and inserts the new one through Kisiler. A successful save or delete goes back with
 * onBackPressed, and a keyboard listener hides the button bar while the soft keyboard is open.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.database.Kisiler;
import tr.gov.sylevo.tasimacilik.model.Yolcu;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.SoftKeyboardStateWatcher;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class KisiEkle extends Fragment {

    private Activity myActivity;
    private EditText etName, etSurname, etTCNo, etCepTel, etEmail, dogumTarihiEdt;
    private TextView tvTcNo;
    private CheckBox swTcNo;
    private LinearLayout layoutButon, layoutEditKisi, layoutDeleteKisi;


    /**
     * Set once in onCreateView, before initView reads it; it is true only on API 23 and above when
     * accessibility and touch exploration are both enabled.
     */
    private boolean isVoiceOver = false;
    private Yolcu yolcuBundle;
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
    private final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    private SoftKeyboardStateWatcher softKeyboardStateWatcher;

    private SoftKeyboardStateWatcher.SoftKeyboardStateListener listener;

    private Unregistrar keyboardUnregistrar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myActivity = getActivity();

        View view = inflater.inflate(R.layout.fragment_kisi_ekle, container, false);

        // Below API 23 the flag stays false, so the plain layout is used: date hint, phone hint
        // and the 11 or 9 character ID limits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AccessibilityManager am = (AccessibilityManager) myActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled() && am.isTouchExplorationEnabled()) {
                isVoiceOver = true;
            }
        }

        // initialize views
        initView(view);
        softKeyboardStateWatcher = new SoftKeyboardStateWatcher(view);
        // The listener is registered on the activity rather than this view, so onDestroyView must
        // unregister it; while the keyboard is open the button bar is GONE, and it is shown again
        // when the keyboard closes.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(myActivity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                System.out.println(isOpen);
                if (isOpen) {
                    layoutButon.setVisibility(View.GONE);
                } else {
                    layoutButon.setVisibility(View.VISIBLE);
                }
            }
        });


        // set data
        Bundle args = getArguments();
        // Only the edit flow passes "yolcu". Without it yolcuBundle stays null, setViews is
        // skipped so the delete control is not made visible, and saveYolcu inserts without
        // deleting anything first.
        if (args != null && args.containsKey("yolcu")) {
            yolcuBundle = (Yolcu) getArguments().getSerializable("yolcu");
            // set views with data
            setViews(yolcuBundle);
        }

        // When the empty phone field gains focus it is prefilled with "05" and the cursor is put
        // after it. On losing focus, any text shorter than 3 characters, such as the untouched
        // "05", is cleared, so an unused field stays empty and skips the phone check in saveYolcu.
        etCepTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (etCepTel.getText().toString().length() == 0) {
                        etCepTel.setText("05");
                        etCepTel.setSelection(2);
                    }
                } else {
                    if (etCepTel.getText().toString().length() < 3) {
                        etCepTel.setText("");
                        etCepTel.setSelection(0);
                    }
                }
            }
        });

        // Listeners
        layoutEditKisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveYolcu();
            }
        });

        // Listeners
        layoutDeleteKisi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // yolcuBundle is set only in the edit flow, where setViews shows this control; a
                // result above 0 counts as a successful delete.
                long deleteKisi = Kisiler.deleteKisi(getContext(), yolcuBundle);
                if (deleteKisi > 0) {
                    getActivity().onBackPressed();
                } else {
                    DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.error_occured));
                }
            }
        });

        return view;
    }

    /**
     * Checks run in this order: required fields, birth date format, ID number by type, phone, then
     * e-mail. The first failing check shows a dialog and returns, and nothing is written to the
     * database.
     */
    private void saveYolcu() {

        String ad = etName.getText().toString();
        String soyad = etSurname.getText().toString();
        String dogumTarihi = dogumTarihiEdt.getText().toString();
        // Spaces are stripped because screen-reader mode inserts them between the digits, e.g. "1
        // 2 3" becomes "123" before validation and storage.
        String kimlikNo = etTCNo.getText().toString().replaceAll(" ", "");
        String cepTel = etCepTel.getText().toString();
        String eposta = etEmail.getText().toString();
        // A checked box means a passport number rather than a Turkish ID number.
        boolean isTC = !swTcNo.isChecked();


        if (kimlikNo.equalsIgnoreCase("") || ad.equalsIgnoreCase("") || soyad.equalsIgnoreCase("")) {
            DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.content_warning_all_required_fields));
            return;
        }

        if (!Util.isValidDogumTarihi(dogumTarihi)) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.dogum_tarihi_format_uyari));
            return;
        }

        if (isTC) {
            if (!Util.tcknKontrol(kimlikNo)) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_tcno));
                return;
            }
        } else {
            if (!Util.isEmptyString(kimlikNo) && !Util.checkPassNO(kimlikNo)) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_pasaport_no));
                return;
            }
        }

        if (!(Util.isEmptyString(cepTel))) {
            // The number must be exactly 11 digits starting with 05, e.g. 05321234567; an empty
            // phone field skips this check.
            if (!cepTel.matches("^(05)[0-9]{9}$")) {
                DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_cep));
                return;
            }
        }
        if (!Util.isValidEmail(eposta)) {
            DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_mail));
            return;
        }


        Yolcu yolcu = new Yolcu();
        yolcu.setAd(ad);
        yolcu.setSoyad(soyad);
        yolcu.setTC(isTC);

        // A birth date entered as dd.MM.yyyy is stored as MMM dd, yyyy in the US locale, e.g.
        // 05.03.1990 becomes Mar 05, 1990; setViews converts it back for display.
        if (dogumTarihi.isEmpty()) {
            yolcu.setDogumTarihi("");
        } else {
            yolcu.setDogumTarihi(DateTimeController.getDateText(DateTimeController.getDateLocale(dogumTarihi, "dd.MM.yyyy", Locale.US), "MMM dd, yyyy", Locale.US));
        }

        // Only one of tckn and pasaportNo is filled, chosen by the same isTC flag that was stored
        // with setTC.
        if (isTC) {
            yolcu.setTckn(kimlikNo);
        } else {
            yolcu.setPasaportNo(kimlikNo);
        }
        yolcu.setCepTel(cepTel);
        yolcu.setePosta(eposta);

        // An edited passenger is saved under the number now entered, so the old row goes first
        if (yolcuBundle != null) {
            Kisiler.deleteKisi(getContext(), yolcuBundle);
        }
        // A positive id means the insert succeeded; otherwise an error dialog is shown and the
        // form stays open.
        long id = Kisiler.insertYolcu(getContext(), yolcu);
        if (id > 0) {
            getActivity().onBackPressed();
        } else {
            DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.error_occured));
        }
    }

    private void initView(View view) {
        etName = view.findViewById(R.id.etName);
        etSurname = view.findViewById(R.id.etSurname);
        etTCNo = view.findViewById(R.id.etTcNo);
        dogumTarihiEdt = view.findViewById(R.id.dogum_tarihi);
        tvTcNo = view.findViewById(R.id.tvTcNo);
        swTcNo = view.findViewById(R.id.sw_no_tc);
        etCepTel = view.findViewById(R.id.etCepTel);
        etEmail = view.findViewById(R.id.etEmail);
        layoutButon = view.findViewById(R.id.layout_buton);
        layoutEditKisi = view.findViewById(R.id.layout_edit_kisi);
        layoutDeleteKisi = view.findViewById(R.id.layout_delete_kisi);


        // The watcher formats the date as it is typed, and the 10-character limit is exactly the
        // length of dd.MM.yyyy.
        dogumTarihiEdt.addTextChangedListener(new Util.DateTextFormatWatcher());
        dogumTarihiEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        if (isVoiceOver) {
            dogumTarihiEdt.setHint("");
        } else {
            dogumTarihiEdt.setHint("gg.aa.yyyy");
        }

        etTCNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With a screen reader, digits are spaced out so they are read one by one
                if (isVoiceOver) {
                    if (s.length() > 0) {
                        // A trailing space is removed on its own, e.g. deleting the 2 from "1 2"
                        // leaves "1 ", which becomes "1". Otherwise a space is inserted at every
                        // odd index, so "123" becomes "1 2 3". Editing s here calls this watcher
                        // again, but an already spaced string passes through the loop unchanged.
                        if (s.charAt((s.length()) - 1) == ' ') {
                            s.delete(s.length() - 1, s.length());
                        } else {
                            for (int i = 1; i < s.length(); i = i + 2) {
                                if (s.toString().charAt(i) != ' ') {
                                    s.insert(i, " ");
                                }
                            }
                        }
                    }
                }
            }
        });
        // A checked box means passport, so setTcFields receives the inverse as its isTC flag.
        swTcNo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setTcFields(!isChecked);
            }
        });
        swTcNo.setChecked(false);

        if (!isVoiceOver) {
            etCepTel.setHint("05xxxxxxxxx");
        }
    }

    /**
     * The screen-reader limits allow for the inserted spaces: 11 ID digits take 21 characters with
     * 10 spaces, and 9 passport characters take 17 with 8 spaces. In that mode the ID field
     * accepts digits and spaces through DigitsKeyListener, while plain mode uses numeric input.
     */
    private void setTcFields(boolean isTC) {
        if (isTC) {
            tvTcNo.setText(myActivity.getString(R.string.tc_kimlik_no_required));
            if (isVoiceOver) {
                etTCNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
                etTCNo.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
            } else {
                etTCNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                etTCNo.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        } else {
            tvTcNo.setText(myActivity.getString(R.string.pasaport_no_required));
            if (isVoiceOver) {
                etTCNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
                etTCNo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            } else {
                etTCNo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
                etTCNo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
            etTCNo.setContentDescription(myActivity.getString(R.string.pasaport_no_girin));
        }
    }

    private void setViews(Yolcu yolcuBundle) {

        layoutDeleteKisi.setVisibility(View.VISIBLE);
        etName.setText(yolcuBundle.getAd());
        etSurname.setText(yolcuBundle.getSoyad());


        if (yolcuBundle.getDogumTarihi() != null) {
            if (!yolcuBundle.getDogumTarihi().isEmpty()) {
                // This reverses the storage format used in saveYolcu, e.g. "Mar 05, 1990" is shown
                // as "05.03.1990".
                Date tarih = DateTimeController.getDateLocale(yolcuBundle.getDogumTarihi(), "MMM dd, yyyy", Locale.US);
                String tarihLocaleStr = DateTimeController.getDateText(tarih, "dd.MM.yyyy", Locale.US);
                dogumTarihiEdt.setText(tarihLocaleStr);
            } else {
                if (isVoiceOver) {
                    dogumTarihiEdt.setHint("");
                } else {
                    dogumTarihiEdt.setHint("gg.aa.yyyy");
                }
            }
        } else {
            if (isVoiceOver) {
                dogumTarihiEdt.setHint("");
            } else {
                dogumTarihiEdt.setHint("gg.aa.yyyy");
            }
        }

        // When it changes the checkbox state, setChecked runs setTcFields through the listener, so
        // the length filter for that ID type is in place before the number is written.
        if (yolcuBundle.isTC()) {
            swTcNo.setChecked(false);
            etTCNo.setText(yolcuBundle.getTckn());
            etTCNo.setContentDescription(myActivity.getString(R.string.tc_kimlik_no_girin));
        } else {
            swTcNo.setChecked(true);
            etTCNo.setText(yolcuBundle.getPasaportNo());
            etTCNo.setContentDescription(myActivity.getString(R.string.pasaport_no_girin));
        }

        // Removes "-", "+", "^", "(", ")" and spaces, e.g. "(0532) 123-45-67" becomes
        // "05321234567", which fits the 05-plus-9-digits check in saveYolcu.
        etCepTel.setText(yolcuBundle.getCepTel().replaceAll("[-+^() ]*", ""));
        etEmail.setText(yolcuBundle.getePosta());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the activity-level listener from changing layoutButon after the view
        // is gone, and setting the field to null makes a repeated call do nothing.
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        softKeyboardStateWatcher.removeSoftKeyboardStateListener(listener);
    }
}
