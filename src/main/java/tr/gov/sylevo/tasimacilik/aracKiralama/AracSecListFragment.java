/*
 * Shows the car rental results for one search and lets the user filter them, sort them, apply or
 * remove a promotion code, and open a car's detail screen. onCreateView reads the search JSON from
 * the arguments, fills the header, wires every panel and calls getCarList. Each list answer is
 * parsed into carListResponse, the car lists and the filter statistics, and the adapters are
 * refreshed from those fields. Filter choices collect in filterJSONObject and searchStatistics and
 * are sent by getCarListBYSearchID or getCarListWithPromotionCode. Sorting reorders
 * filteredDataList in place, and the static back listener closes the topmost open panel before
 * leaving the screen.
 */
package tr.gov.sylevo.tasimacilik.aracKiralama;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.aracKiralama.adapter.CarListAdapter;
import tr.gov.sylevo.tasimacilik.aracKiralama.adapter.FilterListAdapter;
import tr.gov.sylevo.tasimacilik.aracKiralama.adapter.FilterListDetayAdapter;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.AverageRating;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.CarListResponse;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.DataModel;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.DetailValue;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.Message;
import tr.gov.sylevo.tasimacilik.aracKiralama.model.carRespone.SearchStatistics;
import tr.gov.sylevo.tasimacilik.aracKiralama.request.StringRequestWithPublicAuthArac;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * The fragment keeps all list, filter and promotion state in its own fields, and network callbacks
 * write into those fields.
 */
public class AracSecListFragment extends Fragment {

    private final String TAG_Recaptcha = "reCAPTCHA_SeferSorgula";
    private final String TAG_USer_Detect = "SafetyDetect";
    private RecyclerView aracListRV;
    private AracKiralaActivity myActivity;
    private ProgressBar progressBar;
    /**
     * Holds the last parsed list answer and is null until the first successful one.
     * getCarListBYSearchID checks it before sending, and the detail click reads its
     * carRentalSearchId.
     */
    private CarListResponse carListResponse;
    private CarListAdapter carListAdapter;
    /**
     * Holds the cars in the order of the last answer. filteredDataList holds the same DataModel
     * objects, and sorting reorders that list for display.
     */
    private List<DataModel> dataModelList = new ArrayList<>();
    /**
     * The message of the last full list answer. getCarListBYSearchID does not replace it, so a
     * filtered reload keeps the message of the earlier search.
     */
    private Message message;
    private TextView aracSayisi;
    private CardView filtreleCv;
    private CardView siralaCv;
    private RecyclerView filterListRV;
    private LinearLayout layoutFilterAraclariListele;
    private LinearLayout headerCv;
    private TextView pickupTxt;
    private TextView pickupDate;
    private TextView pickupTime;
    private TextView dropTxt;
    private TextView dropDate;
    private TextView dropTime;
    /**
     * The list handed to carListAdapter. getCarList clears and refills this same object, while the
     * other two list loads replace it and pass the new list through setDatalist.
     */
    private List<DataModel> filteredDataList = new ArrayList<>();
    private FilterListAdapter filterListAdapter;
    private TextView filterListHeaderTxt;
    private ConstraintLayout containerCL;
    private RecyclerView filterListDetayRV;
    private LinearLayout layoutFilterDetayUygula;
    private FilterListDetayAdapter filterListDetayAdapter;
    private TextView filterListHeaderTxtRadio;
    private EditText filtreEnAzTxt;
    private EditText filtreEnCokTxt;
    private RadioGroup filterButtonGroup;
    private LinearLayout layoutFilterUygulaRadio;
    /**
     * Nothing in this class assigns this field, so the detail adapter starts with a null list
     * until setDetailValueList gives it one.
     */
    private ArrayList<DetailValue> filterDetayList;
    /**
     * Rows of the main filter panel. Each row's value names a filter type, and its count is the
     * number of choices selected for that type. A load replaces the reference, and filtreleCv
     * hands the current one to the adapter.
     */
    private List<DetailValue> searchStatisticsDetails = new ArrayList<>();
    public ArrayList<DetailValue> brand;
    public ArrayList<DetailValue> model;
    public ArrayList<DetailValue> fuel;
    public ArrayList<DetailValue> transmission;
    public ArrayList<DetailValue> class_type;
    public ArrayList<DetailValue> delivery_type;
    public ArrayList<DetailValue> vendor;
    public ArrayList<DetailValue> full_credit;
    public AverageRating provision;
    public AverageRating distance_limit;
    public AverageRating price;
    public AverageRating average_rating;
    /**
     * Holds the selectable values for each filter type. A load fills it with fresh lists, and
     * applying a detail panel stores the edited list back here. Reopening a panel therefore shows
     * earlier selections, and the vendor lookup on a detail click sees the filtered vendor list.
     */
    private SearchStatistics searchStatistics = new SearchStatistics();
    private Animation bottomUpAppear;
    private Animation bottomUpDisappear;
    private Animation upDownAppear;
    private Animation upDownDisappear;
    private Animation fadeIn;
    private Context mContext;
    private RelativeLayout layoutFilterList;
    private RelativeLayout layoutFilterListDetay;
    private RelativeLayout layoutFilterListDetayRadio;
    private ConstraintLayout layoutAracListCl;

