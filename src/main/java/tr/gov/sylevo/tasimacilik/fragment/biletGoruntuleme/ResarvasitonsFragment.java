/*
 * Shows the signed-in or anonymous user's tickets or reservations in an expandable list grouped by
 * PNR. The list comes either from JSON passed in the fragment arguments or from three POST
 * services. onCreateView reads the arguments, picks SATIS or REZERVASYON from isOdeme, and either
 * shows the given list or starts the initial query; the query panel builds a PNR-and-surname or
 * date-range request. Every response lands in the shared biletRezList field, then parseBiletRez
 * filters it and getGrouppedBiletMap builds the PNR groups and the outbound and return leg maps
 * that ExpandableTicketsListAdapter receives. PNRs saved in the local database but missing from a
 * response are fetched by a follow-up request and merged in or replace the list.
 */
package tr.gov.sylevo.tasimacilik.fragment.biletGoruntuleme;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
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
import tr.gov.sylevo.tasimacilik.adapter.ExpandableTicketsListAdapter;
import tr.gov.sylevo.tasimacilik.calendar.CalendarListener;
import tr.gov.sylevo.tasimacilik.calendar.CustomCalendarView;
import tr.gov.sylevo.tasimacilik.database.Parameters;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.model.BiletRez;
import tr.gov.sylevo.tasimacilik.model.BiletRezervasyon;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuth;
import tr.gov.sylevo.tasimacilik.request.StringRequestWithPublicAuthNoDialog;
import tr.gov.sylevo.tasimacilik.user.User;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.PreferencesManager;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * - Biletlerim/Rezervasyonların göründüğü sayfadır.
 * - Uyeliğe göre çalışıyor: Kullanıcı üyeyse müsteriNo bilgisini kullanıp biletleri buluyor.
 * - Kullanıcı üye değilse Db'de kayıtlı olan pnrNo'lar aracılığıyla sorgulanıyor.
 * - PnrNo ve soyad kriteri ile de Rezervasyon/Bilet sorgulaması yapılabilir.
 * - hide sorgulama ve sadece sonuçları gösterme durumu var.
 * - Belli bir tarih kriteri kullanarak da Rezervasyon/Bilet sorgulaması yapılabilir; bu sadece üyeliği olan kişi için çalışıyor.
 */

public class ResarvasitonsFragment extends Fragment {

	/**
	 * layoutWrapper is the collapsible query panel that expand and collapse toggle; layoutPnr and
	 * layoutDate are the two criteria forms, and the radio group shows one at a time.
	 */
	private LinearLayout layoutWrapper, layoutDate, layoutPnr;
	private ImageView ivCaretUpDown;
	private RadioGroup radioGroup;
	private EditText pnrno, soyad;
	private RadioButton radioButton_pnr, radioButton_date;
	private TextView baslangicTarih, bitisTarih, txtBaslik, tvSorgula, bitisTarihTxt;
	private CustomCalendarView calendarView;
	/**
	 * Starts true, so the query button builds the PNR and surname request until the radio listener
	 * switches to the date form.
	 */
	private boolean pnrIsChecked = true;
	/**
	 * startDateB tells the calendar listener which date field the next pick fills; isOdeme, read
	 * from the arguments, selects tickets (biletWSDVO) over reservations (rezervasyonWSDVO);
	 * hideSorgula hides the query header and panel.
	 */
	private boolean startDateB = true, isOdeme = false, hideSorgula = false;

