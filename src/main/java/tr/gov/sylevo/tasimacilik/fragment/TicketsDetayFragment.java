/*
 * Shows the details of a list of tickets or reservations in a swipeable card pager and runs server
 * actions on the cards the user selects. The "isOdeme" argument picks the mode: ticket mode first
 * fetches one Aztec barcode per ticket and builds the pager only after every barcode request has
 * been counted, while reservation mode builds it at once. Each of the three action buttons
 * validates the adapter's selection, then sends Volley POST requests. Their responses either pop
 * the back stack and open the buy-ticket flow, or write a new status into the selected items and
 * clear the selection. The adapter's selection map, the shared progress bar and the iadeMethod
 * flag tie the flows together, and setSelectedCost redraws the summary row from that same
 * selection.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.adapter.BiletDetayPagerAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.CustomMenuActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.ebilet.MenuActivity;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithProgress;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.ShadowTransformer;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Almost every action reads biletDetayPagerAdapter, which is only assigned in initAdapter, so the
 * button handlers depend on the pager having been built first.
 */
public class TicketsDetayFragment extends Fragment {

    private final boolean pnrIsChecked = true;
    private final boolean startDateB = true;
    private final int selected = 0;
    /**
     * Holds the Aztec barcode bitmaps, one per ticket, each stored at the index of its ticket, or
     * null when it could not be made. The pager is built once every barcode request has finished.
     */
    public List<Bitmap> imageViewList = new ArrayList<>();
    /**
     * barcodeIndex is the slot that generateBarcode writes into and is set in the same callback
     * just before it; barcodeResponseCount counts finished barcode requests, successful or not,
     * and is compared with biletRezList.size() to decide when to build the pager.
     */
    private int barcodeIndex, barcodeResponseCount = 0;
    private View parentView;
    private MenuActivity myActivity;
    private ViewPager mViewPager;
    private ShadowTransformer mCardShadowTransformer;
    private BiletDetayPagerAdapter biletDetayPagerAdapter;
    private ImageView imageView;
    private User userSaved;
    private Button iptalIadeEt, biletleriAlAcigaAl;
    private List<BiletRez> biletRezList;
    /**
     * isBilet, read from the "isOdeme" argument, switches every branch between the ticket data
     * (biletWSDVO, biletNO) and the reservation data (rezervasyonWSDVO, rezNO); editMode decides
     * whether the action buttons are shown.
     */
    private boolean isBilet = false,
            hideSorgula = false,
            editMode = false;
    private Button degistir;
    private ProgressBar progressBar;
    /**
     * aztecString holds the barcode text from the latest barcode response and is consumed at once
     * by generateBarcode in that same callback.
     */
    private String aztecString, startDate, endDate;
    private LinearLayout islemButtonRL;
    private Constant.IslemTipi islemTipi = Constant.IslemTipi.REZERVASYON;
    /**
     * These empty maps survive only if reading the arguments throws before the lines that assign
     * them; otherwise they are replaced by whatever the arguments hold, which may be null, and are
     * then handed to the adapter.
     */
    private Map<Integer, BiletRezervasyon> gidisler = new LinkedHashMap<>(),
            donusler = new LinkedHashMap<>();
    private RelativeLayout ozetRL;
    private TextView selectedChildViewsTV, selectedTicketsSum;
    private final boolean isMessageShown = false;
    /**
     * True only while the second, confirmed refund request is in flight. parseResult uses it to
     * tell the control answer from the final one. It is reset before each control call, on final
     * success, on a network error and on a parse error.
     */
    private boolean iadeMethod = false;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // attaching here as well would add it twice.
        parentView = inflater.inflate(R.layout.fragment_ticket_detay, container, false);
        // The host must be a MenuActivity and, on the next line, a CustomMenuActivity; either cast
        // throws ClassCastException for any other host.
        myActivity = (MenuActivity) getActivity();
        ((CustomMenuActivity) getActivity()).disableSwipeDirection();
        userSaved = PreferencesManager.getUser(myActivity);
        mViewPager = parentView.findViewById(R.id.detay_viewPager);
        iptalIadeEt = parentView.findViewById(R.id.iptal_et);
        biletleriAlAcigaAl = parentView.findViewById(R.id.bileti_al);
        degistir = parentView.findViewById(R.id.degistir);
        islemButtonRL = parentView.findViewById(R.id.islem_button_rl);
        ozetRL = parentView.findViewById(R.id.ozet_rl);
        selectedChildViewsTV = parentView.findViewById(R.id.selected_tickets_size);
        selectedTicketsSum = parentView.findViewById(R.id.sum_tickets_amount);
        progressBar = parentView.findViewById(R.id.progressBarTicket);
        // Any failure while reading the arguments, such as a missing bundle or a wrong type, shows
        // a parse-error dialog and execution goes on with only the fields that were assigned
        // before the failure.
        try {
            Bundle bundle = getArguments();
            isBilet = bundle.getBoolean("isOdeme");
            islemTipi = isBilet ? Constant.IslemTipi.SATIS : Constant.IslemTipi.REZERVASYON;
            myActivity.showTopLayout(isBilet ? getString(R.string.bilet_detay) : getString(R.string.rezervasyon_detay));
            hideSorgula = bundle.getBoolean("hideSorgula");
            editMode = bundle.getBoolean("editMode");
            // These are unchecked casts, so a wrong element type is not detected here; it only
            // surfaces later, when an element is read as BiletRez or BiletRezervasyon.
            biletRezList = (List<BiletRez>) bundle.getSerializable("biletRezList");
            gidisler = (Map<Integer, BiletRezervasyon>) bundle.getSerializable("gidisler");
            donusler = (Map<Integer, BiletRezervasyon>) bundle.getSerializable("donusler");
        } catch (Exception e) {
            String message = String.format(getString(R.string.content_response_parse_error), getString(R.string.tickets), e.getMessage());
            DialogManager.showError(myActivity, getString(R.string.title_error), message);
            e.printStackTrace();
        }

