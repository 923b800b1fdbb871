/*
 * Shows a list of AcikBilet records that are unexpired and not yet used. A signed-in user's
 * records are fetched by customer id and then topped up with locally saved coupon numbers; a
 * guest's records are fetched by saved coupon numbers only. The user can also add one coupon by
 * number from a bottom sheet. All results go into acikBiletList, which the adapter reads directly,
 * and setAcikBiletList refreshes the adapter and the empty-state view after each change. In
 * selectable mode the chosen records are checked against the payment total and passed to the
 * target fragment through onActivityResult, and the fragment hosted under the "ODEME" tag is shown
 * again. Every request is kept in pendingRequests so that onDestroy can cancel it.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.adapter.AcikBiletAdapter;
import tr.gov.sylevo.tasimacilik.ebilet.BuyTicketActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.model.AcikBilet;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuthNoDialog;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class AcikBiletFragment extends Fragment
{
    /**
     * layoutUygula is visible only in selectable mode and applies the selection; layoutSorgula is
     * visible only in non-selectable mode and opens the coupon dialog.
     */
    private LinearLayout layoutUygula, layoutSorgula;
    /**
     * Empty-state view; setAcikBiletList makes it visible exactly when acikBiletList is empty, and
     * the error paths also make it visible.
     */
    private LinearLayout kayitYokLL;

    private ListView lvAcikBiletler;
    private AcikBiletAdapter acikBiletAdapter;
    private ProgressBar progressBar;
    private FragmentActivity myActivity;

    /**
     * The same instance is registered in onCreateView and removed in onDestroy, so it must not be
     * replaced in between or removal would miss it.
     */
    private BuyTicketActivity.OnBackPressedListener listener;
    private InputMethodManager imm;
    /**
     * Shared by reference with the adapter; it is only changed in place, followed by
     * notifyDataSetChanged, so the adapter never needs a new list.
     */
    public List<AcikBilet> acikBiletList = new ArrayList<>();
    /**
     * Read from the "secilebilir" argument; with no arguments the fragment stays non-selectable.
     */
    private boolean selectable = false;
    /**
     * Every request this fragment enqueues is added here and nothing is removed on completion, so
     * the list holds finished requests until onDestroy cancels and clears them.
     */
    private final List<Request<?>> pendingRequests = new ArrayList<>();


    public AcikBiletAdapter getAcikBiletAdapter() {
        return acikBiletAdapter;
    }

    public BuyTicketActivity.OnBackPressedListener getOnBackPressedListener() {
        return listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_acik_bilet_sorgula, container, false);
        // Stored once and used by every later callback, including network responses, for dialogs,
        // windows and the fragment manager.
        myActivity = getActivity();
        imm = (InputMethodManager) myActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        layoutUygula = root.findViewById(R.id.layout_uygula);
        layoutSorgula = root.findViewById(R.id.layout_sorgula);

        TextView tvSorgulaBtn = root.findViewById(R.id.dialog_sorgula);
        TextView tvUyariTxt = root.findViewById(R.id.uyari_txt);

        lvAcikBiletler = root.findViewById(R.id.lv_acik_biletler);
        kayitYokLL = root.findViewById(R.id.kayit_yok_ll);
        kayitYokLL.setVisibility(View.GONE);
        progressBar = root.findViewById(R.id.progress_bar);

        Bundle arguments = getArguments();
        if (arguments != null)
            selectable = arguments.getBoolean("secilebilir", false);

        // Each mode leaves exactly one way to open the coupon dialog: layoutSorgula when not
        // selectable, the dialog_sorgula text button when selectable.
        if (!selectable)
        {
            layoutUygula.setVisibility(View.GONE);
            tvUyariTxt.setVisibility(View.GONE);
            layoutSorgula.setVisibility(View.VISIBLE);
            tvSorgulaBtn.setVisibility(View.GONE);
        }
        else
        {
            layoutUygula.setVisibility(View.VISIBLE);
            tvUyariTxt.setVisibility(View.VISIBLE);
            layoutSorgula.setVisibility(View.GONE);
            tvSorgulaBtn.setVisibility(View.VISIBLE);
        }

        // The field outlives the view, so it is cleared before a rebuilt view loads again;
        // otherwise records from the previous load would be duplicated.
        acikBiletList.clear();
        acikBiletAdapter = new AcikBiletAdapter(myActivity, acikBiletList, selectable);
        lvAcikBiletler.setAdapter(acikBiletAdapter);

        // With no stored user, only the saved coupon numbers can be queried; an empty saved list
        // shows the empty state without any network call.
        User user = PreferencesManager.getUser(myActivity);
        if (user == null)
        {
            try
            {
                JSONArray JArrKuponList = MainApp.getKuponListJArr(myActivity);
                if (JArrKuponList.length() > 0)
                {
                    kayitYokLL.setVisibility(View.GONE);
                    callAcikBiletSorgulaByKuponNoListService(JArrKuponList);
                }
                else
                    kayitYokLL.setVisibility(View.VISIBLE);
            }
            catch (JSONException e)
            {
                DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
            }
        }
        else
        {
            // The customer-id response handler also queries saved coupons that the customer lookup
            // did not return.
            callAcikBiletSorgulaByMusteriIdService(user.crmMusteriDVO.getMusteriId());
        }


        // On back press it switches to the "ODEME" fragment and returns false; what
        // BuyTicketActivity does with that return value is decided in the activity.
        listener = new BuyTicketActivity.OnBackPressedListener()
        {
            @Override
            public boolean onBackPressed()
            {
                goBackToOdemeFragment();

                return false;
            }
        };

        // The listener is registered only when the host is a BuyTicketActivity, matching the same
        // check in onDestroy.
        if (myActivity instanceof BuyTicketActivity) {
            BuyTicketActivity activity = (BuyTicketActivity) myActivity;
            activity.registerOnBackPressedListener(listener);
        }
        tvSorgulaBtn.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                showAcikBiletSorgulaSorgula();
            }
        });

        layoutSorgula.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                showAcikBiletSorgulaSorgula();
            }
        });

        layoutUygula.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // With nothing selected, the click just returns to the payment fragment and sends
                // no result.
                if (acikBiletAdapter.getSelectedAcikBilets().size() != 0) {
                    // Assumes the host is a BuyTicketActivity whose "ODEME" fragment is an Odeme,
                    // which supplies the amount the selected records must cover.
                    double toplamBiletTutar = ((Odeme) (((BuyTicketActivity) myActivity).getFragmentByTag("ODEME", null, -1)))
                            .getToplamBiletTutariForAcikBilet();
                    double toplamSeciliAcikBiletTutar = Util.getToplamAcikBiletTutar(acikBiletAdapter.getSelectedAcikBilets());

                    // When the selection over-covers the amount, any selected record whose fee
                    // fits inside the excess is surplus. Example: amount 100, fees 60 and 50 give
                    // 110 and an excess of 10; neither fee is 10 or less, so the selection is
                    // allowed. Adding a fee of 8 gives 118 and an excess of 18, and 8 is 18 or
                    // less, so the warning is shown and nothing is applied.
                    if (toplamSeciliAcikBiletTutar > toplamBiletTutar) {
                        double maxFark = toplamSeciliAcikBiletTutar - toplamBiletTutar;

                        for (AcikBilet acikBilet : acikBiletAdapter.getSelectedAcikBilets()) {
                            if (acikBilet.getUcret() <= maxFark) {
                                DialogManager.showWarning(
                                        myActivity,
                                        getString(R.string.title_warning),
                                        getString(R.string.content_warning_fazla_kupon)
                                );
                                return;
                            }
                        }
                    }

                    // Asks for confirmation, showing the selected total; the result is sent only
                    // after the user agrees.
                    DialogManager.showYesNo(myActivity, 3,
                            getString(R.string.title_warning),
                            String.format(getString(R.string.content_warning_odeme_acik_biletli), toplamSeciliAcikBiletTutar),
                            new SweetAlertDialog.OnSweetClickListener()
                            {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();

                                    // The Intent only carries the result to the target fragment
                                    // and is never started; the selection is copied into a new
                                    // ArrayList before it is put in as an extra.
                                    Intent intent = new Intent(myActivity, Odeme.class);
                                    intent.putExtra("acik_bilets", new ArrayList<>(acikBiletAdapter.getSelectedAcikBilets()));

                                    // Requires a target fragment and request code set by whoever
                                    // created this fragment; the result is delivered directly, and
                                    // then this fragment hides itself.
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                    goBackToOdemeFragment();
                                }
                            });
                } else {
                    goBackToOdemeFragment();
                }
            }
        });
        return root;
    }

    /**
     * Builds the bottom sheet for entering one coupon number. OK does not dismiss it, so the user
     * can look up several coupons in a row.
     */
    private void showAcikBiletSorgulaSorgula() {
        View view = LayoutInflater.from(myActivity).inflate(R.layout.dialog_acik_bilet_sorgula, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final EditText etKuponNo = view.findViewById(R.id.et_kupon_no);
        TextView tvIptal = view.findViewById(R.id.tv_iptal);
        TextView tvTamam = view.findViewById(R.id.tv_tamam);
        ImageView closeBtn = view.findViewById(R.id.close_btn);

        tvIptal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvTamam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes focus and closes the keyboard before validating, so warning dialogs are
                // not covered.
                View view = myActivity.getCurrentFocus();
                if (view != null) {
                    view.clearFocus();
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                String kuponNo = etKuponNo.getText().toString().trim();

                // The input is trimmed first, so a value of only spaces counts as empty.
                if (Util.isEmptyString(kuponNo)) {
                    DialogManager.showError(myActivity,
                            getString(R.string.title_warning),
                            getString(R.string.content_warning_kupon_no_bos)
                    );
                } else {
                    // The duplicate check ignores case, so a coupon already in the list is not
                    // requested again.
                    if (!isAcikBiletExist(kuponNo)) {
                        callAcikBiletSorgulaByKuponNoService(kuponNo);
                    } else {
                        DialogManager.showWarning(myActivity,
                                getString(R.string.title_warning),
                                getString(R.string.content_warning_kupon_var)
                        );
                    }
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Hides this fragment instead of removing it, so its view and loaded list stay in place; if no
     * "ODEME" fragment exists, nothing happens.
     */
    private void goBackToOdemeFragment() {
        Fragment parent = myActivity.getSupportFragmentManager().findFragmentByTag("ODEME");

        if (parent != null) {
            FragmentTransaction transaction = myActivity.getSupportFragmentManager().beginTransaction();

            transaction.hide(this);
            transaction.show(parent);

            transaction.commit();
        }
    }

    /**
     * Looks up a single coupon number; the progress view started here is stopped on every response
     * and error path.
     */
    private void callAcikBiletSorgulaByKuponNoService(final String kuponNo) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth stringRequestWithPublicAuth = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Acik_Bilet_Sorgula,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null response only stops the progress view, with no message and no
                        // list change.
                        if (response == null)
                        {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                        else {
                            try {
                                // Only the first entry of "acikBiletList" is used; an empty array
                                // throws and ends in the parse-error dialog.
                                AcikBilet acikBilet = Util.getAcikBiletFromJson((JSONObject)  response.getJSONArray("acikBiletList").get(0));

                                // Kept only if it expires after now and is not used; it is
                                // inserted at index 0 so the newly found coupon appears at the
                                // top.
                                if (acikBilet.getSonKullanmaTarihi().after(new Date())&&!acikBilet.isKullanildiMi()) {
                                    acikBiletList.add(0, acikBilet);
                                    setAcikBiletList();

                                    View view = myActivity.getCurrentFocus();
                                    if (view != null) {
                                        view.clearFocus();
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                    }
                                }
                                else {
                                    // A coupon that is found but expired or used gives an
                                    // informational dialog, not an error.
                                    DialogManager.showDialog(myActivity, getString(R.string.cevap), getString(R.string.no_tickets_to_show),
                                            0, null);
                                }
                            } catch (Exception e) {
                                DialogManager.showError(
                                        myActivity,
                                        getString(R.string.title_error),
                                        String.format(
                                                getString(R.string.content_response_parse_error),
                                                "AcikBiletSorgula",
                                                e.getMessage()
                                        )
                                );
                                e.printStackTrace();
                            } finally {
                                // Runs after success, a filtered-out record, or a parse failure,
                                // so the progress view never stays on after a response.
                                Util.stopProcessView(progressBar, myActivity.getWindow());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors only stop the progress view; this listener shows no message and
                // leaves the list unchanged.
                Util.stopProcessView(progressBar, myActivity.getWindow());
            }
        }, myActivity) {
            @Override
            public byte[] getBody() {
                byte[] requestBody = null;
                try
                {
                    JSONObject params = new JSONObject();
                    params.put("kanalKodu", "3");
                    params.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    params.put("dil", Util.getDil());
                    params.put("acikBiletKuponNo", kuponNo);
                    String requestBodyStr = params.toString();

                    if (requestBodyStr != null)
                        requestBody = requestBodyStr.getBytes(StandardCharsets.UTF_8);
                }
                catch (Exception e)
                {
                    Util.stopProcessView(progressBar, window);
                    return null;
                }

                return requestBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        // Tracked so that onDestroy can cancel it if the fragment goes away first.
        pendingRequests.add(stringRequestWithPublicAuth);
        // All three lookups share the "AcikBiletSorgula" tag.
        MainApp.getInstance().addToRequestQueue(stringRequestWithPublicAuth, "AcikBiletSorgula");
    }

    /**
     * Looks up many coupon numbers in one request; matching records are appended after any records
     * already listed, using the same expiry and used filter.
     */
    private void callAcikBiletSorgulaByKuponNoListService(final JSONArray kuponList) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        StringRequestWithPublicAuth stringRequest = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Acik_Bilet_SorgulaAll,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response == null)
                        {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                        else {
                            try {
                                JSONArray result = response.getJSONArray("acikBiletList");

                                for(int i=0;i<result.length();i++)
                                {
                                    AcikBilet acikBilet = Util.getAcikBiletFromJson((JSONObject) result.get(i));

                                    if (acikBilet.getSonKullanmaTarihi().after(new Date())&&!acikBilet.isKullanildiMi())
                                        acikBiletList.add(acikBilet);
                                }

                                // Called even when nothing was added, so an empty overall list
                                // switches on the empty state.
                                setAcikBiletList();
                            } catch (Exception e) {
                                DialogManager.showError(
                                        myActivity,
                                        getString(R.string.title_error),
                                        String.format(
                                                getString(R.string.content_response_parse_error),
                                                "AcikBiletSorgula",
                                                e.getMessage()
                                        )
                                );
                                e.printStackTrace();
                            } finally {
                                Util.stopProcessView(progressBar, myActivity.getWindow());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, myActivity.getWindow());
            }
        }, myActivity) {
            @Override
            public byte[] getBody()
            {
                byte[] requestBody = null;
                try
                {
                    JSONObject params = new JSONObject();
                    params.put("kanalKodu", "3");
                    params.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    params.put("dil", Util.getDil());
                    params.put("kuponList", kuponList);
                    String requestBodyString = params.toString();

                    if (requestBodyString != null)
                        requestBody = requestBodyString.getBytes(StandardCharsets.UTF_8);
                }
                catch (Exception e)
                {
                    Util.stopProcessView(progressBar, window);
                    return null;
                }

                return requestBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };


        pendingRequests.add(stringRequest);
        MainApp.getInstance().addToRequestQueue(stringRequest, "AcikBiletSorgula");
    }

    /**
     * Looks up the signed-in customer's records with the no-dialog request class, then tops them
     * up with saved coupons.
     */
    private void callAcikBiletSorgulaByMusteriIdService(final long musteriId) {
        final Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);

        // Hidden while loading, so an earlier empty state does not show during the request.
        kayitYokLL.setVisibility(View.GONE);

        StringRequestWithPublicAuthNoDialog stringRequest = new StringRequestWithPublicAuthNoDialog(Request.Method.POST, Constant.URL_Acik_Bilet_Sorgula,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (response == null)
                        {
                            Util.stopProcessView(progressBar, myActivity.getWindow());
                        }
                        else {
                            try {
                                // The response counts as success when "cevapKodu" is "000" or when
                                // the response contains "detay"; if "cevapBilgileri" is missing,
                                // the exception goes to the catch below.
                                if (response.getJSONObject("cevapBilgileri").getString("cevapKodu").equals("000") || response.has("detay")) {
                                    JSONArray result = response.getJSONArray("acikBiletList");

                                    for (int i = 0; i < result.length(); i++)
                                    {
                                        AcikBilet acikBilet = Util.getAcikBiletFromJson((JSONObject) result.get(i));
                                        // Same filter as the coupon lookups: not used and expiring
                                        // after now.
                                        if (!acikBilet.isKullanildiMi() && acikBilet.getSonKullanmaTarihi().after(new Date()))
                                            acikBiletList.add(acikBilet);
                                    }

                                    // query the saved coupon numbers that are not already in the list
                                    JSONArray acikBiletKuponNoList = new JSONArray();
                                    try
                                    {
                                        // Example: saved coupons A, B, C and a customer response
                                        // containing A give a follow-up query for B and C only.
                                        // Matching here is case-sensitive, unlike
                                        // isAcikBiletExist.
                                        JSONArray JArrKuponList = MainApp.getKuponListJArr(myActivity);
                                        for(int i = 0; i < JArrKuponList.length() ; i++)
                                        {
                                            String kuponNo = JArrKuponList.getString(i);
                                            boolean bExist = false;
                                            for (AcikBilet acikBilet : acikBiletList)
                                            {
                                                if (kuponNo.equals(acikBilet.getAcikBiletKuponNo()))
                                                {
                                                    bExist = true;
                                                    break;
                                                }
                                            }
                                            if (!bExist)
                                                acikBiletKuponNoList.put(kuponNo);
                                        }

                                        // The customer's records are shown at once in both
                                        // branches; the batch lookup then appends more when it
                                        // answers.
                                        if (acikBiletKuponNoList.length() > 0)
                                        {
                                            setAcikBiletList();
                                            callAcikBiletSorgulaByKuponNoListService(acikBiletKuponNoList);
                                        }
                                        else
                                        {
                                            setAcikBiletList();
                                        }
                                    }
                                    catch (JSONException e)
                                    {
                                        // Failing to read the saved coupons still shows whatever
                                        // the customer lookup returned.
                                        setAcikBiletList();
                                        DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                                    }

                                } else {
                                    // When the customer lookup is not a success, it falls back to
                                    // the saved coupons if there are any.
                                    JSONArray JArrKuponList = MainApp.getKuponListJArr(myActivity);
                                    if (JArrKuponList.length() > 0) {
                                        kayitYokLL.setVisibility(View.GONE);
                                        callAcikBiletSorgulaByKuponNoListService(JArrKuponList);
                                    } else {
                                        if (!response.has("detay")){
                                            kayitYokLL.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any parse failure shows the empty state together with the error,
                                // even if some records were already added.
                                kayitYokLL.setVisibility(View.VISIBLE);
                                DialogManager.showError(
                                        myActivity,
                                        getString(R.string.title_error),
                                        String.format(
                                                getString(R.string.content_response_parse_error),
                                                "AcikBiletSorgula",
                                                e.getMessage()
                                        )
                                );
                                e.printStackTrace();
                            } finally {
                                Util.stopProcessView(progressBar, myActivity.getWindow());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Util.stopProcessView(progressBar, myActivity.getWindow());
            }
        }, myActivity) {
            @Override
            public byte[] getBody()
            {
                byte[] requestBody = null;
                try
                {
                    JSONObject params = new JSONObject();
                    params.put("kanalKodu", "3");
                    params.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                    params.put("dil", Util.getDil());
                    // The customer id is sent as a number, unlike the string coupon number in the
                    // other requests.
                    params.put("musteriId", musteriId);
                    String requestBodyString = params.toString();

                    if (requestBodyString != null)
                        requestBody = requestBodyString.getBytes(StandardCharsets.UTF_8);
                }
                catch (Exception e)
                {
                    Util.stopProcessView(progressBar, window);
                    return null;
                }

                return requestBody;
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };


        pendingRequests.add(stringRequest);
        MainApp.getInstance().addToRequestQueue(stringRequest, "AcikBiletSorgula");
    }

    /**
     * Call after every change to acikBiletList: it updates the empty state, notifies the adapter,
     * and closes the keyboard so the refreshed list is not covered.
     */
    void setAcikBiletList() {
        if (acikBiletList.size() == 0) {
            kayitYokLL.setVisibility(View.VISIBLE);
        } else {
            kayitYokLL.setVisibility(View.GONE);
        }

        acikBiletAdapter.notifyDataSetChanged();

        View view = myActivity.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // A request still running is cancelled, and only then is its progress view stopped.
        boolean running = false;
        // hasHadResponseDelivered is false only for requests still in flight. Example: one
        // finished and one running request set running to true, so the progress view is stopped
        // once here. Finished requests already stopped it in their callbacks.
        for (Request<?> request : pendingRequests) {
            running |= !request.hasHadResponseDelivered();
            // Cancelling a finished request is harmless, so every tracked request is cancelled
            // without checking its state.
            request.cancel();
        }
        pendingRequests.clear();
        if (running)
            Util.stopProcessView(progressBar, myActivity.getWindow());

        if (myActivity instanceof BuyTicketActivity)
        {
            BuyTicketActivity activity = (BuyTicketActivity) myActivity;
            // Removes the instance registered in onCreateView, so the activity no longer calls
            // back into a destroyed fragment.
            activity.removeOnBackPressedListener(listener);
        }
    }

    /**
     * A linear scan that ignores case, used only by the coupon dialog to avoid querying a coupon
     * that is already listed.
     */
    private boolean isAcikBiletExist(String kuponNo) {
        for(AcikBilet acikBilet : acikBiletList) {
            if (acikBilet.getAcikBiletKuponNo().equalsIgnoreCase(kuponNo)) {
                return true;
            }
        }

        return false;
    }
}