	/**
	 * Shared result list: set from the arguments, by createMyTicketsRequest or by the list
	 * service, and then shrunk in place by parseBiletRez.
	 */
	private List<BiletRez> biletRezList;
	private InputMethodManager imm;
	private Calendar currentCalendar;
	private View parentView;
	private ExpandableListView biletlerimListView;
	private ProgressBar progressBar;
	private Activity myActivity;
	private ExpandableTicketsListAdapter expandableTicketsListAdapter;
	/**
	 * Both hold US-locale text in the pattern "MMM dd, yyyy 00:00:00 a", which is sent to the
	 * service unchanged; an empty string means no date is chosen yet.
	 */
	private String startDate, endDate;
	/**
	 * Its ordinal goes into every request body as "islemTipi", and it also selects which PNRs are
	 * read from the local database.
	 */
	private Constant.IslemTipi islemTipi = Constant.IslemTipi.REZERVASYON;
	private RelativeLayout layoutSorgulaBaslik;
	/**
	 * -1 means no group has been expanded yet, so the first expansion collapses nothing.
	 */
	private int lastExpandedPosition = -1;
	private Map<String, List<BiletRez>> grouppedBiletMap;
	//<pnrNo, <aktarmaSiraNo, rezervasyon>>
	private Map<String, Map<Integer, BiletRezervasyon>> gidisTripMap = new LinkedHashMap<>();
	/**
	 * Same shape as gidisTripMap, for return legs. Both maps are handed to the adapter and filled
	 * by getGrouppedBiletMap, which starts each call with new maps, so entries from earlier lists
	 * do not stay between queries.
	 */
	private Map<String, Map<Integer, BiletRezervasyon>> donusTripMap = new LinkedHashMap<>();
	/**
	 * Null means the user is not a member; the date query is then hidden, and the initial query
	 * uses the stored PNRs instead of the customer number.
	 */
	private User userSaved;
	/**
	 * Keeps the success dialog to a single showing for this fragment instance.
	 */
	private boolean isMessageShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * initiateLayoutProperties must run first, because it sets myActivity, userSaved and every
	 * view that the listeners and the branches below use. Any exception in the try block,
	 * including a missing argument bundle, ends in the parse-error dialog, and the inflated view
	 * is still returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_tickets, container, false);

		initiateLayoutProperties();
		setOnClickListeners();
		initializeCalendar();

		//Servisten gelen listeyi ya da rezervasyon/biletlerin pnrno listesini veriyoruz
		try {
			TextView label = parentView.findViewById(R.id.label);
			Bundle bundle = getArguments();
			isOdeme = bundle.getBoolean("isOdeme");
			// isOdeme true means purchased tickets (SATIS); false means reservations.
			islemTipi = isOdeme ? Constant.IslemTipi.SATIS : Constant.IslemTipi.REZERVASYON;
			hideSorgula = bundle.getBoolean("hideSorgula");

			// A passed-in list is shown as it is, with no service call and without the filtering
			// in parseBiletRez.
			if (bundle.containsKey("biletRezList")) {
				String biletRezListData = bundle.getString("biletRezList");

				biletRezList = new Gson().fromJson(biletRezListData, new TypeToken<ArrayList<BiletRez>>() {
				}.getType());
				// Java evaluates arguments left to right, so getGrouppedBiletMap replaces
				// gidisTripMap and donusTripMap before those fields are read, and the adapter
				// receives the freshly built maps.
				expandableTicketsListAdapter = new ExpandableTicketsListAdapter(myActivity, getGrouppedBiletMap(), isOdeme, gidisTripMap, donusTripMap, progressBar, false);
				biletlerimListView.setAdapter(expandableTicketsListAdapter);

				// The success dialog appears only for a non-empty list; its text depends on
				// isOdeme.
				if (biletRezList.size() > 0 && !isMessageShown) {
					if (isOdeme) {
						DialogManager.showSuccess(myActivity, getString(R.string.process_success), getString(R.string.bilet_basarili));
					} else {
						DialogManager.showSuccess(myActivity, getString(R.string.process_success), getString(R.string.rezervasyon_basarili));
					}
					isMessageShown = true;
				}
			} else {
				createInitialBiletSorgulaMethod();
			}
			// Only the reservation mode changes the top label; both modes set the panel title and
			// the button text.
			if (!isOdeme) {
				label.setText(getString(R.string.reservations));
				txtBaslik.setText(getString(R.string.rez_sor));
				tvSorgula.setText(getString(R.string.rez_sor));
			} else {
				txtBaslik.setText(getString(R.string.bilet_sor));
				tvSorgula.setText(getString(R.string.bilet_sor));
			}
			// With the header hidden too, the panel cannot be reopened, so only the results stay
			// usable.
			if (hideSorgula) {
				layoutSorgulaBaslik.setVisibility(View.GONE);
				layoutWrapper.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Uses the generic tickets subject because there is no request tag in this path.
			String errorVal = String.format(getString(R.string.content_response_parse_error), getString(R.string.tickets), e.getMessage());
			DialogManager.showError(myActivity, getString(R.string.title_error), errorVal);
			e.printStackTrace();
		}
		return parentView;
	}

	private void initiateLayoutProperties() {
		layoutSorgulaBaslik = parentView.findViewById(R.id.layout_sorgula_baslik);
		txtBaslik = parentView.findViewById(R.id.txt_baslik);
		layoutWrapper = parentView.findViewById(R.id.layout_wrapper);
		ivCaretUpDown = parentView.findViewById(R.id.iv_caret_up_down);
		radioGroup = parentView.findViewById(R.id.radio_group_sorgu);
		pnrno = parentView.findViewById(R.id.pnr_no);
		soyad = parentView.findViewById(R.id.soyad);
		radioButton_pnr = parentView.findViewById(R.id.radioButton_pnr);
		radioButton_date = parentView.findViewById(R.id.radioButton_date);
		layoutDate = parentView.findViewById(R.id.layout_date);
		layoutPnr = parentView.findViewById(R.id.layout_pnr);
		baslangicTarih = parentView.findViewById(R.id.start_date);
		bitisTarih = parentView.findViewById(R.id.end_date);
		bitisTarihTxt = parentView.findViewById(R.id.end_date_label);
		calendarView = parentView.findViewById(R.id.calendarView);
		tvSorgula = parentView.findViewById(R.id.tv_sorgula);

		myActivity = getActivity();
		userSaved = PreferencesManager.getUser(myActivity);
		// The date query needs the saved user's customer number, so it is hidden for non-members
		// and the date branch of the query button is reached only by members.
		if (userSaved == null) {
			radioButton_date.setVisibility(View.GONE);
			layoutDate.setVisibility(View.GONE);
		}

		biletlerimListView = parentView.findViewById(R.id.biletlerim_list_view);
		imm = (InputMethodManager) myActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		progressBar = parentView.findViewById(R.id.progressBarTicket);
		// Keeps the list as an accordion. Expanding group 5 while group 2 is open collapses group
		// 2, clears the adapter's selections, and sets lastExpandedPosition to 5. Re-expanding
		// group 5 after closing it clears nothing, because it equals the last position.
		biletlerimListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {

				if (lastExpandedPosition != -1
						&& groupPosition != lastExpandedPosition) {
					biletlerimListView.collapseGroup(lastExpandedPosition);
					expandableTicketsListAdapter.selectedBiletRezMap.clear();
				}
				lastExpandedPosition = groupPosition;
			}
		});

		biletlerimListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
	}

	/**
	 * The caret shows the panel state: it points up while the panel is open and down while it is
	 * closed.
	 */
	private void expand() {
		layoutWrapper.setVisibility(View.VISIBLE);
		ivCaretUpDown.setImageResource(R.drawable.icon_caret_up);

	}

	private void collapse() {

		layoutWrapper.setVisibility(View.GONE);
		ivCaretUpDown.setImageResource(R.drawable.icon_caret);

	}

	private void setOnClickListeners() {

		// Tapping the header toggles the panel; when closing, the focused field loses focus first
		// and the keyboard is dismissed so it does not stay over the results.
		layoutSorgulaBaslik.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (layoutWrapper.getVisibility() == View.GONE) {

					expand();

				} else {
					View view = myActivity.getCurrentFocus();
					if (view != null) {
						view.clearFocus();
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					collapse();
				}
			}
		});

		// Hides the keyboard, validates the chosen criteria, and sends one biletRezSorgula request
		// whose body differs only in the inner criteria object.
		tvSorgula.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View mView = myActivity.getCurrentFocus();
				if (mView != null) {
					mView.clearFocus();
					imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
				}

				JSONObject mainObj = new JSONObject();
				if (pnrIsChecked) {
					String pnr = pnrno.getText().toString();
					String soy = soyad.getText().toString();

					// Both fields are required; otherwise only a warning is shown and no request
					// is sent.
					if (Util.isEmptyString(pnr) || Util.isEmptyString(soy)) {
						DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_emtpy_pnr_soyad));
					} else {
						JSONObject subObj = new JSONObject();
						try {

							// Common envelope that every request in this class repeats: a fixed
							// channel code, the device details from Util, the language, and the
							// operation type.
							mainObj.put("kanalKodu", "3");
							mainObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
							mainObj.put("dil", Util.getDil());
							mainObj.put("islemTipi", islemTipi.ordinal());
							// PNR and surname are sent upper-cased, so input case does not matter.
							subObj.put("pnrNo", pnr.toUpperCase());
							subObj.put("soyad", soy.toUpperCase());
							mainObj.put("yolcuBiletRezSorgulamaKriterWSDVO", subObj);

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// isFromQuery true makes the response handler read the biletRezDetayList
						// array.
						createMyTicketsRequest("biletRezSorgula", Constant.URL_Bilet_Rez_Sorgula, mainObj, true);
					}

				} else {
					// Both dates are required, and the end may not be before the start; before is
					// strict, so a range of one day, such as Mar 05 to Mar 05, is accepted.
					if (Util.isEmptyString(startDate)) {
						DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_start_date));
					} else if (Util.isEmptyString(endDate)) {
						DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.warning_end_date));
					} else {

						// Parses with the same pattern and locale that onDateSelected used to
						// build the strings, so the text round-trips to a Date for the comparison.
						Date sDate = DateTimeController.getDateLocale(startDate, "MMM dd, yyyy 00:00:00 a", Locale.US);
						Date eDate = DateTimeController.getDateLocale(endDate, "MMM dd, yyyy 00:00:00 a", Locale.US);

						if (eDate.before(sDate)) {
							DialogManager.showWarning(getActivity(), getString(R.string.title_warning), getString(R.string.startdate_enddate_var));
						} else {

							JSONObject subObj = new JSONObject();
							try {

								mainObj.put("kanalKodu", "3");
								mainObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
								mainObj.put("dil", Util.getDil());
								mainObj.put("islemTipi", islemTipi.ordinal());
								// Only members can reach this branch, so userSaved is set here.
								subObj.put("musteriNo", userSaved.crmMusteriDVO.getMusteriNo());
								subObj.put("seyahatBaslangicTarihi", startDate);
								subObj.put("seyahatBitisTarihi", endDate);
								mainObj.put("yolcuBiletRezSorgulamaKriterWSDVO", subObj);

							} catch (JSONException e) {
								e.printStackTrace();
							}

							createMyTicketsRequest("biletRezSorgula", Constant.URL_Bilet_Rez_Sorgula, mainObj, true);
						}
					}
				}
			}
		});

		// Shows the form for the checked button and highlights its text. Switching to dates also
		// hides the keyboard, since dates are picked from the calendar and not typed.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				if (radioButton_pnr.isChecked()) {
					pnrIsChecked = true;
					layoutPnr.setVisibility(View.VISIBLE);
					layoutDate.setVisibility(View.GONE);
					radioButton_pnr.setTextColor(ContextCompat.getColor(getContext(), R.color.white_one));
					radioButton_date.setTextColor(ContextCompat.getColor(getContext(), R.color.battleship_grey));

				} else if (radioButton_date.isChecked()) {
					View view = myActivity.getCurrentFocus();
					if (view != null) {
						view.clearFocus();
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					layoutPnr.setVisibility(View.GONE);
					layoutDate.setVisibility(View.VISIBLE);
					pnrIsChecked = false;
					radioButton_pnr.setTextColor(ContextCompat.getColor(getContext(), R.color.battleship_grey));
					radioButton_date.setTextColor(ContextCompat.getColor(getContext(), R.color.white_one));
				}
			}
		});

		// Each pick fills the field chosen by startDateB, shows it in "dd MMMM yyyy" for the user,
		// and stores the US-locale request form. A start pick also reveals the end field and
		// resets the calendar to the current month.
		calendarView.setCalendarListener(new CalendarListener() {
			@Override
			public void onDateSelected(Date date) {

				if (startDateB) {
					baslangicTarih.setText(DateTimeController.getDateText(date, "dd MMMM yyyy"));
					bitisTarih.setVisibility(View.VISIBLE);
					bitisTarihTxt.setVisibility(View.VISIBLE);

					calendarView.refreshCalendar(currentCalendar);
					startDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", Locale.US);
				} else {
					bitisTarih.setText(DateTimeController.getDateText(date, "dd MMMM yyyy"));
					endDate = DateTimeController.getDateText(date, "MMM dd, yyyy 00:00:00 a", Locale.US);
				}
				// The calendar closes after every pick and reopens when either date field is
				// tapped.
				calendarView.setVisibility(View.GONE);
			}

			@Override
			public void onMonthChanged(Date date) {

			}
		});

		// Clearing the stored value as well as the text makes the query warn until a new start
		// date is picked.
		baslangicTarih.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				startDateB = true;
				baslangicTarih.setText("");
				startDate = "";
				calendarView.setVisibility(View.VISIBLE);
			}
		});

		// Same as the start field, but the next pick goes to the end date.
		bitisTarih.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startDateB = false;
				bitisTarih.setText("");
				endDate = "";
				calendarView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * currentCalendar is kept so that refreshCalendar can later return the view to this month;
	 * weeks start on Monday, and days outside the month are hidden.
	 */
	private void initializeCalendar() {
		currentCalendar = Calendar.getInstance(Locale.getDefault());
		calendarView.setFirstDayOfWeek(Calendar.MONDAY);
		calendarView.setShowOverflowDate(false);
		calendarView.refreshCalendar(currentCalendar);

	}

	//Sorgu kriteri ya da uye bilgisi ile bilet/rez getiriyoruz
	private void createMyTicketsRequest(final String tag_string_req, String url, final JSONObject mainObj, final boolean isFromQuery) {

		// isFromQuery picks the response array key: "biletRezDetayList" for the criteria query,
		// "biletRezList" for the member list. The progress view started here is stopped on a null
		// response, in the finally block unless a follow-up request has started (that request
		// stops it), and in the error listener.
		final Window window = myActivity.getWindow();
		// Progress starts before the request is queued; every response path below stops it or
		// hands it to the follow-up request.
		Util.startProcessView(progressBar, window);

		StringRequestWithPublicAuthNoDialog strReq = new StringRequestWithPublicAuthNoDialog(Request.Method.POST, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						// A null response only ends the progress view; the list and the panel stay
						// as they were.
						if (jsonObject == null) {
							Util.stopProcessView(progressBar, window);
						} else {

							// Set when callBiletRezSorgulaAllByBiletRezListService has queued its
							// request, which then stops the progress view itself.
							boolean followUpStarted = false;
							try {
								JSONObject cevapObj = jsonObject.getJSONObject("cevapBilgileri");
								String cevapKodu = cevapObj.getString("cevapKodu");

								// PNRs saved on this device for the current operation type, used
								// to find records the response left out.
								List<String> pnrNoList = MainApp.getPnrNoListFromDB(myActivity, islemTipi);

								/*
								 * Db'deki pnr listesi döndürülen listedekiler ile karşılaştırılıp, eğer gelmemiş olanlar varsa yeniden çekiliyor
								 */
								if (cevapKodu.equals("000") || jsonObject.has("detay")) {

									// On success the query panel closes before the results are
									// built.
									collapse();
									String key = isFromQuery ? "biletRezDetayList" : "biletRezList";
									String biletRezListData = jsonObject.getJSONArray(key).toString();
									biletRezList = new Gson().fromJson(biletRezListData, new TypeToken<ArrayList<BiletRez>>() {
									}.getType());

									// Collects the stored PNRs that match no returned record.
									// Example: stored A, B, C and a response with A and C gives
									// [B], which is fetched with uye=true so its records are
									// merged in.
									List<String> filteredList = new ArrayList<>();
									for (String pnrNo : pnrNoList) {
										boolean isEquals = false;
										for (BiletRez biletRez : biletRezList) {
											if (biletRez.biletRezOzeti.pnrNO.equals(pnrNo)) {
												isEquals = true;
												break;
											}
										}

										if (!isEquals) {
											filteredList.add(pnrNo);
										}
									}

									// With nothing missing, the response list is shown directly.
									if (filteredList.size() > 0) {
										callBiletRezSorgulaAllByBiletRezListService(true, filteredList);
										followUpStarted = true;
									} else {

										parseBiletRez(tag_string_req);
									}
								} else {

									// On a failure code with no "detay", the stored PNRs alone are
									// fetched with uye=false, which replaces the list; the warning
									// appears only when nothing is stored.
									if (pnrNoList.size() > 0) {
										callBiletRezSorgulaAllByBiletRezListService(false, pnrNoList);
										followUpStarted = true;
									} else {
										// Code "998" shows a fixed local message; any other code
										// shows the server's cevapMsj.
										if (cevapKodu.equals("998")) {
											DialogManager.showWarning(myActivity, getString(R.string.cevap), getString(R.string.cevap_998));
										} else {
											String cevapMsj = cevapObj.getString("cevapMsj");
											DialogManager.showWarning(myActivity, getString(R.string.cevap), cevapMsj);
										}
									}
								}

							} catch (Exception e) {
								// Parse or lookup failures show the exception message, and the
								// finally block still stops progress.
								DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
								e.printStackTrace();
							} finally {
								if (!followUpStarted) {
									Util.stopProcessView(progressBar, window);
								}
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Network or server errors only stop progress; no dialog is shown here.
				Util.stopProcessView(progressBar, window);
			}
		}, myActivity) {

			// Sends mainObj as UTF-8 JSON; if encoding throws, progress stops and an empty body is
			// sent.
			@Override
			public byte[] getBody() throws AuthFailureError {
				try {
					String requestBody = mainObj.toString();
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (Exception uee) {
					Util.stopProcessView(progressBar, window);
					uee.printStackTrace();
					return new byte[0];
				}
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}
		};

		// The tag passed in ("biletRezSorgula" or "biletRezList") labels the request in the app's
		// Volley queue.
		MainApp.getInstance().addToRequestQueue(strReq, tag_string_req);
	}

	//Gelen listenin görünür şekle getirilmesi
	private void parseBiletRez(String tag_string_req) {

		// The iterator's remove is used because removing through the list while looping over it
		// would throw ConcurrentModificationException.
		try {
			//İşlem tipine uymayan (bilet/rezervasyon bilgisi boş olan) kayıtları listeden çıkarıyoruz
			Iterator<BiletRez> iterator = biletRezList.iterator();
			while (iterator.hasNext()) {
				BiletRez biletRez = iterator.next();
				// In ticket mode, records without a ticket object are dropped; in reservation
				// mode, records without a reservation object are dropped.
				if (isOdeme) {
					if (biletRez.biletRezYerBilgileri.biletWSDVO == null) {
						iterator.remove();
					}
				} else {
					if (biletRez.biletRezYerBilgileri.rezervasyonWSDVO == null) {
						iterator.remove();
					}
				}
			}

			//Gelen rezervasyonları pnrNo'ya göre pnrNo ve altındaki tüm rezervasyonlar şeklinde map'liyoruz
			Map<String, List<BiletRez>> grouppedBiletMap = getGrouppedBiletMap();
			//Eğer Hiçbir bilet/rezervasyon kalmadıysa uyarı veriyoruz
			if (grouppedBiletMap.size() == 0) {

				// The warning appears only when filtering left nothing; the previous adapter, if
				// any, stays on screen.
				if (isOdeme) {
					DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.no_tickets_to_show));
				} else {
					DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.no_reservations_to_show));
				}

			} else {
				// true as the last argument differs from the false used for a list passed in the
				// arguments.
				expandableTicketsListAdapter = new ExpandableTicketsListAdapter(myActivity, grouppedBiletMap, isOdeme, gidisTripMap, donusTripMap, progressBar, true);
				biletlerimListView.setAdapter(expandableTicketsListAdapter);
			}

		} catch (Exception e) {
			// The request tag names the failing call in the parse-error message.
			String responseValue = String.format(getString(R.string.content_response_parse_error), tag_string_req, e.getMessage());
			DialogManager.showError(myActivity, getString(R.string.title_error), responseValue);
			e.printStackTrace();
		}
	}

	/**
	 * Biletlerde aynı pnrNo'lu birden fazla rezervasyon olabiliyor.
	 * Bunları pnrNO'ya göre grupluyoruz; ayrıca gidiş ve dönüş rezervasyonlarını
	 * pnrNO ve aktarma sıra no'ya göre ayrı map'liyoruz.
	 */
	private Map<String, List<BiletRez>> getGrouppedBiletMap() throws Exception {
		// LinkedHashMap keeps PNRs in the order they first appear in biletRezList, which becomes
		// the group order in the list.
		Map<String, List<BiletRez>> grouppedBiletMap = new LinkedHashMap<>();
		// New maps on each call, so legs from an earlier list never mix with the current one.
		gidisTripMap = new LinkedHashMap<>();
		donusTripMap = new LinkedHashMap<>();
		// Example for PNR X with three records: outbound leg 1, outbound leg 1 again, and return
		// leg 1. The group for X holds all three, gidisTripMap has X with {1: first record}, and
		// donusTripMap has X with {1: third record}.
		for (BiletRez biletRez : biletRezList) {
			String pnrNo = biletRez.biletRezOzeti.pnrNO;
			if (grouppedBiletMap.containsKey(pnrNo)) {
				grouppedBiletMap.get(pnrNo).add(biletRez);
			} else {
				List<BiletRez> list = new ArrayList<>();
				list.add(biletRez);
				grouppedBiletMap.put(pnrNo, list);
			}

			//Satın alma durumunda bilet bilgisi kullanılıyor
			if (isOdeme) {
				// The ticket object must be present; parseBiletRez removes records without it
				// before this runs on the service paths.
				int aktarmaSiraNo = biletRez.biletRezYerBilgileri.biletWSDVO.getAktarmaSiraNo();
				//Genel tanıma göre seyahatTur 0 ve 2 gidişi temsil ediyor. Diğer durumlar dönüşü temsil ediyor!!!
				if (biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 0 || biletRez.biletRezYerBilgileri.biletWSDVO.getSeyahatTur() == 2) {
					if (gidisTripMap.containsKey(pnrNo)) {
						Map<Integer, BiletRezervasyon> biletRezTripMap = gidisTripMap.get(pnrNo);
						//Aynı aktarma sıra no'su için sadece ilk kayıt tutuluyor
						if (!biletRezTripMap.containsKey(aktarmaSiraNo)) {
							biletRezTripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
						}
					} else {
						Map<Integer, BiletRezervasyon> biletRezTripMap = new LinkedHashMap<>();
						biletRezTripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
						gidisTripMap.put(pnrNo, biletRezTripMap);
					}

				} else {
					if (donusTripMap.containsKey(pnrNo)) {
						Map<Integer, BiletRezervasyon> biletRezTripMap = donusTripMap.get(pnrNo);
						//Aynı aktarma sıra no'su için sadece ilk kayıt tutuluyor
						if (!biletRezTripMap.containsKey(aktarmaSiraNo)) {
							biletRezTripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
						}
					} else {
						Map<Integer, BiletRezervasyon> biletRezTripMap = new LinkedHashMap<>();
						biletRezTripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.biletWSDVO);
						donusTripMap.put(pnrNo, biletRezTripMap);
					}
				}
				//Satın alma değilse rezervasyon bilgisi kullanılıyor
			} else {
				// Mirrors the ticket branch above, but reads the reservation object for the leg
				// order, the trip type and the stored value.
				int aktarmaSiraNo = biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getAktarmaSiraNo();
				//Genel tanıma göre seyahatTur 0 ve 2 gidişi temsil ediyor. Diğer durumlar dönüşü temsil ediyor!!!
				if (biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getSeyahatTur() == 0 || biletRez.biletRezYerBilgileri.rezervasyonWSDVO.getSeyahatTur() == 2) {
					if (gidisTripMap.containsKey(pnrNo)) {
						Map<Integer, BiletRezervasyon> biletRezTripMap = gidisTripMap.get(pnrNo);
						//Aynı aktarma sıra no'su için sadece ilk kayıt tutuluyor
						if (!biletRezTripMap.containsKey(aktarmaSiraNo)) {
							biletRezTripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
						}
					} else {
						Map<Integer, BiletRezervasyon> biletRezTripMap = new LinkedHashMap<>();
						biletRezTripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
						gidisTripMap.put(pnrNo, biletRezTripMap);
					}

				} else {

					if (donusTripMap.containsKey(pnrNo)) {
						Map<Integer, BiletRezervasyon> biletRezTripMap = donusTripMap.get(pnrNo);
						//Aynı aktarma sıra no'su için sadece ilk kayıt tutuluyor
						if (!biletRezTripMap.containsKey(aktarmaSiraNo)) {
							biletRezTripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
						}
					} else {
						Map<Integer, BiletRezervasyon> biletRezTripMap = new LinkedHashMap<>();
						biletRezTripMap.put(aktarmaSiraNo, biletRez.biletRezYerBilgileri.rezervasyonWSDVO);
						donusTripMap.put(pnrNo, biletRezTripMap);
					}
				}
			}
		}
		// Every PNR in the returned map has at least one record; PNRs that only have legs of one
		// direction are absent from the other trip map.
		return grouppedBiletMap;
	}

	//Üye değilse Db'deki pnrNo listesiyle, üyeyse musteriNo ile ilk sorguyu yapıyoruz
	private void createInitialBiletSorgulaMethod() throws JSONException {
		JSONObject mainObj = new JSONObject();
		// A non-member is queried by the stored PNRs alone; an empty store sends no request, so
		// nothing is shown and no warning appears.
		if (userSaved == null) {
			List<String> pnrNoList = MainApp.getPnrNoListFromDB(myActivity, islemTipi);
			callBiletRezSorgulaAllByBiletRezListService(false, pnrNoList);
		} else {

			// The member query needs a stored customer number; without one the saved user is
			// deleted and an error is shown, so the next visit follows the non-member path.
			String uyeNo = Parameters.getParameterByName(getContext(), "musteriNo");
			if (uyeNo == null || uyeNo.equals("")) {
				PreferencesManager.deleteUser(getContext());
				DialogManager.showError(myActivity, getString(R.string.title_error), getString(R.string.uyelik_hatasi));
			} else {
				try {
					mainObj.put("kanalKodu", "3");
					mainObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
					mainObj.put("dil", Util.getDil());
					// This call sends uyeNo at the top level, not a criteria object.
					mainObj.put("uyeNo", uyeNo);
					mainObj.put("islemTipi", islemTipi.ordinal());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// isFromQuery false makes the handler read the biletRezList array.
				createMyTicketsRequest("biletRezList", Constant.URL_Bilet_Rez, mainObj, false);
			}
		}

	}

	//PnrNo aracılığıyla liste sorgulamak üzere bir diğer public servis.
	private void callBiletRezSorgulaAllByBiletRezListService(final boolean uye, final List<String> pnrNoList) throws JSONException {
		//Herhangi bir gönderilecek liste yoksa servisi çekmiyoruz
		if (pnrNoList.size() <= 0) {
			// Returning before progress starts keeps the progress view balanced when there is
			// nothing to send.
			return;
		}
		final Window window = myActivity.getWindow();
		Util.startProcessView(progressBar, window);

		// Used both as the queue tag and as the subject of the parse-error message.
		final String tag_string_req = "BiletRezSorgulaAll";

		StringRequestWithPublicAuth strReq = new StringRequestWithPublicAuth(Request.Method.POST, Constant.URL_Bilet_Rez_SorgulaAll,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {

						if (jsonObject == null) {
							Util.stopProcessView(progressBar, myActivity.getWindow());
						} else {

							try {
								// uye is true only for missing PNRs found after a member or
								// criteria response; their records are appended to that list.
								// Otherwise the fetched list replaces biletRezList.
								if (uye && biletRezList != null) {
									List<BiletRez> newBiletRezList = new Gson().fromJson(jsonObject.getJSONArray("biletRezDetayList").toString(), new TypeToken<ArrayList<BiletRez>>() {
									}.getType());
									//biletlerim ve pnrno listeyi birleştiriyoruz
									biletRezList.addAll(newBiletRezList);
								} else {
									biletRezList = new Gson().fromJson(jsonObject.getJSONArray("biletRezDetayList").toString(), new TypeToken<ArrayList<BiletRez>>() {
									}.getType());
								}

								//Sorgu alanını kapatıyoruz
								collapse();

								//Remove unused pnrs from db
								Util.removeUnusedPnrs(myActivity, biletRezList, pnrNoList, islemTipi);
								// The merged or replaced list then goes through the same mode
								// filter and grouping as a direct response.
								parseBiletRez(tag_string_req);
							} catch (Exception e) {
								String responseValue = String.format(getString(R.string.content_response_parse_error), tag_string_req, e.getMessage());
								DialogManager.showError(myActivity, getString(R.string.title_error), responseValue);
								e.printStackTrace();
							} finally {
								// Stops the progress view in every outcome, including the one
								// started by createMyTicketsRequest before it handed off to this
								// request.
								Util.stopProcessView(progressBar, myActivity.getWindow());
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Errors only end the progress view, as in createMyTicketsRequest.
				Util.stopProcessView(progressBar, myActivity.getWindow());
			}
		}, myActivity) {

			// The body is built when Volley asks for it and lists every PNR in the "pnrList"
			// array; if building fails, progress stops and null is returned.
			@Override
			public byte[] getBody() {
				try {
					JSONObject mainObj = new JSONObject();
					mainObj.put("kanalKodu", "3");
					mainObj.put("mobilWsDetay", Util.getMobilWsDetayJObj());
					mainObj.put("dil", Util.getDil());
					mainObj.put("islemTipi", islemTipi.ordinal());
					JSONArray pnrArr = new JSONArray();
					for (String pnrNo : pnrNoList) {
						pnrArr.put(pnrNo);
					}
					mainObj.put("pnrList", pnrArr);
					String requestBody = mainObj.toString();
					return requestBody == null ? null : requestBody.getBytes("utf-8");
				} catch (Exception uee) {
					Util.stopProcessView(progressBar, window);
				}
				return null;
			}

			@Override
			public String getBodyContentType() {
				return "application/json; charset=utf-8";
			}
		};

		// Queued under the "BiletRezSorgulaAll" tag.
		MainApp.getInstance().addToRequestQueue(strReq, tag_string_req);
	}
}
