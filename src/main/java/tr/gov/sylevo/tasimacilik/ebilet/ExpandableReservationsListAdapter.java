/*
 * Builds an expandable list in which each group shows one reservation's PNR number and holds a
 * single child row showing the passenger's name, both read from the same BiletRez in the list
 * given to the constructor. getGroupView tracks which group is expanded in selectedGroupPosition.
 * The cancel flow reads that index to pick a reservation. It shows a confirmation dialog, builds a
 * JSON body from that reservation's rezNO, and posts it through the application's request queue.
 * The reply is then shown in a success or error dialog.
 */
package tr.gov.sylevo.tasimacilik.ebilet;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.SweetAlert.SweetAlertDialog;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.VagonTipleriBosYerUcret;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

public class ExpandableReservationsListAdapter extends BaseExpandableListAdapter {
    private Context _context;
    /**
     * Holds the index of the group last drawn expanded, or -1 when none is. getGroupView sets and
     * clears it, and the cancel confirmation reads it.
     */
    public int selectedGroupPosition = -1;
    private List<BiletRez> biletRezList;
    private Map<Integer, Map<Integer, Constant.FiyatTipi>> selectedFiyatTipiMap;
    private Map<Integer, Map<Integer, VagonTipleriBosYerUcret>> selectedVagonTipiMap;
    private BiletRez SelectedBiletRez;


    /**
     * Stores the list itself rather than a copy, so the group count and group data are read from
     * it on each call.
     */
    public ExpandableReservationsListAdapter(Context context, List<BiletRez> biletRezList) {
        this._context = context;
        this.biletRezList = biletRezList;
    }

    /**
     * Ignores both positions and returns a new BiletRez. getChildView takes its data from the
     * group's entry instead.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        BiletRez biletRez = new BiletRez();
        return biletRez;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.list_reservations_child_view, null);

        // The passenger data comes from the group's BiletRez, so childPosition plays no part.
        BiletRez.BiletRezYerBilgileri.RezervasyonWSDVO rezervasyonD = biletRezList.get(groupPosition).biletRezYerBilgileri.rezervasyonWSDVO;

        final TextView txtYolcu = convertView.findViewById(R.id.yolcu_adi);

        // Joins first and last name with one space. Through string concatenation, a null part
        // appears as the text null.
        txtYolcu.setText(rezervasyonD.getAd() + " " + rezervasyonD.getSoyad());

        return convertView;
    }

    /**
     * Of the three handlers attached here, only the third has a body. It asks for confirmation and
     * then cancels the selected reservation.
     */
    private void setOnClickListeners(Button btn_check_seats_seferdenSonra, Button btn_check_seats_seferdenOnce, Button btn_pdf_download_biletrez) {
        btn_check_seats_seferdenSonra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_check_seats_seferdenOnce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_pdf_download_biletrez.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is built only inside the listener passed here, so nothing is sent
                // unless that dialog button is pressed.
                DialogManager.showYesNo(_context, 3, _context.getString(R.string.title_warning), _context.getString(R.string.content_warning_iptal_rezervasyon),
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                JSONObject jsonReq = new JSONObject();
                                JSONArray biletRezOzetList = new JSONArray();
                                // A group must be expanded when the dialog button is pressed.
                                // Otherwise selectedGroupPosition is -1, which is not a valid
                                // index for get.
                                BiletRez biletRez = biletRezList.get(selectedGroupPosition);
                                try {
                                    jsonReq.put("kanalKodu", 3);
                                    jsonReq.put("mobilWsDetay", Util.getMobilWsDetayJObj());
                                    jsonReq.put("model", Build.MODEL);
                                    jsonReq.put("osVersiyon", Build.VERSION.RELEASE);
                                    jsonReq.put("islemTipi", 11);
                                    jsonReq.put("hataliIslemIadesi", false);
                                    JSONObject biletRezOzetJSON = new JSONObject();
                                    // Only the reservation number is sent, placed as the single
                                    // element at index 0 of biletRezOzetList.
                                    biletRezOzetJSON.put("rezNO", biletRez.biletRezOzeti.rezNO);
                                    biletRezOzetList.put(0, biletRezOzetJSON);
                                    jsonReq.put("biletRezOzetList", biletRezOzetList);
                                    jsonReq.put("kalanMiktarPuanaIade", false);
                                    jsonReq.put("dil", Util.getDil());

                                    // That method also dismisses the confirmation dialog before
                                    // queueing the request.
                                    createCancelRequestForReservation(jsonReq, sweetAlertDialog);
                                } catch (JSONException ex) {
                                    // A JSON error is shown to the user, and no request is sent.
                                    DialogManager.showError(_context, _context.getString(R.string.title_error), ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Dismisses the confirmation dialog first, then posts jsonReq to URL_BiletRezIade.
     * StringRequestWithPublicAuth hands the reply to the listener as a JSONObject.
     */
    private void createCancelRequestForReservation(final JSONObject jsonReq, SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.dismiss();
        StringRequestWithPublicAuth jsonObjectReq = new StringRequestWithPublicAuth(Request.Method.POST,
                Constant.URL_BiletRezIade, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A null reply is dropped without any dialog.
                if (response == null) {
                    return;
                }

                try {
                    // The success text is iadeBilgileri.reason. If either key is missing, the
                    // JSONException falls into the catch and its message is shown as an error.
                    JSONObject resultObj = response.getJSONObject("iadeBilgileri");
                    DialogManager.showSuccess(_context, "İşlem Başarılı", resultObj.getString("reason"));
                } catch (Exception e) {
                    DialogManager.showError(_context, _context.getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, _context) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    String jsonString = jsonReq == null ? null : jsonReq.toString();
                    return jsonString == null ? null : jsonString.getBytes("utf-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return new byte[0];
            }

            @Override
            public String getBodyContentType() {
                // Matches the UTF-8 JSON produced by getBody.
                return "application/json; charset=utf-8";
            }
        };

        MainApp.getInstance().addToRequestQueue(jsonObjectReq, "biletRezIade");
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every reservation group has exactly one child row: the passenger line.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the BiletRez itself, which getGroupView casts back.
        return biletRezList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return biletRezList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and shift when the list changes; hasStableIds accordingly
        // returns false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater infalInflater = (LayoutInflater) this._context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.list_group_reservations, null);

        // Bu grupta gösterilen verileri alıyoruz.
        String pnrNo = ((BiletRez) getGroup(groupPosition)).biletRezOzeti.pnrNO;
        TextView lblPnrNoListHeader = convertView.findViewById(R.id.lblPnrNumber);
        lblPnrNoListHeader.setText(pnrNo);

        // An expanded group gets a white background and becomes the selected group. If several are
        // expanded, the last one drawn wins: drawing groups 0 then 2, both expanded, leaves 2
        // selected.
        if (isExpanded) {
            RelativeLayout layoutListGroup = convertView.findViewById(R.id.layoutListGroup);
            layoutListGroup.setBackgroundColor(Color.WHITE);
            selectedGroupPosition = groupPosition;

        } else {
            // Collapsing clears the selection only if it belongs to this group. For example,
            // collapsing group 1 while group 3 is selected leaves 3.
            if (groupPosition == selectedGroupPosition)
                selectedGroupPosition = -1;
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child row can be selected.
        return true;
    }
}
