/*
 * Binds a list of Yolcu passenger records to editable RecyclerView rows in the BuyTicketActivity
 * ticket screen, and writes user edits back into the same Yolcu objects. onBindViewHolder copies
 * model fields into the views with the onBind flag raised. The TextWatchers and checkbox listeners
 * built in MyViewHolder skip their model updates while that flag is set. Otherwise they update the
 * Yolcu at the holder's stored position and ask the YolcuBilgisi fragment to re-evaluate its
 * confirm button through setOnayButonu. Checkbox changes also call notifyItemChanged or
 * notifyDataSetChanged, so each row is rebuilt from the updated model. Taps on the contact picker
 * go to an optional OnItemCliskListener.
 */
package tr.gov.sylevo.tasimacilik.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.fragment.YolcuBilgisi;
import tr.gov.sylevo.tasimacilik.model.AkilliKartWSDVO;
import tr.gov.sylevo.tasimacilik.model.Tarife;
import tr.gov.sylevo.tasimacilik.model.Yolcu;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class YolcuBilgisiAdapter extends RecyclerView.Adapter<YolcuBilgisiAdapter.MyViewHolder> {

    /**
     * Backing data for the rows. The adapter edits these Yolcu objects in place, so the caller
     * sees every change without a copy.
     */
    private final List<Yolcu> yolcuList;
    private final List<Yolcu> kisilerim;
    /**
     * Display labels for the saved contacts. Index 0 holds the placeholder prompt and index i+1
     * holds contact i's name, so the array is always one longer than kisilerim.
     */
    private final String[] kisilerimArray;
    /**
     * Operation code read once from the activity. Codes 3 and 4 make every row read-only in
     * onBindViewHolder.
     */
    private final int requestCode;
    private final BuyTicketActivity myActivity;
    private final int preveius = 0;
    public int selectedGroupPosition = -1;
    /**
     * Compared against Constant.IslemTipi.SATIS to decide whether the subscription checkbox may
     * appear.
     */
    private final Constant.IslemTipi rezervasyonSatis;
    /**
     * True only while onBindViewHolder is filling views. Listeners check it so that programmatic
     * setText and setChecked calls are not written back into the model and do not trigger another
     * rebind.
     */
    private boolean onBind;
    /**
     * Set when touch exploration is active. It switches the ID field to digit-by-digit spacing and
     * blanks the format hints so a screen reader does not read them out.
     */
    private boolean isVoiceOver = false;
    private OnItemCliskListener onItemCliskListener;
    /**
     * Notified after binding and after most field edits through setOnayButonu, so the fragment can
     * re-check whether all passenger data is complete.
     */
    private final YolcuBilgisi yolcuBilgisiFragment;

    /**
     * The context must be a BuyTicketActivity because it is cast directly. The cast fails with
     * ClassCastException for any other context.
     */
    public YolcuBilgisiAdapter(Context context, List<Yolcu> yolcuList,
                               Constant.IslemTipi rezervasyonSatis, List<Yolcu> kisilerim, YolcuBilgisi yolcuBilgisi) {
        this.yolcuList = yolcuList;
        this.kisilerim = kisilerim;
        myActivity = (BuyTicketActivity) context;
        yolcuBilgisiFragment = yolcuBilgisi;

        // AccessibilityManager is only queried on API 23 and above. On older devices isVoiceOver
        // stays false and the normal input formats are used.
        if (Build.VERSION.SDK_INT >= 23) {
            AccessibilityManager am =
                    (AccessibilityManager) myActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (am.isEnabled() && am.isTouchExplorationEnabled()) // Are Talkback or other touch exploration service enabled and active?
            {
                isVoiceOver = true;
            }
        }

        requestCode = myActivity.getIslemKodu();
        this.rezervasyonSatis = rezervasyonSatis;

        // Builds the label array. For two contacts named A B and C D the result is {placeholder,
        // "A B", "C D"}, with length 3.
        kisilerimArray = new String[kisilerim.size() + 1];
        kisilerimArray[0] = myActivity.getResources().getString(R.string.kisi_seciniz);
        for (int i = 0; i < kisilerim.size(); i++) {
            Yolcu kisi = kisilerim.get(i);
            kisilerimArray[i + 1] = kisi.getAd() + " " + kisi.getSoyad();
        }
    }

    /**
     * Optional. While it is null, taps on the contact picker do nothing.
     */
    public void setOnItemCliskListener(OnItemCliskListener onItemCliskListener) {
        this.onItemCliskListener = onItemCliskListener;
    }

    @NonNull
    @Override
    public YolcuBilgisiAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.yolcu_detay_item, parent, false);
        return new YolcuBilgisiAdapter.MyViewHolder(v);
    }

    /**
     * Pushes one Yolcu into the row in a fixed order: header and gender, subscription visibility,
     * tariff and birth date, name and ID fields, contact block, edit locks, and finally the
     * read-only override for codes 3 and 4. Later steps deliberately override enable and
     * visibility states set by earlier ones.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Raised before any setText so the holder's watchers ignore the values written here. It is
        // lowered again once all views are filled.
        onBind = true;
        // The holder's listeners read this stored position rather than the bind-time parameter,
        // because a recycled holder must point at its current row.
        holder.updatePosition(holder.getAdapterPosition());
        Yolcu yolcu = yolcuList.get(position);
        holder.tvPassOrder.setText(String.format(myActivity.getString(R.string.yolcu_sira_bilgi), yolcu.getSiraNo()));

        // Only getCinsiyet() == 1 selects the erkek label. Any other value, including 0, shows
        // kadin.
        String gender;
        if (yolcuList.get(position).getCinsiyet() == 1) {
            gender = myActivity.getString(R.string.erkek);
        } else {
            gender = myActivity.getString(R.string.kadin);
        }
        holder.tvGender.setText(gender);

        if (isVoiceOver) {
            holder.dogumTarihiEdt.setHint("");
        } else {
            holder.dogumTarihiEdt.setHint("gg.aa.yyyy");
        }

        // The subscription checkbox can become visible only in SATIS mode for passengers without
        // isHasPermi, with a saved user whose akilliKartWSDVO is non-null and whose row has
        // abonmanlikGosterilsin set. Every other path leaves it INVISIBLE, which keeps its space
        // in the layout.
        if (rezervasyonSatis == Constant.IslemTipi.SATIS && !yolcu.isHasPermi()) {
            if (PreferencesManager.isUserSaved(myActivity)) {
                if (PreferencesManager.getUser(myActivity).akilliKartWSDVO == null) {
                    holder.swAbonman.setVisibility(View.INVISIBLE);
                    holder.txtAbonmanUyelikSarti.setVisibility(View.GONE);
                } else {
                    if (!yolcu.isAbonmanlikGosterilsin()) {
                        holder.swAbonman.setVisibility(View.INVISIBLE);
                        if (rezervasyonSatis == Constant.IslemTipi.REZERVASYON || rezervasyonSatis == null) {
                            holder.txtAbonmanUyelikSarti.setVisibility(View.GONE);
                        } else if (PreferencesManager.isUserSaved(myActivity)) {
                            holder.txtAbonmanUyelikSarti.setVisibility(View.GONE);
                        } else {
                            holder.txtAbonmanUyelikSarti.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.swAbonman.setVisibility(View.VISIBLE);
                        holder.txtAbonmanUyelikSarti.setVisibility(View.GONE);
                    }
                }
            } else {
                // No saved user: the checkbox stays hidden and the membership-requirement text is
                // shown instead.
                holder.swAbonman.setVisibility(View.INVISIBLE);
                holder.txtAbonmanUyelikSarti.setVisibility(View.VISIBLE);
            }
        } else {
            holder.swAbonman.setVisibility(View.INVISIBLE);
            holder.txtAbonmanUyelikSarti.setVisibility(View.GONE);
        }

        // Records that the tariff locked the birth date. The edit-lock section further down then
        // keeps the field disabled instead of re-enabling it.
        boolean isDateDisabled = false;
        Tarife tarife = yolcu.getTarife();
        if (tarife != null) {
            holder.tvTarife.setText(tarife.getTariffName());

            // The tariff id is compared as its decimal string against one fixed id. For that
            // tariff the contact picker and humanLayout are hidden. The same comparison is
            // repeated in ozelTarife below.
            if (String.valueOf(tarife.getTariffId()).equals("11750954550")){
                holder.spinnerContacts.setVisibility(View.GONE);
                holder.humanLayout.setVisibility(View.GONE);
            }else{
                holder.spinnerContacts.setVisibility(View.VISIBLE);
                holder.humanLayout.setVisibility(View.VISIBLE);
                // When the tariff supplies a birth date, that date replaces the passenger's and
                // the field is locked. The stored form is "MMM dd, yyyy" in Locale.US and the
                // displayed form is dd.MM.yyyy, so "Jan 05, 1990" is shown as "05.01.1990".
                if (yolcu.getDogumTarihi() != null && !tarife.getDogumTarihi().isEmpty()) {
                    yolcu.setDogumTarihi(tarife.getDogumTarihi());
                    Date date = DateTimeController.getDateLocale(tarife.getDogumTarihi(), "MMM dd, yyyy", Locale.US);
                    holder.dogumTarihiEdt.setText(DateTimeController.getDateText(date, "dd.MM.yyyy", Locale.US));
                    holder.dogumTarihiEdt.setClickable(false);
                    holder.dogumTarihiEdt.setEnabled(false);
                    isDateDisabled = true;
                } else {
                    if (yolcu.getDogumTarihi() != null && !yolcu.getDogumTarihi().isEmpty()) {
                        Date date = DateTimeController.getDateLocale(yolcu.getDogumTarihi(), "MMM dd, yyyy", Locale.US);
                        holder.dogumTarihiEdt.setText(DateTimeController.getDateText(date, "dd.MM.yyyy", Locale.US));
                    } else {
                        holder.dogumTarihiEdt.setText("");
                    }
                    holder.dogumTarihiEdt.setClickable(true);
                    holder.dogumTarihiEdt.setEnabled(true);
                }
            }
        } else {
            // Without a tariff the passenger's own stored date is shown, converted in the same
            // way, or the field is cleared. The field stays editable.
            if (yolcu.getDogumTarihi() != null && !yolcu.getDogumTarihi().isEmpty()) {
                Date date = DateTimeController.getDateLocale(yolcu.getDogumTarihi(), "MMM dd, yyyy", Locale.US);
                holder.dogumTarihiEdt.setText(DateTimeController.getDateText(date, "dd.MM.yyyy", Locale.US));
            } else {
                holder.dogumTarihiEdt.setText("");
            }
            holder.dogumTarihiEdt.setClickable(true);
            holder.dogumTarihiEdt.setEnabled(true);
        }

        // An empty contact name falls back to the placeholder prompt. getKisilerimAdSoyad() must
        // be non-null here.
        if (yolcu.getKisilerimAdSoyad().equals("")) {
            holder.spinnerContacts.setText(myActivity.getResources().getString(R.string.kisi_seciniz));
        } else {
            holder.spinnerContacts.setText(yolcu.getKisilerimAdSoyad());
        }
        holder.etAd.setText(yolcu.getAd());
        holder.etSoyad.setText(yolcu.getSoyad());
        holder.hesCode.setText(yolcu.getHesCode());

        // The ID field switches between ID-number mode and passport mode, and swNoTc mirrors that
        // choice inverted: checked means not TC. Its listener calls setTC(!b).
        if (yolcu.isTC()) {
            holder.tvTCNo.setText(myActivity.getString(R.string.tc_kimlik_no));
            // In voice-over mode the digits are separated by single spaces by the afterTextChanged
            // watcher, so the 11-digit limit becomes 11 digits plus 10 spaces, which is 21. A
            // DigitsKeyListener allowing digits and space replaces the plain number input type.
            if (isVoiceOver) {
                InputFilter[] filterTCU = new InputFilter[1];
                filterTCU[0] = new InputFilter.LengthFilter(21);

                holder.etTCNo.setFilters(filterTCU);
                holder.etTCNo.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
            } else {
                InputFilter[] filterTCU = new InputFilter[1];
                filterTCU[0] = new InputFilter.LengthFilter(11);

                holder.etTCNo.setFilters(filterTCU);
                holder.etTCNo.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            holder.etTCNo.setText(yolcu.getTckn());
            holder.etTCNo.setContentDescription(myActivity.getString(R.string.tc_kimlik_no_girin));
            // The HES code row is shown only for TC passengers and only when Util.isHesCodeKontrol
            // allows it. Passport passengers always have it hidden.
            if(Util.isHesCodeKontrol(myActivity)){
                holder.hesCodeLL.setVisibility(View.VISIBLE);
            }else{
                holder.hesCodeLL.setVisibility(View.GONE);
            }

            holder.swNoTc.setChecked(false);
        } else {
            holder.tvTCNo.setText(myActivity.getString(R.string.pasaport_no));
            // The passport limit follows the same spacing rule: 9 characters plus 8 spaces gives
            // 17 in voice-over mode.
            if (isVoiceOver) {
                InputFilter[] filterForeign = new InputFilter[1];
                filterForeign[0] = new InputFilter.LengthFilter(17);

                holder.etTCNo.setFilters(filterForeign);
                holder.etTCNo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            } else {
                InputFilter[] filterForeign = new InputFilter[1];
                filterForeign[0] = new InputFilter.LengthFilter(9);
                holder.etTCNo.setFilters(filterForeign);
                holder.etTCNo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
            holder.etTCNo.setText(yolcu.getPasaportNo());
            holder.etTCNo.setContentDescription(myActivity.getString(R.string.pasaport_no_girin));
            holder.hesCodeLL.setVisibility(View.GONE);
            holder.swNoTc.setChecked(true);
        }

        if (yolcu.isIletisimKisi()) {
            holder.layoutIletisim.setVisibility(View.VISIBLE);
            // Strips the characters - + ^ ( ) and space before display, so "+90 (532) 123" becomes
            // "90532123". getCepTel() must be non-null when the contact block is enabled.
            holder.etCepTel.setText(yolcu.getCepTel().replaceAll("[-+^() ]*", ""));
            holder.etEmail.setText(yolcu.getePosta());
            holder.swIletisim.setChecked(true);
        } else {
            holder.layoutIletisim.setVisibility(View.GONE);
            holder.swIletisim.setChecked(false);
        }

        // The order of these branches matters. A permitted passenger only loses name editing. A
        // subscription holder who is not a companion also has the ID, nationality and birth date
        // locked because those values come from the user's profile. Everyone else is unlocked,
        // except that a tariff-locked birth date stays locked.
        if (yolcu.isHasPermi()) {
            holder.etAd.setEnabled(false);
            holder.etSoyad.setEnabled(false);
        } else if (yolcu.isAbonmanKullan()) {
            holder.swAbonman.setChecked(true);
            holder.spinnerContacts.setText(myActivity.getResources().getString(R.string.kisi_seciniz));
            if (!yolcu.isRefaketci()) {
                holder.etAd.setEnabled(false);
                holder.etSoyad.setEnabled(false);

                holder.etTCNo.setEnabled(false);
                holder.swNoTc.setEnabled(false);
                holder.dogumTarihiEdt.setEnabled(false);
            }
        } else {
            holder.swAbonman.setChecked(false);

            holder.etAd.setEnabled(true);
            holder.etSoyad.setEnabled(true);

            holder.etTCNo.setEnabled(true);
            holder.swNoTc.setEnabled(true);

            if (isDateDisabled) {
                holder.dogumTarihiEdt.setClickable(false);
                holder.dogumTarihiEdt.setEnabled(false);
            } else {
                holder.dogumTarihiEdt.setClickable(true);
                holder.dogumTarihiEdt.setEnabled(true);
            }
        }

        // Operation codes 3 and 4 make the row read-only and hide the contact picker, the contact
        // checkbox and the detail section. This overrides any enabling done above.
        if (requestCode == 3 || requestCode == 4) {
            holder.spinnerContacts.setVisibility(View.GONE);
            holder.etAd.setEnabled(false);
            holder.etSoyad.setEnabled(false);

            holder.etTCNo.setEnabled(false);
            holder.dogumTarihiEdt.setClickable(false);
            holder.dogumTarihiEdt.setEnabled(false);
            holder.swNoTc.setEnabled(false);

            holder.swIletisim.setEnabled(false);
            holder.swIletisim.setVisibility(View.GONE);
            holder.layoutDetail.setVisibility(View.GONE);

        } else {
            // The contact picker is hidden for the subscription owner's own row and for the fixed
            // tariff id, and shown otherwise. With a single passenger the contact checkbox is
            // disabled, so that passenger's contact state cannot be toggled.
            boolean abonmanSahibi = yolcu.isAbonmanKullan() && !yolcu.isRefaketci();
            boolean ozelTarife = tarife != null && String.valueOf(tarife.getTariffId()).equals("11750954550");
            holder.spinnerContacts.setVisibility(abonmanSahibi || ozelTarife ? View.GONE : View.VISIBLE);
            if (yolcuList.size() == 1)
                holder.swIletisim.setEnabled(false);
        }
        // Lowered before the click listener is attached. The filter and setOnayButonu calls below
        // do not rely on the guard.
        onBind = false;

        // The lambda captures the bind-time position and Yolcu. Subscription users get a warning
        // dialog instead of the contact chooser.
        holder.spinnerContacts.setOnClickListener(view -> {
            if(onItemCliskListener != null) {
                if (yolcu.isAbonmanKullan()) {
                    DialogManager.showWarning(myActivity, myActivity.getString(R.string.title_warning), myActivity.getString(R.string.abonman_kayitli_kisi_uyari));
                } else {
                    onItemCliskListener.kisiSecinizClickListener(position);
                }
            }
        });
        // The 10-character limit matches the dd.MM.yyyy shape built by the birth-date watcher, for
        // example "05.01.1990".
        holder.dogumTarihiEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        yolcuBilgisiFragment.setOnayButonu();
    }

    @Override
    public int getItemCount() {
        return yolcuList.size();
    }

    /**
     * Returns the Yolcu as Object. Every caller in this adapter casts it back to Yolcu.
     */
    public Object getItem(int groupPosition) {
        return yolcuList.get(groupPosition);
    }

    /**
     * Callback for the contact picker. It receives the adapter position of the row that was
     * tapped.
     */
    public interface OnItemCliskListener {
        void kisiSecinizClickListener(int position);
    }

    /**
     * Looks up every row view once and attaches listeners that live as long as the holder. Those
     * listeners read the adapter-level onBind and isVoiceOver fields and the holder's own position
     * field.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvGender;
        public LinearLayout layoutSwNoTc;
        public TextView tvTCNo;
        TextView txtAbonmanUyelikSarti;
        public RelativeLayout layoutDetail;
        public TextView spinnerContacts;

        public LinearLayout dogumTarihiLayout;
        public EditText dogumTarihiEdt;
        public TextView tvPassOrder;
        public EditText etAd;
        public EditText etSoyad;

        public EditText etTCNo;
        public EditText etCepTel;
        public EditText etEmail;
        public CheckBox swNoTc;
        public CheckBox swAbonman;
        public CheckBox swIletisim;
        public LinearLayout layoutIletisim;
        public TextView tvTarife;
        public EditText hesCode;
        public ImageView hesCodeInfoImg;
        public LinearLayout hesCodeLL;
        public LinearLayout humanLayout;
        /**
         * Row index set by updatePosition on each bind. All listeners below read and write the
         * Yolcu at this index.
         */
        private int position;

        public MyViewHolder(View view) {
            super(view);
            tvPassOrder = view.findViewById(R.id.tvPassOrder);
            tvGender = view.findViewById(R.id.tvGender);

            tvTCNo = view.findViewById(R.id.txtTckn);
            tvTarife = view.findViewById(R.id.tv_tarife);

            etAd = view.findViewById(R.id.etAd);
            etSoyad = view.findViewById(R.id.etSoyad);

            etTCNo = view.findViewById(R.id.etTcNo);
            etCepTel = view.findViewById(R.id.etCepTel);
            etEmail = view.findViewById(R.id.etEmail);
            swNoTc = view.findViewById(R.id.sw_no_tc);
            swAbonman = view.findViewById(R.id.sw_abonman);
            swIletisim = view.findViewById(R.id.sw_iletisim);
            layoutIletisim = view.findViewById(R.id.layout_iletisim);
            txtAbonmanUyelikSarti = view.findViewById(R.id.txtAbonman_uyelik_sarti);
            layoutDetail = view.findViewById(R.id.layout_hide);
            spinnerContacts = view.findViewById(R.id.spinner_contacts);
            dogumTarihiLayout = view.findViewById(R.id.dogum_tarihi_ll);
            dogumTarihiEdt = view.findViewById(R.id.dogum_tarihi);
            hesCodeLL = view.findViewById(R.id.hes_code_ll);
            hesCode = view.findViewById(R.id.hesCode);
            hesCodeInfoImg = view.findViewById(R.id.hescode_info_img);
            humanLayout = view.findViewById(R.id.human_layout);
            // The phone hint is only set outside voice-over mode, matching the blank birth-date
            // hint used there.
            if (!isVoiceOver) {
                etCepTel.setHint("05xxxxxxxxx");
            }
            // Initial HES row visibility. onBindViewHolder recomputes it for each passenger,
            // hiding it for passport holders.
            if(Util.isHesCodeKontrol(myActivity)){
                hesCodeLL.setVisibility(View.VISIBLE);
            }else{
                hesCodeLL.setVisibility(View.GONE);
            }

            etAd.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every keystroke copies the full text into the model and re-checks the
                    // confirm button. During binding the onBind guard skips this.
                    if (!onBind) {
                        ((Yolcu) getItem(position)).setAd(charSequence.toString());
                        yolcuBilgisiFragment.setOnayButonu();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            etSoyad.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (!onBind) {
                        ((Yolcu) getItem(position)).setSoyad(charSequence.toString());
                        yolcuBilgisiFragment.setOnayButonu();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            etTCNo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Spaces are removed before storing, so voice-over input "1 2 3" is stored as
                    // "123". The text goes to the TC number or the passport number depending on
                    // the passenger's current isTC flag.
                    if (!onBind) {
                        Yolcu yolcu = (Yolcu) getItem(position);
                        if (yolcu.isTC()) {
                            yolcu.setTckn(charSequence.toString().replaceAll(" ", ""));
                        } else {
                            yolcu.setPasaportNo(charSequence.toString().replaceAll(" ", ""));
                        }
                        yolcuBilgisiFragment.setOnayButonu();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Voice-over only. A trailing space left by a deletion is removed. Otherwise a
                    // space is inserted at every odd index that lacks one, so typing "123" becomes
                    // "1 2 3".
                    if (isVoiceOver) {
                        if (s.length() > 0) {
                            if (s.charAt(s.length() - 1) == ' ') {
                                s.delete(s.length() - 1, s.length());
                            } else {

                                for (int i = 1; i < s.length(); i += 2) {
                                    // Check for space.
                                    if (s.toString().charAt(i) != ' ') {
                                        s.insert(i, " ");
                                    }
                                }
                            }
                        }
                    }
                }
            });

            hesCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (!onBind) {
                        // Dashes and spaces are removed and the text is upper-cased before
                        // storing, so "abcd-ef" is stored as "ABCDEF". Unlike the other fields,
                        // this does not call setOnayButonu.
                        String hesCode = charSequence.toString().replace("-","").replace(" ","").toUpperCase().trim();
                        ((Yolcu) getItem(position)).setHesCode(hesCode);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // When backspacing leaves a dash as the final character at a length that is a
                    // multiple of 5, the dash is dropped, so "ABCD-" becomes "ABCD".
                    if (s.length() > 0 && s.length() % 5 == 0) {
                        final char c = s.charAt(s.length() - 1);
                        if ('-' == c) {
                            s.delete(s.length() - 1, s.length());
                        }
                    }
                    // A dash is inserted at indexes 4, 9, 14 and so on, grouping the text in
                    // fours. Typing "ABCDE" becomes "ABCD-E".
                    for (int i = 4; i < s.length(); i += 5) {
                        if (s.toString().charAt(i) != '-') {
                            s.insert(i, "-");
                        }
                    }
                }
            });

            // Opens an informational dialog about obtaining a HES code. It does not change the
            // model.
            hesCodeInfoImg.setOnClickListener(view1 -> DialogManager.showDialog(myActivity,
                    myActivity.getString(R.string.hes_code_nasil_alinir), myActivity.getString(R.string.hes_code_nasil_alinir_ack), 0, null));

            // Gaining focus on an empty field pre-fills "05" with the cursor after it. Losing
            // focus with fewer than 3 characters, such as only "05", clears the field again.
            etCepTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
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

            etCepTel.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Stores the trimmed text. The "05" prefill therefore reaches the model too,
                    // unless onBind is set.
                    if (!onBind) {
                        ((Yolcu) getItem(position)).setCepTel(charSequence.toString().trim());
                        yolcuBilgisiFragment.setOnayButonu();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Stores the trimmed e-mail text on each change and re-checks the confirm button.
            etEmail.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (!onBind) {
                        ((Yolcu) getItem(position)).setePosta(charSequence.toString().trim());
                        yolcuBilgisiFragment.setOnayButonu();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            // This watcher has no onBind check, so it also runs when onBindViewHolder sets the
            // date text. It writes the parsed date, or "", back into the model.
            dogumTarihiEdt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // At lengths 3 and 6 a trailing '/' typed by the user is removed, before the
                    // dot insertion below runs.
                    if (s.length() == 3 || s.length() == 6) {
                        // Get last digit of the input.
                        final char c = s.charAt(s.length() - 1);

                        // Prevent adding another slash if the user manually enters one.
                        if ('/' == c) {
                            s.delete(s.length() - 1, s.length());
                        }
                    }

                    // Dots are forced at index 2 and index 5. Typing "010" becomes "01.0", and
                    // "01.012" becomes "01.01.2".
                    if (s.toString().length() > 2 && s.toString().charAt(2) != '.') {
                        s.insert(2, ".");
                    }

                    if (s.toString().length() > 5 && s.toString().charAt(5) != '.') {
                        s.insert(5, ".");
                    }

                    // Only a complete 10-character date is validated. A valid "05.01.1990" is
                    // stored as "Jan 05, 1990". An invalid one shows a warning and leaves the
                    // stored value unchanged. Any other length clears the stored date.
                    if (s.toString().length() == 10) {
                        if (!Util.isValidDogumTarihi(s.toString())) {
                            DialogManager.showWarning(myActivity, myActivity.getString(R.string.title_warning),
                                    myActivity.getString(R.string.dogum_tarihi_format_uyari));
                        } else {
                            Date date = DateTimeController.getDateLocale(s.toString(), "dd.MM.yyyy", Locale.US);
                            ((Yolcu) getItem(position)).setDogumTarihi(DateTimeController.getDateText(date, "MMM dd, yyyy", Locale.US));
                        }
                    } else {
                        ((Yolcu) getItem(position)).setDogumTarihi("");
                    }
                }
            });

            // Checked means passport. The model flag is flipped and the row is rebound, so the
            // label, input filter, input type and HES row all switch.
            swNoTc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!onBind) {
                        ((Yolcu) getItem(position)).setTC(!b);
                        notifyItemChanged(position);
                    }
                }
            });

            // Toggles whether this passenger is the contact person. The rebind shows or hides the
            // phone and e-mail block.
            swIletisim.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!onBind) {
                        ((Yolcu) getItem(position)).setIletisimKisi(b);
                        notifyItemChanged(position);
                    }
                }
            });

            // Fills or clears this passenger from the saved user's profile. For row 0 it also
            // spreads subscription companion flags over the following rows, then rebinds the whole
            // list. It assumes a saved user with a non-null crmMusteriDVO.
            swAbonman.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (!onBind) {
                        User user = PreferencesManager.getUser(myActivity);
                        if (b) {
                            ((Yolcu) getItem(position)).setAbonmanKullan(true);
                            // Companions keep their own entered data. Only the subscription owner
                            // is filled from crmMusteriDVO. The profile's birth date is copied
                            // only when it is non-empty.
                            if (!((Yolcu) getItem(position)).isRefaketci()) {
                                spinnerContacts.setVisibility(View.GONE);

                                ((Yolcu) getItem(position)).setAd(user.crmMusteriDVO.getAd());
                                ((Yolcu) getItem(position)).setSoyad(user.crmMusteriDVO.getSoyad());
                                if(!user.crmMusteriDVO.getDogumTar().isEmpty()){
                                    ((Yolcu) getItem(position)).setDogumTarihi(user.crmMusteriDVO.getDogumTar());
                                }
                                // Only the exact string "TC" selects ID-number mode with the
                                // profile's TCKN. Any other nationality value uses the passport
                                // number.
                                if (user.crmMusteriDVO.getUyrukBilgisi().equals("TC")) {
                                    ((Yolcu) getItem(position)).setTC(true);
                                    ((Yolcu) getItem(position)).setTckn(user.crmMusteriDVO.getTckn());
                                } else {
                                    ((Yolcu) getItem(position)).setTC(false);
                                    ((Yolcu) getItem(position)).setPasaportNo(user.crmMusteriDVO.getPasaportNo());
                                }

                                ((Yolcu) getItem(position)).setCepTel(user.crmMusteriDVO.getCepTelNo());
                                ((Yolcu) getItem(position)).setePosta(user.crmMusteriDVO.getEposta());
                            }

                        } else {
                            // Unchecking resets the passenger to blank defaults: TC mode, empty
                            // identity fields and the "05" phone prefix. The contact picker is
                            // shown again.
                            spinnerContacts.setVisibility(View.VISIBLE);

                            ((Yolcu) getItem(position)).setAbonmanKullan(false);

                            ((Yolcu) getItem(position)).setAd("");
                            ((Yolcu) getItem(position)).setSoyad("");
                            ((Yolcu) getItem(position)).setTC(true);
                            ((Yolcu) getItem(position)).setTckn("");
                            ((Yolcu) getItem(position)).setPasaportNo("");
                            ((Yolcu) getItem(position)).setCepTel("05");
                            ((Yolcu) getItem(position)).setePosta("");
                            ((Yolcu) getItem(position)).setDogumTarihi("");
                        }

                        // Only row 0 drives the companion flags, using the first discount entry in
                        // the user's akilliKartWSDVO.
                        if (position == 0) {
                            List<AkilliKartWSDVO.Indirim> indirimList = user.akilliKartWSDVO.getIndirimList();
                            if (indirimList != null && indirimList.size() > 0) {
                                if (b) {
                                    // The number of extra tickets is capped to the rows that
                                    // exist. With 2 extra tickets and 5 passengers, rows 1 to 2
                                    // become companions and rows 3 to 4 are cleared. With 3 extra
                                    // tickets and 2 passengers, 2 < 4, so the count becomes 1 and
                                    // only row 1 is a companion.
                                    int abonmanliYolcuSayisi = indirimList.get(0).getIndirimTanimlamaWSDVO().getEkBiletSayisi();

                                    if (yolcuList.size() < abonmanliYolcuSayisi + 1)
                                        abonmanliYolcuSayisi = yolcuList.size() - 1;

                                    for (int index = 1; index < abonmanliYolcuSayisi + 1; index++) {
                                        ((Yolcu) getItem(index)).setAbonmanlikGosterilsin(true);
                                        ((Yolcu) getItem(index)).setAbonmanKullan(true);
                                        ((Yolcu) getItem(index)).setRefaketci(true);
                                    }
                                    for (int index = abonmanliYolcuSayisi + 1; index < yolcuList.size(); index++) {
                                        ((Yolcu) getItem(index)).setAbonmanlikGosterilsin(false);
                                        ((Yolcu) getItem(index)).setAbonmanKullan(false);
                                        ((Yolcu) getItem(index)).setRefaketci(false);
                                    }

                                } else {
                                    // Unchecking on row 0 only re-enables the subscription option
                                    // on the other rows. Their companion and usage flags are left
                                    // unchanged.
                                    for (int index = 1; index < yolcuList.size(); index++) {
                                        ((Yolcu) getItem(index)).setAbonmanlikGosterilsin(true);
                                    }
                                }
                            }
                        }
                        // Rebinds every row so that visibility and lock states reflect the flags
                        // changed on this and the other passengers.
                        notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Called from onBindViewHolder before any listener can act on the recycled holder.
         */
        public void updatePosition(int position) {
            this.position = position;
        }
    }

}