        // With editMode off, both the button row and the summary row are hidden; with it on, only
        // the button row is shown here, and setSelectedCost decides on the summary row.
        if (!editMode) {
            islemButtonRL.setVisibility(View.GONE);
            ozetRL.setVisibility(View.GONE);
        } else
            islemButtonRL.setVisibility(View.VISIBLE);

        // Reservation mode builds the pager at once with an empty barcode list. Ticket mode
        // relabels two buttons for ticket actions and defers initAdapter until getBarcodes has
        // counted every ticket.
        if (!isBilet)
            initAdapter();
        else {
            iptalIadeEt.setText(myActivity.getString(R.string.iade));
            biletleriAlAcigaAl.setText(myActivity.getString(R.string.aciga_al));
            getBarcodes();
        }

        // Change flow: the selection must not be empty, and every selected item must have status
        // 0. The first item that fails shows a warning naming its ticket or reservation number and
        // aborts the whole action. Only after the yes/no dialog is confirmed is
        // callBiletDegKontService started.
        degistir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String warningContent = isBilet ? myActivity.getString(R.string.content_warning_degistir) : myActivity.getString(R.string.content_warning_degistir_rez);
                if (biletDetayPagerAdapter.getSelectedBilet().entrySet().size() == 0) {
                    if (isBilet)
                        DialogManager.showWarning(myActivity, myActivity.getString(R.string.title_error), myActivity.getString(R.string.content_warning_bilet_sec));
                    else
                        DialogManager.showWarning(myActivity, myActivity.getString(R.string.title_error), myActivity.getString(R.string.content_warning_rez_sec));
                } else {
                    for (Map.Entry<Integer, BiletRez> entry : biletDetayPagerAdapter.getSelectedBilet().entrySet()) {
                        BiletRezervasyon rezervasyon = isBilet ? entry.getValue().biletRezYerBilgileri.biletWSDVO : entry.getValue().biletRezYerBilgileri.rezervasyonWSDVO;
                        if (rezervasyon.getStatu() != 0) {
                            String no = isBilet ? entry.getValue().biletRezOzeti.biletNO : entry.getValue().biletRezOzeti.rezNO;
                            String biz = isBilet ? myActivity.getString(R.string.biletinizin) : myActivity.getString(R.string.rezervasyonunuzun);
                            String exportMessage = String.format(myActivity.getString(R.string.content_ticketRes_changeError_exp), no, biz);
                            DialogManager.showWarning(myActivity, myActivity.getString(R.string.title_warning),
                                    exportMessage);
                            // This returns from onClick, not just from the loop, so a single item
                            // with a non-zero status blocks the action for the whole selection.
                            return;
                        }
                    }
                    DialogManager.showYesNo(myActivity, 3, myActivity.getString(R.string.title_warning),
                            warningContent, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    callBiletDegKontService();
                                }
                            });
                }
            }
        });

        // Uses the same selection checks as the change button, but there is no confirmation dialog
        // here. In ticket mode the first call is a simulation whose answer supplies the dialog,
        // and in reservation mode the control service is called directly.
        biletleriAlAcigaAl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (biletDetayPagerAdapter.getSelectedBilet().entrySet().size() == 0) {
                    if (isBilet)
                        DialogManager.showWarning(myActivity, myActivity.getString(R.string.title_error), myActivity.getString(R.string.content_warning_bilet_sec));
                    else
                        DialogManager.showWarning(myActivity, myActivity.getString(R.string.title_error), myActivity.getString(R.string.content_warning_rez_sec));
                } else {
                    for (Map.Entry<Integer, BiletRez> entry : biletDetayPagerAdapter.getSelectedBilet().entrySet()) {
                        BiletRezervasyon rezervasyon = isBilet ? entry.getValue().biletRezYerBilgileri.biletWSDVO : entry.getValue().biletRezYerBilgileri.rezervasyonWSDVO;
                        if (rezervasyon.getStatu() != 0) {
                            String no = isBilet ? entry.getValue().biletRezOzeti.biletNO : entry.getValue().biletRezOzeti.rezNO;
                            String biz = isBilet ? myActivity.getString(R.string.biletinizin) : myActivity.getString(R.string.rezervasyonunuzun);
                            String exportMessage = String.format(myActivity.getString(R.string.content_ticketRes_changeError_exp), no, biz);
                            DialogManager.showWarning(myActivity, myActivity.getString(R.string.title_warning),
                                    exportMessage);
                            return;
                        }
                    }
                    if (isBilet)
                        callAcikBileteCevirService(true);
                    else
                        callSatisaCevirKontrolService();
                }
            }
        });

        // Refund/cancel flow: same selection checks as the other buttons, then a yes/no
        // confirmation. The spinner is started before the request body is built, so each
        // JSONException branch below stops it again.
        iptalIadeEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (biletDetayPagerAdapter.getSelectedBilet().entrySet().size() == 0) {
                    if (isBilet)
                        DialogManager.showWarning(myActivity, myActivity.getString(R.string.title_error), myActivity.getString(R.string.content_warning_bilet_sec));
                    else
                        DialogManager.showWarning(myActivity, myActivity.getString(R.string.title_error), myActivity.getString(R.string.content_warning_rez_sec));
                } else {
                    for (Map.Entry<Integer, BiletRez> entry : biletDetayPagerAdapter.getSelectedBilet().entrySet()) {
                        BiletRezervasyon rezervasyon = isBilet ? entry.getValue().biletRezYerBilgileri.biletWSDVO : entry.getValue().biletRezYerBilgileri.rezervasyonWSDVO;
                        if (rezervasyon.getStatu() != 0) {
                            String no = isBilet ? entry.getValue().biletRezOzeti.biletNO : entry.getValue().biletRezOzeti.rezNO;
                            String biz = isBilet ? myActivity.getString(R.string.biletinizin) : myActivity.getString(R.string.rezervasyonunuzun);
                            String exportMessage = String.format(myActivity.getString(R.string.content_ticketRes_changeError_exp), no, biz);
                            DialogManager.showWarning(myActivity, myActivity.getString(R.string.title_warning),
                                    exportMessage);
                            return;
                        }
                    }
                    final String messageContent = isBilet ? myActivity.getString(R.string.content_warning_iade_bilet) : myActivity.getString(R.string.content_warning_iptal_rezervasyon);
                    DialogManager.showYesNo(myActivity, 3, myActivity.getString(R.string.title_warning),
                            messageContent, new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    Util.startProcessView(progressBar, myActivity.getWindow());

                                    // A ticket refund takes two calls. This control call goes
                                    // first, and the actual refund is sent after the confirmation
                                    // in showConfirmationDialogSendReq. iadeMethod is cleared
                                    // before this call, so parseResult takes the confirmation branch.
                                    if (isBilet) {
                                        List<String> rezNoList = new ArrayList<>();
                                        JSONObject requestObj = new JSONObject();
                                        JSONArray iadeListJAr = new JSONArray();
                                        // j starts at -1 and is incremented before each put, so
                                        // indexes run 0, 1, 2, and so on. With two selected
                                        // tickets, put(0, …) and put(1, …) fill the array exactly
                                        // as appending would.
                                        int j = -1;
                                        try {
                                            requestObj.put("kanalKodu", 3);
                                            requestObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                                            requestObj.put("dil", Util.getDil());

                                            // The array order follows the iteration order of the
                                            // adapter's selection map, and rezNoList collects the
                                            // same numbers in the same order.
                                            final Iterator<Map.Entry<Integer, BiletRez>> iterator = biletDetayPagerAdapter.getSelectedBilet().entrySet().iterator();
                                            while (iterator.hasNext()) {
                                                final Map.Entry<Integer, BiletRez> next = iterator.next();
                                                j++;
                                                BiletRez biletRez = next.getValue();
                                                iadeListJAr.put(j, biletRez.biletRezOzeti.biletNO);
                                                rezNoList.add(biletRez.biletRezOzeti.biletNO);
                                            }
                                            requestObj.put("iadeBiletList", iadeListJAr);
                                            iadeMethod = false;
                                            createCancelRequestForReservation(requestObj, rezNoList, Constant.URL_Bilet_Rez_IadeKont, "BiletRezIadeKont");
                                        } catch (JSONException e) {
                                            DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                                            Util.stopProcessView(progressBar, myActivity.getWindow());
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A reservation cancel is a single call. iadeMethod is not
                                        // touched because parseResult reads it only in ticket
                                        // mode; a "000" answer leads straight to the success
                                        // dialog and the IPTAL_EDILDI status.
                                        List<String> rezNoList = new ArrayList<>();
                                        JSONObject requestObj = new JSONObject();
                                        JSONArray iadeListJAr = new JSONArray();
                                        int j = -1;
                                        try {
                                            requestObj.put("kanalKodu", 3);
                                            requestObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                                            requestObj.put("model", Build.MODEL);
                                            requestObj.put("osVersiyon", Build.VERSION.RELEASE);
                                            requestObj.put("islemTipi", 11);
                                            requestObj.put("hataliIslemIadesi", false);
                                            final Iterator<Map.Entry<Integer, BiletRez>> iterator = biletDetayPagerAdapter.getSelectedBilet().entrySet().iterator();
                                            while (iterator.hasNext()) {
                                                final Map.Entry<Integer, BiletRez> next = iterator.next();
                                                j++;
                                                BiletRez biletRez = next.getValue();
                                                JSONObject rezObject = new JSONObject();
                                                rezObject.put("rezNO", biletRez.biletRezOzeti.rezNO);
                                                // Each reservation is sent as an object holding
                                                // rezNO, whereas the ticket control request above
                                                // sends plain ticket numbers.
                                                iadeListJAr.put(j, rezObject);
                                                rezNoList.add(biletRez.biletRezOzeti.rezNO);
                                            }
                                            requestObj.put("biletRezOzetList", iadeListJAr);
                                            requestObj.put("kalanMiktarPuanaIade", false);
                                            requestObj.put("dil", Util.getDil());

                                            // The reservation cancel goes to the same
                                            // URL_BiletRezIade endpoint as the final, confirmed
                                            // ticket refund, but with its own body shape.
                                            createCancelRequestForReservation(requestObj, rezNoList, Constant.URL_BiletRezIade, "BiletRezIade");
                                        } catch (JSONException e) {
                                            DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                                            Util.stopProcessView(progressBar, myActivity.getWindow());
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            });
                }
            }
        });
        return parentView;
    }

    /**
     * Sends one barcode request per ticket, all at once, with the spinner started. A ticket whose
     * request body cannot be built is skipped and counted, so its slot stays null.
     */
    private void getBarcodes() {
        // The spinner started here is stopped in the barcode error listener; initAdapter starts it
        // again and hands progressBar to the adapter.
        Util.startProcessView(progressBar, myActivity.getWindow());
        // Filling the list with one null per ticket lets responses write to their own index with
        // set(), whatever order they arrive in. A ticket whose barcode never arrives keeps null in
        // its slot.
        imageViewList.clear();
        barcodeResponseCount = 0;
        for (int i = 0; i < biletRezList.size(); i++)
            imageViewList.add(null);
        // With an empty biletRezList no request is sent and countBarcodeResponse is never called,
        // so initAdapter does not run from this path.
        for (BiletRez biletRez : biletRezList) {
            JSONObject requestObj = new JSONObject();
            try {
                String biletNo = biletRez.biletRezOzeti.biletNO;
                requestObj.put("kanalKodu", "3");
                requestObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                requestObj.put("biletNo", biletNo);
                requestObj.put("dil", Util.getDil());
                // The body string is captured by the request, and the response handler later reads
                // biletNo back out of it to find which slot to fill.
                generateBarcodeService(requestObj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                countBarcodeResponse();
            }
        }
    }

    /**
     * Sends one barcode POST. A null response, an exception in the handler (through finally) and a
     * network error each lead to exactly one countBarcodeResponse call, so the number of counts
     * matches the number of tickets and the pager is built after the last one.
     */
    private void generateBarcodeService(final String requestBody) {
        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST,
                Constant.URL_Barkod_Uret, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response leaves the ticket's slot null but still counts, so the pager is
                // built even without this barcode.
                if (response == null) {
                    countBarcodeResponse();
                    return;
                }
                try {
                    // If biletNo matches no ticket, the index is -1 and set(-1, …) throws
                    // IndexOutOfBoundsException, which the catch below reports. With duplicate
                    // ticket numbers the first match is used, so a later duplicate overwrites that
                    // slot and its own slot stays null.
                    barcodeIndex = indexOfBarcodeRequest(requestBody);
                    aztecString = response.getString("aztecString");
                    generateBarcode();
                } catch (Exception e) {
                    DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    countBarcodeResponse();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stopping the spinner here does not keep it off: if this error was the last
                // outstanding count, initAdapter starts it again straight away.
                Util.stopProcessView(progressBar, myActivity.getWindow());
                countBarcodeResponse();
            }
        }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Volley calls getBody when it sends the request; the captured JSON text is
                // encoded as UTF-8 to match the declared content type.
                try {
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                    e.printStackTrace();
                }
                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // All barcode requests share one tag, unlike the action requests below, which each use
        // their own.
        MainApp.getInstance().addToRequestQueue(request, "barkodUret");
    }

    /**
     * Renders the current aztecString as a 300x300 Aztec bitmap into the slot of its ticket. An
     * encoding failure leaves that slot null. The caller counts the response, and the adapter is
     * built once every ticket has been counted.
     */
    private void generateBarcode() {
        // Only WriterException is caught here; any other exception propagates to the caller's
        // catch in onResponse, which shows it and still counts the response.
        try {
            Bitmap bitmap = Util.getBarcodeAsBitmap(aztecString, BarcodeFormat.AZTEC, 300, 300);
            imageViewList.set(barcodeIndex, bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: with three tickets, the counts reach 1, 2 and 3, and initAdapter runs only on the
     * third, whether the earlier requests succeeded or failed.
     */
    private void countBarcodeResponse() {
        barcodeResponseCount++;
        if (barcodeResponseCount == biletRezList.size()) {
            initAdapter();
        }
    }

    /**
     * Re-parses the request body, takes its "biletNo", and scans biletRezList for the first ticket
     * whose biletNO is equal, returning that position or -1 if none matches.
     */
    private int indexOfBarcodeRequest(String requestBody) throws JSONException {
        String biletNo = new JSONObject(requestBody).getString("biletNo");
        for (int i = 0; i < biletRezList.size(); i++) {
            if (biletNo.equals(biletRezList.get(i).biletRezOzeti.biletNO))
                return i;
        }
        return -1;
    }

    private void initAdapter() {
        // A limit of size minus one keeps every card alive, for example 3 for four tickets. For a
        // single ticket the value 0 is below ViewPager's minimum, so ViewPager falls back to its
        // default of 1.
        mViewPager.setOffscreenPageLimit(biletRezList.size() - 1);
        Util.startProcessView(progressBar, myActivity.getWindow());
        // imageViewList is passed as the same list object the barcode callbacks filled, and in
        // reservation mode it is still empty. The fragment passes itself as the last argument.
        biletDetayPagerAdapter = new BiletDetayPagerAdapter(myActivity, biletRezList, imageViewList, isBilet, gidisler, donusler, progressBar, editMode, this);
        // The transformer needs both the pager and the adapter, so it can only be built after the
        // adapter exists and before it is installed as the page transformer.
        mCardShadowTransformer = new ShadowTransformer(mViewPager, biletDetayPagerAdapter);
        mViewPager.setAdapter(biletDetayPagerAdapter);
        mViewPager.setPageTransformer(false, mCardShadowTransformer);
    }

    /**
     * Builds the body bytes before creating the request, so a build failure shows an error dialog
     * and returns before anything is queued. On success it pops the back stack and opens the
     * buy-ticket flow with the selected items and the remaining valid ones.
     */
    private void callBiletDegKontService() {
        JSONArray degBiletRezList = new JSONArray();
        final byte[] body_;

        int m = -1;
        try {
            JSONObject biletDegKontRequest = new JSONObject();
            biletDegKontRequest.put("kanalKodu", "3");
            biletDegKontRequest.put("mobilWsDetay", Util.getMobilWsDetayJObj());
            biletDegKontRequest.put("dil", Util.getDil());
            // islemTipi is sent as the enum ordinal, so reordering Constant.IslemTipi would change
            // the number the server receives.
            if (isBilet)
                biletDegKontRequest.put("islemTipi", Constant.IslemTipi.SATIS.ordinal());
            else
                biletDegKontRequest.put("islemTipi", Constant.IslemTipi.REZERVASYON.ordinal());
            // Each selected entry contributes its ticket number in ticket mode or its reservation
            // number in reservation mode, in the selection map's iteration order.
            final Iterator<Map.Entry<Integer, BiletRez>> iterator = biletDetayPagerAdapter.getSelectedBilet().entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<Integer, BiletRez> next = iterator.next();
                m++;
                BiletRez biletRez = next.getValue();
                if (isBilet)
                    degBiletRezList.put(m, biletRez.biletRezOzeti.biletNO);
                else
                    degBiletRezList.put(m, biletRez.biletRezOzeti.rezNO);
            }

            biletDegKontRequest.put("degBiletRezList", degBiletRezList);
            final String requestBody = biletDegKontRequest.toString();
            body_ = requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), String.format(myActivity.getString(R.string.content_request_error), "BiletDegKontRequest", e.getMessage()));
            e.printStackTrace();
            return;
        }
        // This request type takes the progress bar and the prepared body directly and has no error
        // listener here; the success listener below stops the spinner itself.
        StringRequestWithProgress request = new StringRequestWithProgress(Request.Method.POST, Constant.URL_BiletDegKont,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            return;
                        }
                        try {
                            // Collects the unselected items that are still valid. This relies on
                            // the selection map's keys being positions in biletRezList. Example:
                            // with three items and key 1 selected, positions 0 and 2 are added if
                            // their status equals GECERLI.ordinal().
                            List<BiletRez> nonSelectedList = new ArrayList<>();
                            List<BiletRez> allList = biletRezList;
                            for (int i = 0; i < allList.size(); i++) {
                                BiletRez biletRez = allList.get(i);
                                BiletRezervasyon rezervasyon = isBilet ? biletRez.biletRezYerBilgileri.biletWSDVO : biletRez.biletRezYerBilgileri.rezervasyonWSDVO;
                                if (!biletDetayPagerAdapter.getSelectedBilet().containsKey(i)) {

                                    if (rezervasyon.getStatu() == Constant.BiletDurum.GECERLI.ordinal())
                                        nonSelectedList.add(allList.get(i));
                                }
                            }
                            // The selected items are taken in the selection map's value order.
                            List<BiletRez> selectedList = new ArrayList<>(biletDetayPagerAdapter.getSelectedBilet().values());

                            // Both lists travel to the next screen as Gson JSON strings with the
                            // List<BiletRez> type, so the receiving side must parse them with a
                            // matching type.
                            String selectedBiletRezListString = new Gson().toJson(selectedList, new TypeToken<List<BiletRez>>() {
                            }.getType());
                            String nonSelectedBiletRezListString = new Gson().toJson(nonSelectedList, new TypeToken<List<BiletRez>>() {
                            }.getType());
                            // Inside this block the name biletRezList refers to this Bundle; the
                            // field of the same name was already read above.
                            Bundle biletRezList = new Bundle();
                            biletRezList.putString("biletRezList", selectedBiletRezListString);
                            biletRezList.putString("nonBiletRezList", nonSelectedBiletRezListString);
                            biletRezList.putSerializable("islem_tipi", isBilet ? Constant.IslemTipi.SATIS : Constant.IslemTipi.REZERVASYON);
                            // The whole back stack is popped, including this fragment, before the
                            // buy-ticket flow is started with mode 4 and the bundle.
                            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            myActivity.startBuyTicketActivity(4, biletRezList);
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // The spinner is stopped in finally, so it also stops after the
                            // navigation and after a failure.
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                }, myActivity, progressBar, body_);
        MainApp.getInstance().addToRequestQueue(request, "BiletDegKontRequest");
    }

    /**
     * Runs in two phases. With simulasyon true, the server's "mesaj" is shown in a yes/no dialog,
     * and yes calls this method again with false. The second answer marks the selected tickets
     * ACIK_BILETE_CEVRILDI, clears the selection, stores any new coupon numbers, and shows a
     * success message.
     */
    private void callAcikBileteCevirService(final boolean simulasyon) {
        List<String> biletNoList = new ArrayList<>();
        // The window is captured once so the catch in getBody can stop the spinner without going
        // through myActivity.
        final Window window_ = myActivity.getWindow();
        Util.startProcessView(progressBar, myActivity.getWindow());
        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Acik_Bilete_Cevir,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            return;
                        }
                        try {
                            JSONObject acikBileteCevirSonucWSDVOObj = response.getJSONObject("acikBileteCevirSonucWSDVO");
                            // The finally below stops the spinner once this dialog is shown;
                            // confirming it calls the method again, which starts the spinner anew.
                            if (simulasyon) {

                                DialogManager.showYesNo(myActivity, 3, myActivity.getString(R.string.title_info)
                                        , acikBileteCevirSonucWSDVOObj.getString("mesaj"), new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                callAcikBileteCevirService(false);
                                            }
                                        });
                            } else {
                                // Statuses are written, and the selection cleared, before the
                                // coupon list is parsed, so a parse failure below still leaves the
                                // tickets marked and deselected.
                                updateSelectedBiletRez(Constant.BiletDurum.ACIK_BILETE_CEVRILDI.ordinal());
                                StringBuilder acikBiletString = null;
                                // New coupon numbers are appended to the array MainApp returns,
                                // and that whole array is then written back under "kupon_list" in
                                // the app's private preferences.
                                JSONArray kuponListJAr = MainApp.getKuponListJArr(myActivity);
                                if (acikBileteCevirSonucWSDVOObj.has("acikBiletList")) {
                                    acikBiletString = new StringBuilder();
                                    JSONArray acikBiletJArr = response.getJSONObject("acikBileteCevirSonucWSDVO").getJSONArray("acikBiletList");
                                    for (int j = 0; j < acikBiletJArr.length(); j++) {
                                        JSONObject acikBiletObj = (JSONObject) acikBiletJArr.get(j);
                                        String acikBiletKuponNo = acikBiletObj.getString("acikBiletKuponNo");
                                        double ucret = acikBiletObj.getDouble("ucret");
                                        String sonKullanmaTarihi = acikBiletObj.getString("sonKullanmaTarihi");
                                        // The date text is parsed with a US-locale 12-hour pattern
                                        // (English month abbreviation, hh and an AM/PM marker),
                                        // then shown again as day, full month name and year.
                                        Date sonKullanmaDate = DateTimeController.getDateLocale(sonKullanmaTarihi, "MMM dd, yyyy hh:mm:ss a", Locale.US);
                                        kuponListJAr.put(acikBiletKuponNo);
                                        // The format arguments are, in order, the coupon number,
                                        // the fee as a double and the formatted expiry date, and
                                        // they must match the placeholders of acik_bilet_info.
                                        String acikBiletMessage = String.format(myActivity.getString(R.string.acik_bilet_info), acikBiletKuponNo, ucret,
                                                DateTimeController.getDateText(sonKullanmaDate, "dd MMMM yyyy"));
                                        // Every line after the first is prefixed with CRLF, so the
                                        // lines are separated without a leading blank line.
                                        if (j != 0)
                                            acikBiletMessage = "\r\n" + acikBiletMessage;
                                        acikBiletString.append(acikBiletMessage);
                                    }
                                    SharedPreferences.Editor editor = myActivity.getSharedPreferences("TCDD_PREFS", Context.MODE_PRIVATE).edit();
                                    editor.putString("kupon_list", kuponListJAr.toString());
                                    editor.apply();
                                }

                                // When "mesaj" is present, the coupon lines follow it after a
                                // CRLF. Without "mesaj", only the generic success text is shown
                                // and the coupon lines built above are not displayed.
                                if (acikBileteCevirSonucWSDVOObj.has("mesaj")) {
                                    String acikBiletMessage = acikBileteCevirSonucWSDVOObj.getString("mesaj");
                                    if (acikBiletString != null)
                                        acikBiletMessage += "\r\n" + acikBiletString;

                                    DialogManager.showSuccess(myActivity, myActivity.getString(R.string.process_success), acikBiletMessage);
                                } else
                                    DialogManager.showSuccess(myActivity, myActivity.getString(R.string.process_success), myActivity.getString(R.string.acik_bilet_basarili));

                            }
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, myActivity.getWindow());
            }
        }, myActivity) {
            // The body is built when Volley sends the request, from the selection as it is at that
            // moment. Between the simulation and the real call the selection is unchanged, because
            // it is cleared only after the final answer.
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject acikBilete = new JSONObject();
                    acikBilete.put("kanalKodu", "3");
                    acikBilete.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    acikBilete.put("dil", Util.getDil());
                    acikBilete.put("simulasyon", simulasyon);
                    JSONArray biletNoList_ = new JSONArray();

                    final Iterator<Map.Entry<Integer, BiletRez>> iterator = biletDetayPagerAdapter.getSelectedBilet().entrySet().iterator();
                    while (iterator.hasNext()) {
                        final Map.Entry<Integer, BiletRez> next = iterator.next();
                        BiletRez biletRez = next.getValue();
                        biletNoList_.put(biletRez.biletRezOzeti.biletNO);
                        biletNoList.add(biletRez.biletRezOzeti.biletNO);
                    }
                    acikBilete.put("biletList", biletNoList_);

                    final String requestBody = acikBilete.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window_);
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(request, "AcikBileteCevir");

    }

    /**
     * Sends the selected reservation numbers as "rezList". Any non-null response pops the back
     * stack and opens the buy-ticket flow in mode 3 with the selected items as a JSON list; the
     * response content itself is not inspected.
     */
    private void callSatisaCevirKontrolService() {
        final Window window_ = myActivity.getWindow();
        Util.startProcessView(progressBar, myActivity.getWindow());
        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Satisa_Cevir_Kontrol,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            return;
                        }
                        try {
                            List<BiletRez> selectedList = new ArrayList<BiletRez>(biletDetayPagerAdapter.getSelectedBilet().values());
                            String selectedBiletRezListString = new Gson().toJson(selectedList,
                                    new TypeToken<List<BiletRez>>() {
                                    }.getType());
                            Bundle biletRezList = new Bundle();
                            biletRezList.putString("biletRezList", selectedBiletRezListString);
                            // The pop comes before the activity call, the same order used by
                            // callBiletDegKontService.
                            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            myActivity.startBuyTicketActivity(3, biletRezList);
                        } catch (Exception e) {
                            DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        } finally {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, myActivity.getWindow());
            }
        }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    JSONObject satisaCevirKontrol = new JSONObject();
                    satisaCevirKontrol.put("kanalKodu", "3");
                    satisaCevirKontrol.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    satisaCevirKontrol.put("dil", Util.getDil());
                    JSONArray biletNoList_ = new JSONArray();
                    final Iterator<Map.Entry<Integer, BiletRez>> iterator = biletDetayPagerAdapter.getSelectedBilet().entrySet().iterator();
                    while (iterator.hasNext()) {
                        final Map.Entry<Integer, BiletRez> next = iterator.next();
                        BiletRez biletRez = next.getValue();
                        biletNoList_.put(biletRez.biletRezOzeti.rezNO);
                    }
                    satisaCevirKontrol.put("rezList", biletNoList_);

                    final String requestBody = satisaCevirKontrol.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, window_);
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(request, "SatisaCevirKontrol");

    }

    /**
     * Shared by the ticket refund control call, the confirmed ticket refund and the reservation
     * cancel. The caller has already started the spinner and set iadeMethod, and every response
     * that is not null is interpreted by parseResult.
     */
    private void createCancelRequestForReservation(JSONObject requestObj, final List<String> rezNoList, String url, String requestTag) {
        StringRequestWithPublicAuth request = new StringRequestWithPublicAuth(Request.Method.POST, url,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response == null) {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                            return;
                        }
                        try {
                            // parseResult catches its own JSONExceptions, so this catch only sees
                            // other exceptions, such as a failure while updating the adapter.
                            parseResult(response, rezNoList);
                        } catch (Exception e) {

                            DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // The spinner stops here even when parseResult has just opened the
                            // refund confirmation dialog; confirming that dialog starts it again.
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, myActivity.getWindow());
                // Clearing the flag after a network error means the next refund attempt starts
                // again with the control call.
                iadeMethod = false;
            }
        }, myActivity) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    final String requestBody = requestObj.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    Util.stopProcessView(progressBar, myActivity.getWindow());
                    e.printStackTrace();
                }
                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        MainApp.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * Writes the status into the objects the adapter renders, then clears the selection and
     * refreshes the pager. The order matters: clearing first would leave nothing to iterate over.
     */
    private void updateSelectedBiletRez(int status) {
        final Iterator<Map.Entry<Integer, BiletRez>> iterator = biletDetayPagerAdapter.getSelectedBilet().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BiletRez> next = iterator.next();
            if (isBilet)
                next.getValue().biletRezYerBilgileri.biletWSDVO.setStatu(status);
            else
                next.getValue().biletRezYerBilgileri.rezervasyonWSDVO.setStatu(status);
        }
        biletDetayPagerAdapter.clearselectedBiletRezMap();
        biletDetayPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Acts only when cevapKodu is "000"; any other code ends silently, and the caller's finally
     * stops the spinner. In ticket mode iadeMethod separates the final answer, which shows the
     * reason and marks IADE_EDILDI, from the control answer, which opens the confirmation dialog.
     * Reservation mode marks the RezervasyonDurum IPTAL_EDILDI ordinal.
     */
    private void parseResult(JSONObject response, final List<String> rezNoList) {
        try {
            String stateCode = response.getJSONObject("cevapBilgileri").getString("cevapKodu");
            if (stateCode.equalsIgnoreCase("000")) {
                if (isBilet) {
                    if (iadeMethod) {
                        DialogManager.showSuccess(myActivity, myActivity.getString(R.string.process_success)
                                , response.getJSONObject("iadeBilgileri").getString("reason"));
                        // The flag is cleared before the status update, so the next refund always
                        // begins with a control call.
                        iadeMethod = false;
                        updateSelectedBiletRez(Constant.BiletDurum.IADE_EDILDI.ordinal());
                    } else
                        showConfirmationDialogSendReq(response.getJSONObject("iadeBilgileri"));
                } else {
                    DialogManager.showSuccess(myActivity, myActivity.getString(R.string.process_success),
                            response.getJSONObject("iadeBilgileri").getString("reason"));
                    updateSelectedBiletRez(Constant.RezervasyonDurum.IPTAL_EDILDI.ordinal());
                }
            }
        } catch (JSONException e) {
            iadeMethod = false;
            e.printStackTrace();
        }
    }

    /**
     * Joins each "iadeSonuclariMessage" entry with a leading space, so ["A","B"] becomes " A B",
     * and shows the result in a yes/no dialog. Yes sends the confirmed refund for the same
     * selection. If the array is missing, only the stack trace is printed and no dialog appears.
     */
    private void showConfirmationDialogSendReq(JSONObject iadeBilgileri) {
        try {
            String dialogContext = "";
            JSONArray iadeSonuclariMessage = iadeBilgileri.getJSONArray("iadeSonuclariMessage");
            for (int i = 0; i < iadeSonuclariMessage.length(); i++) {
                dialogContext += " " + iadeSonuclariMessage.getString(i);
            }
            DialogManager.showYesNo(myActivity, 3, myActivity.getString(R.string.title_info), dialogContext, new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    Util.startProcessView(progressBar, myActivity.getWindow());
                    List<String> rezNoList = new ArrayList<>();
                    JSONObject requestObj = new JSONObject();
                    JSONArray iadeListJAr = new JSONArray();
                    // Uses the same -1 then increment pattern as the control call, so the objects
                    // land at indexes 0, 1, and so on, in selection order.
                    int j = -1;
                    try {
                        requestObj.put("kanalKodu", 3);
                        requestObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                        requestObj.put("model", Build.MODEL);
                        requestObj.put("osVersiyon", Build.VERSION.RELEASE);
                        requestObj.put("islemTipi", 2);
                        requestObj.put("hataliIslemIadesi", false);

                        final Iterator<Map.Entry<Integer, BiletRez>> iterator = biletDetayPagerAdapter.getSelectedBilet().entrySet().iterator();
                        while (iterator.hasNext()) {
                            final Map.Entry<Integer, BiletRez> next = iterator.next();
                            j++;
                            BiletRez biletRez = next.getValue();
                            JSONObject rezObject = new JSONObject();
                            // The confirmed refund wraps each ticket number in an object under
                            // "biletNO", whereas the control call sent bare numbers in
                            // "iadeBiletList".
                            rezObject.put("biletNO", biletRez.biletRezOzeti.biletNO);
                            iadeListJAr.put(j, rezObject);
                            rezNoList.add(biletRez.biletRezOzeti.biletNO);
                        }
                        requestObj.put("biletRezOzetList", iadeListJAr);
                        requestObj.put("kalanMiktarPuanaIade", false);
                        requestObj.put("dil", Util.getDil());
                        // The flag is set only after the body is fully built, so a JSONException
                        // above leaves it false and no request is sent.
                        iadeMethod = true;
                        createCancelRequestForReservation(requestObj, rezNoList, Constant.URL_BiletRezIade, "BiletRezIade");
                    } catch (JSONException e) {
                        DialogManager.showError(myActivity, myActivity.getString(R.string.title_error), e.getMessage());
                        Util.stopProcessView(progressBar, myActivity.getWindow());
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes the summary row from the adapter's selection. An empty selection hides the row;
     * otherwise it shows the count and the sum of getUcret over the selected items, from
     * biletWSDVO in ticket mode or rezervasyonWSDVO in reservation mode.
     */
    public void setSelectedCost() {
        if (biletDetayPagerAdapter.getSelectedBilet().size() == 0)
            ozetRL.setVisibility(View.GONE);
        else {
            ozetRL.setVisibility(View.VISIBLE);
            selectedChildViewsTV.setText(String.format(myActivity.getString(R.string.secili_bilet_sayisi), biletDetayPagerAdapter.getSelectedBilet().size()));
            double total = 0;
            String totalString = "";
            if (isBilet) {
                final Iterator<Map.Entry<Integer, BiletRez>> iterator = biletDetayPagerAdapter.getSelectedBilet().entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<Integer, BiletRez> next = iterator.next();
                    total += next.getValue().biletRezYerBilgileri.biletWSDVO.getUcret();
                }
                // "%1$,.2f" uses the default locale's grouping and two decimals; for example,
                // 120.5 plus 1000 gives "1,120.50" in an English locale, while other locales use
                // other separators.
                totalString = String.format("%1$,.2f", total);
                selectedTicketsSum.setText(totalString + " TL");
            } else {
                final Iterator<Map.Entry<Integer, BiletRez>> iterator = biletDetayPagerAdapter.getSelectedBilet().entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<Integer, BiletRez> next = iterator.next();
                    total += next.getValue().biletRezYerBilgileri.rezervasyonWSDVO.getUcret();
                }
                totalString = String.format("%1$,.2f", total);
                selectedTicketsSum.setText(totalString + " TL");
            }
        }
    }
}