    /**
     * The search JSON exactly as it came in the arguments. The detail screen receives this string,
     * so keys that the requests later put into aracSorgulamaRaw do not reach it.
     */
    private String aracSorgulamaRawSTR;
    /**
     * A parsed copy of the search that list requests use as their body. getBody writes
     * promotionCode into it, and getCarListWithPromotionCode also writes filter into it, so these
     * keys remain for later requests.
     */
    private JSONObject aracSorgulamaRaw;
    /**
     * The filter sent to the server. Its lists hold the values chosen in detail panels, and its
     * min and max keys hold the range inputs. onCreateView starts it with empty lists and zero
     * ranges.
     */
    private JSONObject filterJSONObject;
    /**
     * The filter row last tapped. The range panel's apply button reads it, and that panel only
     * becomes visible through this row click, so the field is set before the apply runs.
     */
    DetailValue selecteDetailValueCurrent;
    private BottomSheetDialog siralaDialog;
    // Views
    private Button promotionApplyBtn;
    private ImageView imgArrowDown, imgClosePromotion;
    private CardView promotionCardView;
    private CardView promotionDeleteCardView;

    private EditText promotionET;
    private RelativeLayout promotionEnterInput;
    private RelativeLayout arrowDownRL;

    /**
     * Returns an independent copy by re-parsing the current text of aracSorgulamaRaw. It returns
     * null if that text does not parse, and it needs onCreateView to have set the field.
     */
    public JSONObject getAracSorgulamaRaw() {
        try {
            return new JSONObject(aracSorgulamaRaw.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses the argument string fresh on each call and returns null when the string is not valid
     * JSON. onCreateView uses it to build aracSorgulamaRaw.
     */
    public JSONObject getAracSorgulamaRawSTR() {
        try {
            return new JSONObject(aracSorgulamaRawSTR);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Static. onCreateView assigns it and onDestroyView clears it; while set it keeps
     * references to this fragment's views.
     */
    public static Backpressedlistener backpressedlistener;
    /**
     * Remembers which listener this instance put into the static field, so onDestroyView clears
     * the static only when no newer fragment has replaced it.
     */
    private Backpressedlistener ownBackpressedlistener;
    /**
     * Sort modes: server order (the onerilenSirala rank), lowest total price and highest total
     * price.
     */
    private enum SIRALA {ONERILEN, ENDUSUK, ENYUKSEK}

    /**
     * The sort mode highlighted in the sort dialog. Every list load resets it to ONERILEN because
     * the new list arrives in server order.
     */
    private SIRALA selectedSirala = SIRALA.ONERILEN;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated unattached, and the fragment manager attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.arac_kiralama_list, container, false);
        this.mContext = getContext();
        // myActivity must be set before initAnimation, because the animations load through it.
        this.myActivity = (AracKiralaActivity) getActivity();
        initAnimation();

        // Starts with every list empty, every range at 0 and ordering by price. Only
        // getCarListWithPromotionCode and getCarListBYSearchID send this object; getCarList leaves
        // it out.
        filterJSONObject = new JSONObject();
        try {
            filterJSONObject.put("brandList", new JSONArray("[]"));
            filterJSONObject.put("vendorList", new JSONArray("[]"));
            filterJSONObject.put("classList", new JSONArray("[]"));
            filterJSONObject.put("fuelList", new JSONArray("[]"));
            filterJSONObject.put("transmissionList", new JSONArray("[]"));
            filterJSONObject.put("modelList", new JSONArray("[]"));
            filterJSONObject.put("deliveryType", new JSONArray("[]"));
            filterJSONObject.put("pricemin", 0);
            filterJSONObject.put("pricemax", 0);
            filterJSONObject.put("provisionmin", 0);
            filterJSONObject.put("provisionmax", 0);
            filterJSONObject.put("ordering", "price");
            filterJSONObject.put("distancelimitmin", 0);
            filterJSONObject.put("distancelimitmax", 0);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


        layoutAracListCl = v.findViewById(R.id.arac_list_cl);
        layoutFilterList = v.findViewById(R.id.layout_filter_list);
        layoutFilterListDetay = v.findViewById(R.id.layout_filter_list_detay);
        layoutFilterListDetayRadio = v.findViewById(R.id.layout_filter_list_detay_radio);
        headerCv = v.findViewById(R.id.header_cv);
        pickupTxt = v.findViewById(R.id.pickup_txt);
        pickupDate = v.findViewById(R.id.pickup_date);
        pickupTime = v.findViewById(R.id.pickup_time);
        dropTxt = v.findViewById(R.id.drop_txt);
        dropDate = v.findViewById(R.id.drop_date);
        dropTime = v.findViewById(R.id.drop_time);
        aracSayisi = v.findViewById(R.id.arac_sayisi);
        filtreleCv = v.findViewById(R.id.filtrele_cv);
        siralaCv = v.findViewById(R.id.sirala_cv);
        aracListRV = v.findViewById(R.id.aracListRV);
        progressBar = v.findViewById(R.id.pbSeferSorgula);
        filterListRV = v.findViewById(R.id.filterListRV);
        layoutFilterAraclariListele = v.findViewById(R.id.layout_filter_araclari_listele);
        filterListHeaderTxt = v.findViewById(R.id.filter_list_header_txt);
        containerCL = v.findViewById(R.id.containerCL);
        filterListDetayRV = v.findViewById(R.id.filterListDetayRV);
        layoutFilterDetayUygula = v.findViewById(R.id.layout_filter_detay_uygula);
        filterListHeaderTxtRadio = v.findViewById(R.id.filter_list_header_txt_radio);
        filtreEnAzTxt = v.findViewById(R.id.filtre_en_az_txt);
        filtreEnCokTxt = v.findViewById(R.id.filtre_en_cok_txt);
        filterButtonGroup = v.findViewById(R.id.filter_button_group);
        layoutFilterUygulaRadio = v.findViewById(R.id.layout_filter_uygula_radio);

        imgArrowDown = v.findViewById(R.id.logo_iv3);
        promotionEnterInput = v.findViewById(R.id.promotionEnterInput);
        arrowDownRL = v.findViewById(R.id.arrowDownRL);
        promotionApplyBtn = v.findViewById(R.id.promotionApplyBtn);
        promotionET = v.findViewById(R.id.promotionET);
        promotionDeleteCardView = v.findViewById(R.id.promotionDeleteCardView);
        promotionCardView = v.findViewById(R.id.promotionCardView);
        imgClosePromotion = v.findViewById(R.id.imgClosePromotion);

        // The sort button opens a new bottom sheet on each tap.
        siralaCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSiralaDialog();
            }
        });

        // The car adapter shares filteredDataList, so in-place sorts and clear-and-refill loads
        // reach it after notifyDataSetChanged.
        carListAdapter = new CarListAdapter(getContext(), filteredDataList);
        carListAdapter.setAdapterOnCLickListener(new CarListAdapter.AdapterClickListener() {
            @Override
            public void viewDetailClicked(DataModel dataModel) {

                ((AracKiralaActivity) getActivity()).showOdemeSuresi();
                ((AracKiralaActivity) getActivity()).startOdemeSuresi();
                Bundle bundle = new Bundle();
                // A Bundle only carries simple values, so the chosen car, the message and the
                // search statistics are passed on as Gson JSON strings.
                String dataModelStr = new Gson().toJson(dataModel, new TypeToken<DataModel>() {
                }.getType());
                String messageStr = new Gson().toJson(message, new TypeToken<Message>() {
                }.getType());

                // carRentalSearchId comes from the field, which every list answer updates.
                bundle.putString("carRentalSearchId", carListResponse.carRentalSearchId);
                bundle.putString("dataModelStr", dataModelStr);
                bundle.putString("messageStr", messageStr);
                bundle.putString("pickUplocation", pickupTxt.getText().toString().trim());
                bundle.putString("aracSorgulamaRaw", aracSorgulamaRawSTR);
                String searchStatisticsStr = new Gson().toJson(searchStatistics, new TypeToken<SearchStatistics>() {
                }.getType());
                bundle.putString("searchStatistics", searchStatisticsStr);

                // The content of the chosen car's vendor entry is passed on. After a vendor filter
                // is applied, this list is the one from the filter panel.
                if (searchStatistics != null) {
                    // Matches each vendor entry's value against the car's vendor name. When
                    // several entries match, the last one's content is kept; when none match, the
                    // key is left out of the bundle.
                    for (DetailValue firma : searchStatistics.vendor) {
                        if (firma.value.equals(dataModel.vendor.name)) {
                            bundle.putString("yolcuTasimaKosullari", firma.content);
                        }
                    }
                }

                myActivity.createFragment(AracDetayFragment.class.getName(), "AracDetay",
                        bundle, getString(R.string.car_detail));

            }
        });
        aracListRV.setAdapter(carListAdapter);

        // Filter List
        filterListAdapter = new FilterListAdapter(getContext(), searchStatisticsDetails);
        filterListAdapter.setAdapterOnCLickListener(new FilterListAdapter.AdapterClickListener() {
            @Override
            public void viewDetailClicked(DetailValue detailValue) {

                // Stored so the range panel's apply button knows which range it is editing.
                selecteDetailValueCurrent = detailValue;

                // The four range types open the min/max panel. Every other type loads its list of
                // values from searchStatistics into the detail panel.
                if (detailValue.value.equals("distance_limit") || detailValue.value.equals("price") || detailValue.value.equals("provision") || detailValue.value.equals("average_rating")) {
                    layoutFilterListDetayRadio.setVisibility(View.VISIBLE);
                    filterListHeaderTxtRadio.setText(detailValue.display);

                } else {

                    // Records the type the detail panel is showing, which the apply button later
                    // reads back to know where to store the result. A type not named below keeps
                    // whatever list the adapter already had.
                    filterListDetayAdapter.setSelectedDetailValue(detailValue.value);
                    if (detailValue.value.equals("delivery_type")) {
                        filterListDetayAdapter.setDetailValueList(searchStatistics.delivery_type);
                    } else if (detailValue.value.equals("class_type")) {
                        filterListDetayAdapter.setDetailValueList(searchStatistics.class_type);
                    } else if (detailValue.value.equals("transmission")) {
                        filterListDetayAdapter.setDetailValueList(searchStatistics.transmission);
                    } else if (detailValue.value.equals("fuel")) {
                        filterListDetayAdapter.setDetailValueList(searchStatistics.fuel);
                    } else if (detailValue.value.equals("model")) {
                        filterListDetayAdapter.setDetailValueList(searchStatistics.model);
                    } else if (detailValue.value.equals("brand")) {
                        filterListDetayAdapter.setDetailValueList(searchStatistics.brand);
                    } else if (detailValue.value.equals("vendor")) {
                        filterListDetayAdapter.setDetailValueList(searchStatistics.vendor);
                    } else if (detailValue.value.equals("full_credit")) {
                        filterListDetayAdapter.setDetailValueList(searchStatistics.full_credit);
                    }
                    filterListDetayAdapter.notifyDataSetChanged();
                    filterListHeaderTxt.setText(detailValue.display);
                    layoutFilterListDetay.setVisibility(View.VISIBLE);
                    layoutFilterListDetay.setAnimation(bottomUpAppear);

                }
            }

        });
        filterListRV.setAdapter(filterListAdapter);

        // Hides the filter panel and reloads the cars for the saved search id, with
        // filterJSONObject as the current filter.
        layoutFilterAraclariListele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutFilterList.setVisibility(View.GONE);
                layoutFilterList.setAnimation(upDownDisappear);
                getCarListBYSearchID();

            }
        });

        // Filter List Detay
        filterListDetayAdapter = new FilterListDetayAdapter(getContext(), filterDetayList);
        // Tapping a value does nothing here. The apply button reads each DetailValue's selected
        // flag instead.
        filterListDetayAdapter.setAdapterOnCLickListener(new FilterListDetayAdapter.AdapterClickListener() {
            @Override
            public void viewDetailClicked(DetailValue detailValue, boolean b) {
                System.out.println();
            }

        });
        filterListDetayRV.setAdapter(filterListDetayAdapter);

        // Applying a detail panel changes only local state and does not reload; the cars reload
        // when the list button of the filter panel is pressed.
        layoutFilterDetayUygula.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layoutFilterListDetay.setVisibility(View.GONE);
                layoutFilterListDetay.setAnimation(upDownDisappear);

                String detailType = filterListDetayAdapter.getSelectedDetailValue();
                // The cast needs the adapter's list to be an ArrayList; any other List type would
                // throw ClassCastException here.
                ArrayList<DetailValue> selectedDetailValueList = (ArrayList<DetailValue>) filterListDetayAdapter.getDetailValueList();
                // Writes the selected values under the matching request key before the same list
                // is stored back into searchStatistics below.
                setJsonFromObject(detailType, selectedDetailValueList);
                if (detailType.equals("delivery_type")) {
                    searchStatistics.delivery_type = selectedDetailValueList;
                } else if (detailType.equals("class_type")) {
                    searchStatistics.class_type = selectedDetailValueList;
                } else if (detailType.equals("transmission")) {
                    searchStatistics.transmission = selectedDetailValueList;
                } else if (detailType.equals("fuel")) {
                    searchStatistics.fuel = selectedDetailValueList;
                } else if (detailType.equals("model")) {
                    searchStatistics.model = selectedDetailValueList;
                } else if (detailType.equals("brand")) {
                    searchStatistics.brand = selectedDetailValueList;
                } else if (detailType.equals("vendor")) {
                    searchStatistics.vendor = selectedDetailValueList;
                } else if (detailType.equals("full_credit")) {
                    searchStatistics.full_credit = selectedDetailValueList;
                }

                // Updates the count on the filter row of the edited type. For example, if 2 of 5
                // brand values are selected, the brand row gets count 2.
                for (DetailValue detailValue2 : searchStatisticsDetails) {
                    if (detailValue2.value.equals(detailType)) {
                        int selectedCount = 0;
                        for (DetailValue detailValue : selectedDetailValueList) {
                            if (detailValue.selected) {
                                selectedCount++;
                            }
                        }

                        detailValue2.count = selectedCount;
                    }
                }
                filterListAdapter.setDatalist(searchStatisticsDetails);
                filterListAdapter.notifyDataSetChanged();

                layoutFilterListDetay.setVisibility(View.GONE);
                layoutFilterListDetay.setAnimation(upDownDisappear);

            }
        });

        layoutFilterUygulaRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get values from EditText fields
                String filtreEnAzTxtStr = filtreEnAzTxt.getText().toString().trim();
                String filtreEnCokTxtStr = filtreEnCokTxt.getText().toString().trim();

                // Parse as integers; empty or invalid input falls back to 0
                int filtreEnAzInt = 0;
                if (!filtreEnAzTxtStr.isEmpty()) {
                    try {
                        filtreEnAzInt = Integer.parseInt(filtreEnAzTxtStr);
                    } catch (NumberFormatException e) {
                        filtreEnAzInt = 0;
                    }
                }

                int filtreEnCokInt = 0;
                if (!filtreEnCokTxtStr.isEmpty()) {
                    try {
                        filtreEnCokInt = Integer.parseInt(filtreEnCokTxtStr);
                    } catch (NumberFormatException e) {
                        filtreEnCokInt = 0;
                    }
                }

                ArrayList<DetailValue> selectedDetailValueList = (ArrayList<DetailValue>) filterListDetayAdapter.getDetailValueList();


                // Distance limits are sent as entered, while price and provision are multiplied by
                // 100. For example, price 1500 to 3000 is sent as 150000 and 300000. Inputs above
                // 21474836 overflow int when multiplied. For average_rating no branch matches, so
                // the apply only hides the panel.
                if (selecteDetailValueCurrent.value.equals("distance_limit")) {

                    try {
                        filterJSONObject.put("distancelimitmin", filtreEnAzInt);
                        filterJSONObject.put("distancelimitmax", filtreEnCokInt);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                } else if (selecteDetailValueCurrent.value.equals("price")) {

                    try {
                        filterJSONObject.put("pricemin", filtreEnAzInt * 100);
                        filterJSONObject.put("pricemax", filtreEnCokInt * 100);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                } else if (selecteDetailValueCurrent.value.equals("provision")) {
                    try {
                        filterJSONObject.put("provisionmin", filtreEnAzInt * 100);
                        filterJSONObject.put("provisionmax", filtreEnCokInt * 100);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                // As with the detail panel, the range is stored locally and sent with the next
                // filtered reload.
                layoutFilterListDetayRadio.setVisibility(View.GONE);
                layoutFilterListDetayRadio.setAnimation(upDownDisappear);

            }
        });


        // Hands the adapter the current searchStatisticsDetails before showing the panel, because
        // a load replaces that reference without calling setDatalist.
        filtreleCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filterListAdapter.setDatalist(searchStatisticsDetails);
                filterListAdapter.notifyDataSetChanged();
                layoutFilterList.setVisibility(View.VISIBLE);
                layoutFilterList.setAnimation(bottomUpAppear);

            }
        });


        // The search arrives as a JSON string under "aracSorgulamaRaw". Without arguments the
        // string stays null.
        Bundle data = getArguments();
        if (data != null) {
            aracSorgulamaRawSTR = data.getString("aracSorgulamaRaw");
        }

        aracSorgulamaRaw = this.getAracSorgulamaRawSTR();
        try {
            // A missing key throws JSONException, which is rethrown and ends view creation.
            pickupTxt.setText(aracSorgulamaRaw.getString("pickupLocationFullName"));
            pickupDate.setText(aracSorgulamaRaw.getString("pickupDay"));
            pickupTime.setText(aracSorgulamaRaw.getString("pickupTime"));
            dropTxt.setText(aracSorgulamaRaw.getString("dropupLocationFullName"));
            dropDate.setText(aracSorgulamaRaw.getString("dropoffDay"));
            dropTime.setText(aracSorgulamaRaw.getString("dropoffTime"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }


        /// PROMOTION VIEWS
        arrowDownRL.setOnClickListener(view -> {
            if (promotionEnterInput.getVisibility() == View.GONE) {
                promotionEnterInput.setVisibility(View.VISIBLE);
                Util.rotateAnimation(imgArrowDown, 180, 300);
            } else {
                promotionEnterInput.setVisibility(View.GONE);
                Util.rotateAnimation(imgArrowDown, -180, 300);
            }
        });

        // An empty code reloads the plain list. Otherwise the trimmed code is sent in upper case.
        promotionApplyBtn.setOnClickListener(view -> {
            if (promotionET.getText().toString().trim().equals(""))
                getCarList();
            else
                applyPromotion(promotionET.getText().toString().trim().toUpperCase());
        });

        // Removes the promotion using the text still in the input, which applyPromotion leaves
        // filled after a success.
        imgClosePromotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deactivePromotion(promotionET.getText().toString().trim());
            }
        });
        // The first load runs after all views and adapters are set, because its callback writes to
        // them.
        getCarList();

        // Each back press closes one layer: first the detail panel, then the range panel, then the
        // filter list. Only when none of them is open does it leave the screen.
        backpressedlistener = new Backpressedlistener() {
            @Override
            public void onBackPressed() {
                if (layoutFilterListDetay.getVisibility() == View.VISIBLE) {
                    layoutFilterListDetay.setVisibility(View.GONE);
                } else if (layoutFilterListDetayRadio.getVisibility() == View.VISIBLE) {
                    layoutFilterListDetayRadio.setVisibility(View.GONE);
                } else if (layoutFilterList.getVisibility() == View.VISIBLE) {
                    layoutFilterList.setVisibility(View.GONE);
                } else {
                    myActivity.goToBack();
                }


            }
        };
        ownBackpressedlistener = backpressedlistener;
        return v;
    }

    /**
     * All five animations come from myActivity, so this must run after that field is assigned.
     */
    private void initAnimation() {
        this.bottomUpAppear = AnimationUtils.loadAnimation(myActivity, R.anim.bottom_up_appear);
        this.bottomUpDisappear = AnimationUtils.loadAnimation(myActivity, R.anim.bottom_up_disappear);
        this.upDownAppear = AnimationUtils.loadAnimation(myActivity, R.anim.up_down_appear);
        this.upDownDisappear = AnimationUtils.loadAnimation(myActivity, R.anim.up_down_disappear);
        this.fadeIn = AnimationUtils.loadAnimation(myActivity, R.anim.fade_in);
    }

    /**
     * Loads the cars for the original search with an empty promotion code and no filter object of
     * its own. On success it rebuilds the car list, the filter data and the count.
     */
    public void getCarList() {

        // The window is captured once so the progress view can be stopped from every callback and
        // from getBody.
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        StringRequestWithPublicAuthArac stringRequest = new StringRequestWithPublicAuthArac(Request.Method.POST, "https://api.carrental-app.example/car-rental/list/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null answer only stops the progress view and leaves the current list on
                // screen.
                if (response == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }

                try {

                    Type changeSetType = new TypeToken<CarListResponse>() {
                    }.getType();
                    carListResponse = new Gson().fromJson(response.toString(), changeSetType);
                    dataModelList = carListResponse.data;
                    message = carListResponse.message;

                    // The ranks keep the server order so "recommended" sorting can restore it. For
                    // example, the third car gets onerilenSirala 3. Pricing is divided once per
                    // parsed answer, since each answer creates new objects.
                    for (int i = 0; i < dataModelList.size(); i++) {
                        DataModel dataModel = dataModelList.get(i);
                        dataModel.pricing.DivideValuesBy100();
                        dataModelList.get(i).onerilenSirala = i + 1;
                    }
                    // Clear and addAll keep the list object the adapter already holds.
                    filteredDataList.clear();
                    filteredDataList.addAll(dataModelList);

                    searchStatisticsDetails = carListResponse.searchStatisticsDetails;


                    // FILTERS
                    searchStatistics.delivery_type = new ArrayList<>();
                    searchStatistics.class_type = new ArrayList<>();
                    searchStatistics.transmission = new ArrayList<>();
                    searchStatistics.fuel = new ArrayList<>();
                    searchStatistics.model = new ArrayList<>();
                    searchStatistics.brand = new ArrayList<>();
                    searchStatistics.vendor = new ArrayList<>();
                    searchStatistics.full_credit = new ArrayList<>();

                    searchStatistics.delivery_type.addAll(carListResponse.searchStatistics.delivery_type);
                    searchStatistics.class_type.addAll(carListResponse.searchStatistics.class_type);
                    searchStatistics.transmission.addAll(carListResponse.searchStatistics.transmission);
                    searchStatistics.fuel.addAll(carListResponse.searchStatistics.fuel);
                    searchStatistics.model.addAll(carListResponse.searchStatistics.model);
                    searchStatistics.brand.addAll(carListResponse.searchStatistics.brand);
                    searchStatistics.vendor.addAll(carListResponse.searchStatistics.vendor);
                    searchStatistics.full_credit.addAll(carListResponse.searchStatistics.full_credit);

                    searchStatistics.setPrice(carListResponse.searchStatistics.getPrice());
                    searchStatistics.setDistance_limit(carListResponse.searchStatistics.getDistance_limit());
                    searchStatistics.setProvision(carListResponse.searchStatistics.getProvision());
                    searchStatistics.setAverage_rating(carListResponse.searchStatistics.getAverage_rating());

                    selectedSirala = SIRALA.ONERILEN;
                    carListAdapter.setDatalist(filteredDataList);
                    carListAdapter.notifyDataSetChanged();
                    // Only notifies; the filter adapter gets the new searchStatisticsDetails when
                    // filtreleCv opens the panel.
                    filterListAdapter.notifyDataSetChanged();
                    // The count shown is the size of the answer's data, formatted into arac_sayisi
                    // and rendered as HTML.
                    aracSayisi.setText(Html.fromHtml(String.format(getString(R.string.arac_sayisi), carListResponse.data.size())));
                } catch (Exception e) {
                    // Any failure while parsing or updating views ends here. The dialog appears
                    // only while the fragment is attached, because getActivity may be null
                    // otherwise.
                    if (isAdded()) {
                        DialogManager.showError(getActivity(), getActivity().getString(R.string.title_error), e.getMessage());
                        e.printStackTrace();
                    }
                } finally {
                    Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only stops the progress view, and the previous list stays.
                Util.stopProcessView(progressBar, window);
            }
        }, getContext()) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {

                    // Volley calls getBody when it sends the request, so this put changes the
                    // shared aracSorgulamaRaw at send time. Any filter key put there earlier stays
                    // in the body.
                    aracSorgulamaRaw.put("promotionCode", "");

                    String requestBody = aracSorgulamaRaw.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                }

                // When building the body fails, the progress view is stopped here and an empty
                // body is sent.
                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueueArac(stringRequest, "Car_Rental_List_Search");
    }


    /**
     * Same as getCarList, but the body carries the given promotion code and the current
     * filterJSONObject. Here the car lists are new objects passed to the adapter with setDatalist.
     */
    public void getCarListWithPromotionCode(String promotionCode) {

        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        StringRequestWithPublicAuthArac stringRequest = new StringRequestWithPublicAuthArac(Request.Method.POST, "https://api.carrental-app.example/car-rental/list/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }

                try {

                    Type changeSetType = new TypeToken<CarListResponse>() {
                    }.getType();
                    carListResponse = new Gson().fromJson(response.toString(), changeSetType);
                    dataModelList = new ArrayList<>();
                    filteredDataList = new ArrayList<>();
                    dataModelList = carListResponse.data;
                    message = carListResponse.message;

                    for (int i = 0; i < dataModelList.size(); i++) {
                        DataModel dataModel = dataModelList.get(i);
                        dataModel.pricing.DivideValuesBy100();
                        dataModelList.get(i).onerilenSirala = i + 1;
                    }
                    filteredDataList.addAll(dataModelList);

                    searchStatisticsDetails = carListResponse.searchStatisticsDetails;


                    // FILTERS
                    searchStatistics.delivery_type = new ArrayList<>();
                    searchStatistics.class_type = new ArrayList<>();
                    searchStatistics.transmission = new ArrayList<>();
                    searchStatistics.fuel = new ArrayList<>();
                    searchStatistics.model = new ArrayList<>();
                    searchStatistics.brand = new ArrayList<>();
                    searchStatistics.vendor = new ArrayList<>();
                    searchStatistics.full_credit = new ArrayList<>();

                    searchStatistics.delivery_type.addAll(carListResponse.searchStatistics.delivery_type);
                    searchStatistics.class_type.addAll(carListResponse.searchStatistics.class_type);
                    searchStatistics.transmission.addAll(carListResponse.searchStatistics.transmission);
                    searchStatistics.fuel.addAll(carListResponse.searchStatistics.fuel);
                    searchStatistics.model.addAll(carListResponse.searchStatistics.model);
                    searchStatistics.brand.addAll(carListResponse.searchStatistics.brand);
                    searchStatistics.vendor.addAll(carListResponse.searchStatistics.vendor);
                    searchStatistics.full_credit.addAll(carListResponse.searchStatistics.full_credit);

                    searchStatistics.setPrice(carListResponse.searchStatistics.getPrice());
                    searchStatistics.setDistance_limit(carListResponse.searchStatistics.getDistance_limit());
                    searchStatistics.setProvision(carListResponse.searchStatistics.getProvision());
                    searchStatistics.setAverage_rating(carListResponse.searchStatistics.getAverage_rating());

                    selectedSirala = SIRALA.ONERILEN;
                    carListAdapter.setDatalist(filteredDataList);
                    carListAdapter.notifyDataSetChanged();
                    filterListAdapter.notifyDataSetChanged();
                    aracSayisi.setText(Html.fromHtml(String.format(getString(R.string.arac_sayisi), carListResponse.data.size())));
                } catch (Exception e) {

                    if (isAdded()) {
                        DialogManager.showError(getContext(), getContext().getString(R.string.title_error), e.getMessage());
                        e.printStackTrace();
                    }
                } finally {
                    Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, window);
            }
        }, getContext()) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {

                    // Both keys stay in aracSorgulamaRaw afterwards, so a later getCarList sends
                    // this filter again, with the code reset to empty.
                    aracSorgulamaRaw.put("promotionCode", promotionCode);
                    aracSorgulamaRaw.put("filter", filterJSONObject);

                    String requestBody = aracSorgulamaRaw.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                }

                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueueArac(stringRequest, "Car_Rental_List_Search");
    }

    /**
     * Activates a code on the server and then reloads the list with it. On a network error it
     * clears the input, shows the entry card again and reloads without a code.
     */
    void applyPromotion(String promotionCode) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        StringRequestWithPublicAuthArac stringRequest = new StringRequestWithPublicAuthArac(Request.Method.POST, "https://api.carrental-app.example/car-rental/promotion/activate/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }

                try {
                    promotionDeleteCardView.setVisibility(View.VISIBLE);
                    promotionCardView.setVisibility(View.GONE);
                    // The card swap happens before the reload. The finally block below stops this
                    // progress view before the reload starts its own.

                } catch (Exception e) {
                    if (isAdded()) {
                        DialogManager.showError(getContext(), getContext().getString(R.string.title_error), e.getMessage());
                        e.printStackTrace();
                    }
                } finally {
                    Util.stopProcessView(progressBar, window);
                }
                // Runs after finally, so the reload with the code happens even if the card swap
                // threw.
                getCarListWithPromotionCode(promotionCode);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, window);
                promotionET.setText("");
                promotionDeleteCardView.setVisibility(View.GONE);
                promotionCardView.setVisibility(View.VISIBLE);
                // The list is reloaded without a code, so the screen matches the state with no
                // promotion.
                getCarList();

            }

        }, getContext()) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // The body holds only the code, not the search.
                    jsonObject.put("code", promotionCode);
                    String requestBody = jsonObject.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                }

                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueueArac(stringRequest, "Promotion_Apply_With_Code");
    }

    /**
     * Removes a code on the server. On success it resets the promotion cards and input, toggles
     * the input panel and reloads with an empty code and the current filter. On error it keeps the
     * delete card showing.
     */
    void deactivePromotion(String promotionCode) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        StringRequestWithPublicAuthArac stringRequest = new StringRequestWithPublicAuthArac(Request.Method.POST, "https://api.carrental-app.example/car-rental/promotion/deactivate/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }

                try {
                    promotionDeleteCardView.setVisibility(View.GONE);
                    promotionCardView.setVisibility(View.VISIBLE);
                    promotionET.setText("");
                    // callOnClick runs the arrow toggle, so an open input closes and a closed one
                    // opens.
                    arrowDownRL.callOnClick();
                } catch (Exception e) {
                    if (isAdded()) {
                        DialogManager.showError(getContext(), getContext().getString(R.string.title_error), e.getMessage());
                        e.printStackTrace();
                    }
                } finally {
                    Util.stopProcessView(progressBar, window);
                }
                // Reloads through getCarListWithPromotionCode rather than getCarList, so the
                // current filter is kept.
                getCarListWithPromotionCode("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, window);
                promotionET.setText("");
                promotionDeleteCardView.setVisibility(View.VISIBLE);
                promotionCardView.setVisibility(View.GONE);

            }

        }, getContext()) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", promotionCode);
                    String requestBody = jsonObject.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                }

                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueueArac(stringRequest, "Promotion_Apply_With_Code");
    }

    /**
     * Reloads only the car list for the saved search id with the current filter. It leaves
     * message, searchStatistics and searchStatisticsDetails as they are, so filter selections and
     * row counts survive the reload.
     */
    public void getCarListBYSearchID() {

        // Without a search id from an earlier list answer there is nothing to filter.
        if (carListResponse == null) {
            DialogManager.showError(myActivity, getString(R.string.title_error), getString(R.string.error_occured));
            return;
        }
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        StringRequestWithPublicAuthArac stringRequest = new StringRequestWithPublicAuthArac(Request.Method.POST, "https://api.carrental-app.example/car-rental/list-by-carrentalsearchid", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }

                try {
                    // A new list is handed to the adapter below through setDatalist.
                    filteredDataList = new ArrayList<>();
                    Type changeSetType = new TypeToken<CarListResponse>() {
                    }.getType();
                    carListResponse = new Gson().fromJson(response.toString(), changeSetType);
                    dataModelList = carListResponse.data;

                    for (int i = 0; i < dataModelList.size(); i++) {
                        // The rank follows the filtered answer's order, so "recommended" sorting
                        // returns to that order.
                        dataModelList.get(i).onerilenSirala = i + 1;
                        dataModelList.get(i).pricing.DivideValuesBy100();
                    }
                    filteredDataList.addAll(dataModelList);

                    selectedSirala = SIRALA.ONERILEN;
                    carListAdapter.setDatalist(filteredDataList);
                    carListAdapter.notifyDataSetChanged();

                    aracSayisi.setText(Html.fromHtml(String.format(getString(R.string.arac_sayisi), carListResponse.data.size())));
                } catch (Exception e) {
                    if (isAdded()) {
                        DialogManager.showError(getContext(), getContext().getString(R.string.title_error), e.getMessage());
                        e.printStackTrace();
                    }
                } finally {
                    Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, window);
            }
        }, getContext()) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // This needs a carListResponse field from an earlier successful getCarList.
                    // getCarListBYSearchID sends nothing while it is null.
                    jsonObject.put("carRentalSearchId", carListResponse.carRentalSearchId);
                    jsonObject.put("filter", filterJSONObject);

                    String requestBody = jsonObject.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window);
                    e.printStackTrace();
                }

                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueueArac(stringRequest, "Car_Rental_List_BY_SEARCH_ID");
    }

    /**
     * Converts a detail panel's selections into a request list. The seven named types map to their
     * request keys. Only values with selected true are kept; for example, fuel values A, B and C
     * with B selected give fuelList ["B"]. Each call replaces the key's earlier list.
     */
    public void setJsonFromObject(String type, ArrayList<DetailValue> value) {

        String key = type.equals("delivery_type") ? "deliveryType" : type.equals("class_type") ? "classList" : type.equals("transmission") ? "transmissionList" : type.equals("fuel") ? "fuelList" : type.equals("model") ? "modelList" : type.equals("brand") ? "brandList" : type.equals("vendor") ? "vendorList" : "";

        ArrayList<String> selectedValues = new ArrayList<>();
        for (DetailValue detailValue : value) {
            if (detailValue.selected) {
                selectedValues.add(detailValue.value);
            }
        }
        try {
            filterJSONObject.put(key, new JSONArray(selectedValues));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Same shape as setJsonFromObject, but "price" maps to "pricemin" and delivery_type has no key
     * of its own.
     */
    public void setJsonFromObject2(String type, ArrayList<DetailValue> value) {

        String key = type.equals("price") ? "pricemin" : type.equals("class_type") ? "classList" : type.equals("transmission") ? "transmissionList" : type.equals("fuel") ? "fuelList" : type.equals("model") ? "modelList" : type.equals("brand") ? "brandList" : type.equals("vendor") ? "vendorList" : "";

        ArrayList<String> selectedValues = new ArrayList<>();
        for (DetailValue detailValue : value) {
            if (detailValue.selected) {
                selectedValues.add(detailValue.value);
            }
        }
        try {
            filterJSONObject.put(key, new JSONArray(selectedValues));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void setFilterRange(String minPriceString, String maxPriceString, int minPrice, int maxPrice) {


    }


    /**
     * Builds a new bottom sheet on each open and highlights the current mode. Each option sorts
     * first, then records the mode, re-highlights and dismisses.
     */
    private void showSiralaDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(myActivity);
        View dialogView = layoutInflater
                .inflate(R.layout.dialog_arac_sirala, null);

        siralaDialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        siralaDialog.requestWindowFeature(1);

        ImageView close_btn = dialogView.findViewById(R.id.close_btn);
        TextView onerilen_txt = dialogView.findViewById(R.id.onerilen_txt);
        TextView en_dusuk_txt = dialogView.findViewById(R.id.en_dusuk_txt);
        TextView en_yuksek_txt = dialogView.findViewById(R.id.en_yuksek_txt);

        setSelectedSirala(onerilen_txt, en_dusuk_txt, en_yuksek_txt);

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siralaDialog.dismiss();
            }
        });

        onerilen_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siralaByOnerilen();
                selectedSirala = SIRALA.ONERILEN;
                setSelectedSirala(onerilen_txt, en_dusuk_txt, en_yuksek_txt);
                siralaDialog.dismiss();

            }
        });

        en_dusuk_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siralaEnDusuk();
                selectedSirala = SIRALA.ENDUSUK;
                setSelectedSirala(onerilen_txt, en_dusuk_txt, en_yuksek_txt);
                siralaDialog.dismiss();
            }
        });

        en_yuksek_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                siralaEnYuksek();
                selectedSirala = SIRALA.ENYUKSEK;
                setSelectedSirala(onerilen_txt, en_dusuk_txt, en_yuksek_txt);
                siralaDialog.dismiss();

            }
        });

        siralaDialog.setContentView(dialogView);
        siralaDialog.show();
    }

    /**
     * All three options are reset to the unselected colors before one is highlighted, so exactly
     * one looks selected.
     */
    private void setSelectedSirala(TextView onerilen_txt, TextView en_dusuk_txt, TextView en_yuksek_txt) {
        onerilen_txt.setTextColor(ContextCompat.getColor(mContext, R.color.dask_two));
        onerilen_txt.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

        en_dusuk_txt.setTextColor(ContextCompat.getColor(mContext, R.color.dask_two));
        en_dusuk_txt.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

        en_yuksek_txt.setTextColor(ContextCompat.getColor(mContext, R.color.dask_two));
        en_yuksek_txt.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

        if (selectedSirala == SIRALA.ONERILEN) {
            onerilen_txt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            onerilen_txt.setBackgroundColor(ContextCompat.getColor(mContext, R.color.darkish_blue_2));

        } else if (selectedSirala == SIRALA.ENDUSUK) {

            en_dusuk_txt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            en_dusuk_txt.setBackgroundColor(ContextCompat.getColor(mContext, R.color.darkish_blue_2));

        } else if (selectedSirala == SIRALA.ENYUKSEK) {

            en_yuksek_txt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            en_yuksek_txt.setBackgroundColor(ContextCompat.getColor(mContext, R.color.darkish_blue_2));

        }

    }

    /**
     * Restores the answer's order through onerilenSirala. For ranks 3, 1, 2 the result is 1, 2, 3.
     */
    void siralaByOnerilen() {
        Collections.sort(filteredDataList, (o1, o2) -> Integer.valueOf(o1.onerilenSirala).compareTo(o2.onerilenSirala));
        carListAdapter.notifyDataSetChanged();

    }

    /**
     * Sorts by totalPrice, lowest first. Collections.sort is stable, so cars with equal prices
     * keep their current relative order.
     */
    void siralaEnDusuk() {
        Collections.sort(filteredDataList, (o1, o2) -> Double.valueOf(o1.pricing.totalPrice).compareTo(o2.pricing.totalPrice));
        carListAdapter.notifyDataSetChanged();
    }

    void siralaEnYuksek() {
        // The operands are swapped compared with siralaEnDusuk, which gives the highest price
        // first.
        Collections.sort(filteredDataList, (o1, o2) -> Double.valueOf(o2.pricing.totalPrice).compareTo(o1.pricing.totalPrice));
        carListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Layout managers are set on every resume, and RecyclerViews lay out no items until they
        // have one.
        aracListRV.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        filterListRV.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        filterListDetayRV.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static is cleared only if it still holds this instance's listener, so a newer
        // fragment's listener survives this teardown.
        if (backpressedlistener == ownBackpressedlistener) {
            backpressedlistener = null;
        }
        ownBackpressedlistener = null;
    }
}
