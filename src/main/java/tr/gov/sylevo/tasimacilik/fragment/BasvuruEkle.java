/*
 * Shows a form for filing a new application, or a read-only view of an existing one when the
 * fragment arguments carry a BasvuruColculator. onCreateView finds the views through initView,
 * fills them from that bundle if it is present, and attaches the click handlers. The pickers for
 * application type, train type and train name open through showDialog, which stores each chosen
 * SpinnerModel in a field that sentTalep reads later. Files picked with the system document picker
 * become Base64 FileModel entries in fileModelList, which the RecyclerView shows and sentTalep
 * sends. sentTalep posts one JSON body and, on a success code, stores the tracking number through
 * BasvuruDB and leaves the screen.
 */
package tr.gov.sylevo.tasimacilik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

import org.json.JSONArray;
import org.json.JSONObject;

import tr.gov.sylevo.tasimacilik.R;
import tr.gov.sylevo.tasimacilik.adapter.FileAdapter;
import tr.gov.sylevo.tasimacilik.adapter.SpinnerModelAdapter;
import tr.gov.sylevo.tasimacilik.database.BasvuruDB;
import tr.gov.sylevo.tasimacilik.ebilet.CustomMenuActivity;
import tr.gov.sylevo.tasimacilik.ebilet.MainApp;
import tr.gov.sylevo.tasimacilik.model.Basvuru;
import tr.gov.sylevo.tasimacilik.model.BasvuruColculator;
import tr.gov.sylevo.tasimacilik.model.FileModel;
import tr.gov.sylevo.tasimacilik.model.SpinnerModel;
import tr.gov.sylevo.tasimacilik.request.StringRequestTalep;
import tr.gov.sylevo.tasimacilik.utility.Constant;
import tr.gov.sylevo.tasimacilik.utility.DateTimeController;
import tr.gov.sylevo.tasimacilik.utility.DialogManager;
import tr.gov.sylevo.tasimacilik.utility.Log;
import tr.gov.sylevo.tasimacilik.utility.SoftKeyboardStateWatcher;
import tr.gov.sylevo.tasimacilik.utility.Util;

/**
 * Fragment whose host must be a CustomMenuActivity, since onCreateView casts its activity to that
 * type. The fields below live as long as the fragment instance, but initView reloads the lists and
 * clears the attachments each time a view is created.
 */
public class BasvuruEkle extends Fragment {
    /**
     * Request code checked in onActivityResult, so results from any other launch are ignored
     * there.
     */
    private static final int PICK_FILE_REQUEST_CODE = 1;
    /**
     * Request code checked in onRequestPermissionsResult; when the first grant result is
     * PERMISSION_GRANTED the picker is launched.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 2;
    RecyclerView horizontalRecyclerView;
    /**
     * Picked attachments in the order they were added. FileAdapter receives this list at
     * construction, and every add or remove here is followed by notifyDataSetChanged so the
     * RecyclerView redraws.
     */
    List<FileModel> fileModelList = new ArrayList<>();
    /**
     * Read from the fragment arguments in onCreateView and sent later in the SP block of the
     * request body.
     */
    private String sessionId = "";
    /**
     * Read with getInt, which gives 0 when the key is missing, and sent as originatorMemberId in
     * the request.
     */
    private int originatorMemberId = 0;
    private Button AddButon;
    private RecyclerView horizontalRecyclerView1;
    private FileAdapter fileAdapter;
    /**
     * Upper bound in bytes on a picked file: 5242880 is 5 × 1024 × 1024. A file of exactly this
     * size is accepted, because onActivityResult rejects only a larger one.
     */
    long maxFileZie = 5242880;
    private Activity myActivity;
    private ProgressBar progressBar;
    private CheckBox checkBoxKVKK;
    private TextView tvAgree;
    /**
     * Set only when the arguments carry an existing application; the form is then filled from it
     * and shown read-only.
     */
    private BasvuruColculator basvuruBundle;
    private EditText etBasvuruTuru, etAd, etSoyad, etTCNo, etCepTel, dogumTarihiEdt, etEmail,
            etTrenAdi, etTrenTuru, etPnrno, etBinisIstasyonu, etVarisIstasyonu, etIstasyonAdi, etTalep, txtDurumu;
    private TextView tvYukle;

    private SoftKeyboardStateWatcher softKeyboardStateWatcher;
    private SoftKeyboardStateWatcher.SoftKeyboardStateListener listener;


    private Spinner spinnerBasvuruTuru, spinnerTrenAdi, spinnerTrenTuru;

    /**
     * Set in onCreateView when accessibility and touch exploration are both on; initView then
     * leaves out the sample phone hint.
     */
    private boolean isVoiceOver = false;
    /**
     * Handle for the keyboard listener registered in initView, released in onDestroyView.
     */
    private Unregistrar keyboardUnregistrar;
    private LinearLayout layoutDurumu;
    private TextView tvPnrNoError;
    private SwitchCompat swHideInfo;

    /**
     * Full train list. The train-name picker shows spinnerTrenAdiModelsFilter instead, which
     * filterTrainData narrows after a train type is chosen. initView fills the two lists with
     * separate fetchTrainData calls.
     */
    List<SpinnerModel> spinnerTrenAdiModels = new ArrayList<>();
    List<SpinnerModel> spinnerTrenAdiModelsFilter = new ArrayList<>();
    List<SpinnerModel> spinnerTypeModels = new ArrayList<>();

    /**
     * basvuruTuruSelected starts as the first application type from setBasvuruTur. trenAdiSelected
     * and selectedTrainType stay null until their pickers are used, and sentTalep sends an empty
     * value for them in that case.
     */
    SpinnerModel basvuruTuruSelected;
    SpinnerModel trenAdiSelected;
    SpinnerModel trenTuruSelected;
    /**
     * Set together with trenTuruSelected to the same train type choice; this is the field
     * sentTalep reads.
     */
    SpinnerModel selectedTrainType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because the click handlers and request callbacks use it after this
        // method returns.
        myActivity = getActivity();

        View view = inflater.inflate(R.layout.fragment_new_request, container, false);

        ((CustomMenuActivity) myActivity).showTopLayout(getString(R.string.cozum_merkezi));

        // The accessibility check runs only on API 23 and above; on older versions isVoiceOver
        // stays false.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AccessibilityManager mgr = (AccessibilityManager) myActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (mgr.isEnabled() && mgr.isTouchExplorationEnabled()) {
                isVoiceOver = true;
            }
        }

        // initView must run before the arguments are applied, because setBasvuruColculator writes
        // into the views it finds.
        initView(view);

        // Retrieve the data from the arguments
        Bundle args = getArguments();
        // The caller is expected to put sessionId and originatorMemberId in the arguments;
        // getString gives null for a missing key.
        sessionId = args.getString("sessionId");
        originatorMemberId = args.getInt("originatorMemberId");

        // An existing application switches the form to view mode. Otherwise the progress bar and
        // the status row are hidden for a new entry.
        if (args != null && args.containsKey("basvuruColculator")) {
            basvuruBundle = (BasvuruColculator) getArguments().getSerializable("basvuruColculator");
            setBasvuruColculator(basvuruBundle);
        } else {
            progressBar.setVisibility(View.GONE);
            layoutDurumu.setVisibility(View.GONE);
        }

        // The checks run in order and only the first failing one is reported, so each tap shows at
        // most one dialog. The required fields are etBasvuruTuru, etAd, etSoyad, etTCNo, etCepTel
        // and dogumTarihiEdt, and a field counts as blank when its trimmed text is empty.
        AddButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String etCep = etCepTel.getText().toString();
                if (etBasvuruTuru.getText().toString().trim().equalsIgnoreCase("") || etAd.getText().toString().trim().equalsIgnoreCase("") || etSoyad.getText().toString().trim().equalsIgnoreCase("") || etTCNo.getText().toString().trim().equalsIgnoreCase("") || etCepTel.getText().toString().trim().equalsIgnoreCase("") || dogumTarihiEdt.getText().toString().trim().equalsIgnoreCase("")) {
                    DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.content_warning_all_required_fields));
                } else if (!Util.tcknKontrol(etTCNo.getText().toString())) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.warning_yanlis_tcno));
                } else if (!Util.isValidDogumTarihi(dogumTarihiEdt.getText().toString())) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.dogum_tarihi_format_uyari));
                } else if (!Util.isEmptyString(etCep) && !etCep.matches("^(05)[0-9]{9}$")) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.yanlis_cep));
                } else if (etTalep.getText().toString().length() < 25) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.talep_kisa));
                } else if (basvuruTuruSelected == null) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.basvuru_turu_secilmedi));
                } else if (!checkBoxKVKK.isChecked()) {
                    DialogManager.showWarning(myActivity, getString(R.string.title_warning), getString(R.string.kvkk_kabul_edilmedi));
                } else {
                    sentTalep();
                }
            }
        });

        // Parses the type list again on each tap. It uses the _EN constant when Util.getDil()
        // returns 1, the same test that makes sentTalep send language en.
        etBasvuruTuru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();
                Type listType = new TypeToken<List<SpinnerModel>>() {
                }.getType();

                List<SpinnerModel> spinnerModels = gson.fromJson(Util.getDil() == 1 ? Constant.basvuruTurJSON_EN : Constant.basvuruTurJSON, listType);

                showDialog(spinnerModels, getString(R.string.basvuru_turu));
            }
        });

        etTrenAdi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the filtered train list. That list holds every train until a train type
                // narrows it through filterTrainData.
                if (spinnerTrenAdiModels != null)
                    showDialog(spinnerTrenAdiModelsFilter, getString(R.string.tren_adi));
            }
        });

        // Choosing a train type in this picker also narrows the later train-name list.
        etTrenTuru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (spinnerTypeModels != null) {
                    showDialog(spinnerTypeModels, getString(R.string.tren_turu));
                }
            }
        });

        return view;
    }

    /**
     * Finds the views and sets up their behavior: the default application type, the attachment
     * row, the birthdate input limits, and the PNR length check that runs when the keyboard
     * closes.
     */
    private void initView(View view) {

        // Reloaded on each view creation, so a train-type filter from an earlier view does not
        // carry over.
        spinnerTrenAdiModels = Util.fetchTrainData(requireContext());


        spinnerTrenAdiModelsFilter = Util.fetchTrainData(requireContext());

        spinnerTypeModels = Util.fetchTrainTypes(requireContext());

        progressBar = view.findViewById(R.id.progressBar);
        layoutDurumu = view.findViewById(R.id.layout_durumu);
        txtDurumu = view.findViewById(R.id.txtDurumu);

        // setBasvuruTur writes into etBasvuruTuru, so the view must be found before that call.
        etBasvuruTuru = view.findViewById(R.id.etBasvuruTur);
        setBasvuruTur();

        etAd = view.findViewById(R.id.etName);

        etSoyad = view.findViewById(R.id.etSurname);

        etTCNo = view.findViewById(R.id.etTcNo);

        etCepTel = view.findViewById(R.id.etCepTel);
        // The sample format hint is left out when isVoiceOver was set in onCreateView.
        if (!isVoiceOver)
            etCepTel.setHint("05xxxxxxxxx");

        etEmail = view.findViewById(R.id.etEmail);

        etTrenAdi = view.findViewById(R.id.etTrenAdi);

        etTrenTuru = view.findViewById(R.id.etTrenTuru);
        etPnrno = view.findViewById(R.id.et_pnrno);

        tvPnrNoError = view.findViewById(R.id.tv_pnrno_error);
        etBinisIstasyonu = view.findViewById(R.id.et_binis_stasyonu);
        etVarisIstasyonu = view.findViewById(R.id.et_varis_stasyonu);
        etIstasyonAdi = view.findViewById(R.id.et_istasyon_adi);

        etTalep = view.findViewById(R.id.etTalep);
        checkBoxKVKK = view.findViewById(R.id.checkboxKVKK);
        tvAgree = view.findViewById(R.id.tv_agree);
        dogumTarihiEdt = view.findViewById(R.id.dogum_tarihi);

        // The consent text resource is rendered as HTML. Tapping it opens a dialog through
        // Util.showAydinlanmaMetniDialog with the activity window.
        tvAgree.setText(Html.fromHtml(getString(R.string.kvkk_text)));
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.showAydinlanmaMetniDialog(myActivity.getWindow(), myActivity);
            }
        });

        //File
        // Initialize RecyclerView
        horizontalRecyclerView1 = view.findViewById(R.id.horizontalRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(myActivity, LinearLayoutManager.HORIZONTAL, false);
        horizontalRecyclerView1.setLayoutManager(linearLayoutManager);
        // The list field outlives the view. Without clearing it, files picked in an earlier view
        // of this fragment would appear again.
        fileModelList.clear();

        // Initialize CustomAdapter with data
        fileAdapter = new FileAdapter(fileModelList);
        // List.remove(Object) finds the item through equals, which compares references unless
        // FileModel overrides it. The first match is removed and the whole row is redrawn.
        fileAdapter.setOnButtonClickListener(new FileAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(FileModel item) {
                // Remove the item from your list
                fileModelList.remove(item);
                // Notify the adapter that data has changed
                fileAdapter.notifyDataSetChanged();
            }
        });

        // Set adapter to RecyclerView
        horizontalRecyclerView1.setAdapter(fileAdapter);

        tvYukle = view.findViewById(R.id.tvYukle);
        // Opens the system document picker; the chosen file arrives in onActivityResult.
        tvYukle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFileFromPhone();
            }
        });


        AddButon = view.findViewById(R.id.buttonSave);

        // This test differs from the one in onCreateView. The date hint is shown only when
        // accessibility and touch exploration are both off, and it is cleared when either one is
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AccessibilityManager mgr = (AccessibilityManager) myActivity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (!(mgr.isEnabled() || mgr.isTouchExplorationEnabled())) {
                dogumTarihiEdt.setHint("gg.aa.yyyy");
            } else {
                dogumTarihiEdt.setHint("");
            }
        }

        // Typed text goes through Util.DateTextFormatWatcher. The length filter caps the text at
        // 10 characters, the length of a date such as 01.05.1990.
        dogumTarihiEdt.addTextChangedListener(new Util.DateTextFormatWatcher());
        dogumTarihiEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        // Set when the keyboard opens while etPnrno has focus, and consumed once when the keyboard
        // closes. The check therefore runs only after that field was edited. The AtomicBoolean
        // lets the lambda change a captured local.
        final AtomicBoolean shouldShowError = new AtomicBoolean(false);
        // The returned Unregistrar is released in onDestroyView, so the callback does not outlive
        // the views it touches.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(getActivity(), isOpen -> {
            if (isOpen) {
                if (etPnrno.isFocused()) {
                    shouldShowError.set(true);
                    // The error hides while the field is being edited and is decided again on
                    // close.
                    tvPnrNoError.setVisibility(View.GONE);
                }
            } else {
                if (shouldShowError.compareAndSet(true, false)) {
                    // Fewer than 9 characters marks the field activated and shows the error. For
                    // example, a 7-character code shows it and a 9-character code hides it. This
                    // only marks the field; the save button does not test the PNR length.
                    if (etPnrno.getText().toString().length() < 9) {
                        etPnrno.setActivated(true);
                        tvPnrNoError.setVisibility(View.VISIBLE);
                    } else {
                        etPnrno.setActivated(false);
                        tvPnrNoError.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * Parses the type list and preselects its first entry, so basvuruTuruSelected is set before
     * the user picks anything. The JSON must hold at least one entry, since get(0) reads the
     * first.
     */
    private void setBasvuruTur() {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<SpinnerModel>>() {
        }.getType();
        List<SpinnerModel> spinnerModelList = gson.fromJson(Util.getDil() == 1 ? Constant.basvuruTurJSON_EN : Constant.basvuruTurJSON, listType);

        basvuruTuruSelected = spinnerModelList.get(0);
        etBasvuruTuru.setText(basvuruTuruSelected.getValue());
    }


    /**
     * Every branch ends in launchFilePicker, whatever the storage permission state. Access to the
     * chosen document comes with the URI the picker returns.
     */
    private void addFileFromPhone() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check if we have permission to read external storage
            if (ContextCompat.checkSelfPermission(myActivity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted, the picker is launched anyway
                launchFilePicker();
            } else {
                // Permission is already granted
                launchFilePicker();
            }
        } else {
            launchFilePicker();
        }
    }

    private void launchFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); // You can specify file types here
        startActivityForResult(intent, PICK_FILE_REQUEST_CODE);
    }

    /**
     * The size is checked first, so a file over maxFileZie is never read into memory. A size of 0,
     * which getFileSizeFromUri returns when it cannot read the size, passes the check. A canceled
     * pick has a result code other than RESULT_OK and changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();

            long fileZize = getFileSizeFromUri(uri);
            if (fileZize > maxFileZie) {
                DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.dosya_boyutu_en_fazla_5_mb_olabilir));
            } else {
                // Null means the stream could not be read; an error is shown and the list is left
                // unchanged.
                String base64String = convertFileToBase64(uri);
                if (base64String == null) {
                    DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.error_occured));
                    return;
                }
                String fileName = getFileNameFromUri(uri);
                Log.i("fileeeeee", fileName);

                // The extension is the text after the last dot. For example, "scan.v2.pdf" gives
                // "pdf", and a name with no dot gives the whole name.
                String[] parts = fileName.split("\\.");
                String extension = parts[parts.length - 1];

                FileModel fileModel = new FileModel(fileName, base64String, extension, true);
                // Added at the end, so attachments are sent in the order they were picked.
                fileModelList.add(fileModel);
                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * For content URIs, queries the provider for the DISPLAY_NAME column of the first row. For
     * file URIs, uses the last path segment. Any other scheme, a missing row or a failed query
     * returns null.
     */
    private String getFileNameFromUri(Uri uri) {
        String result = null;
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            String[] projection = {MediaStore.Images.Media.DISPLAY_NAME};
            try (Cursor cursor = myActivity.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                }
            } catch (Exception e) {
                Log.e("BasvuruEkle", "Error getting file name from content URI", e);
            }
        } else if (uri.getScheme() != null && uri.getScheme().equals("file")) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    /**
     * Uses the same scheme split as getFileNameFromUri: the SIZE column for content URIs and
     * File.length for file URIs. Any other scheme, a missing row or an exception gives 0.
     */
    private long getFileSizeFromUri(Uri uri) {
        long fileSize = 0;
        if (uri.getScheme() != null && uri.getScheme().equals("content")) {
            String[] projection = {MediaStore.Images.Media.SIZE};
            try (Cursor cursor = myActivity.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    fileSize = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                }
            } catch (Exception e) {
                Log.e("BasvuruEkle", "Error getting file size from content URI", e);
            }
        } else if (uri.getScheme() != null && uri.getScheme().equals("file")) {
            try {
                File file = new File(uri.getPath());
                fileSize = file.length();
            } catch (Exception e) {
                Log.e("BasvuruEkle", "Error getting file size from file URI", e);
            }
        }
        return fileSize;
    }


    /**
     * Reads the whole stream into memory and encodes it with Base64.DEFAULT, which breaks the
     * output into lines. Only IOException is caught and turned into null; the stream is closed by
     * try-with-resources on every path.
     */
    private String convertFileToBase64(Uri uri) {
        try (InputStream inputStream = myActivity.getContentResolver().openInputStream(uri)) {
            byte[] bytes = readBytes(inputStream);
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. Only len bytes are written each
     * time, since a read may return fewer than the buffer holds.
     */
    private byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
            // Only the first grant result is checked, as for a request that names a single
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission is granted, proceed with file picker
                launchFilePicker();
            } else {
                // Permission denied, handle accordingly
                Toast.makeText(myActivity, "Storage permission is required to pick a file.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns the form into a read-only view of an existing application. It hides the save button,
     * disables the inputs listed here, shows the status text, and fills the fields from the
     * bundle.
     */
    private void setBasvuruColculator(BasvuruColculator basvuruBundle) {
        progressBar.setVisibility(View.GONE);
        AddButon.setVisibility(View.GONE);
        etAd.setEnabled(false);
        etBasvuruTuru.setEnabled(false);
        etSoyad.setEnabled(false);
        etTCNo.setEnabled(false);
        dogumTarihiEdt.setEnabled(false);
        etCepTel.setEnabled(false);
        etEmail.setEnabled(false);
        etTrenAdi.setEnabled(false);
        etBinisIstasyonu.setEnabled(false);
        etVarisIstasyonu.setEnabled(false);
        etIstasyonAdi.setEnabled(false);
        etTalep.setEnabled(false);

        layoutDurumu.setVisibility(View.VISIBLE);

        txtDurumu.setText(basvuruBundle.getTaskStatusDescription());

        // Splits the stored full name at spaces: the last token becomes the surname and the rest
        // the given name. For example, "Ali Veli Kaya" gives surname "Kaya" and given name "Ali
        // Veli " with its trailing space kept. Only the final occurrence of the last token is
        // removed.
        String[] isimSoyisim = basvuruBundle.getCollocutorTitle().split(" ");

        etSoyad.setText(isimSoyisim[isimSoyisim.length - 1]);
        etAd.setText(basvuruBundle.getCollocutorTitle().substring(0, basvuruBundle.getCollocutorTitle().lastIndexOf(isimSoyisim[isimSoyisim.length - 1])));
        etTCNo.setText(basvuruBundle.getCollocutorIdentityNumber());

        // Parses the stored birthdate and moves it forward by 18000000 ms, five hours, before
        // formatting it as dd.MM.yyyy. For example, 1990-05-01T00:00:00 is formatted from 05:00
        // and shows 01.05.1990.
        Date d = DateTimeController.getDate(basvuruBundle.getCollocutorBirthdate(), "yyyy-MM-dd'T'HH:mm:ss");
        d.setTime(d.getTime() + 18000000);
        String dtS = DateTimeController.getDateText(new Date(d.getTime()), "dd.MM.yyyy");

        dogumTarihiEdt.setText(dtS);

        etCepTel.setText(basvuruBundle.getCollocutorPhoneNumber());
        etEmail.setText(basvuruBundle.getCollocutorEmailAddress());
        etTalep.setText(basvuruBundle.getContent());

    }


    /**
     * Shows the progress view, then queues a POST whose body is built in getBody when Volley sends
     * it. Field values are therefore read at send time, not at the moment the button was tapped.
     */
    private void sentTalep() {
        Window window = myActivity.getWindow();
        Util.startProcessView(progressBar, window);
        String url = "https://cozumapi.tcddtasimacilik.gov.tr/http";
        // A response code of "0" counts as success. The integer in data is stored as the tracking
        // number together with the identity number, and the screen is left only if the local
        // insert returned a row id above 0.
        StringRequestTalep polRequest = new StringRequestTalep(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response only hides the progress view and shows no message.
                if (response == null) {
                    Util.stopProcessView(progressBar, window);
                    return;
                }
                try {
                    if (response.getString("code").equals("0")) {
                        Basvuru model = new Basvuru();
                        model.setIdentity(etTCNo.getText().toString());
                        model.setTracking(String.valueOf(response.getInt("data")));
                        model.setKonu("");
                        model.setAdres("");
                        // BasvuruDB.insertBasvuru gets the fragment context; a result of 0 or less
                        // is reported as a general error and the screen stays open.
                        long l = BasvuruDB.insertBasvuru(getContext(), model);
                        if (l > 0) {
                            getActivity().onBackPressed();
                        } else {
                            DialogManager.showError(myActivity, getResources().getString(R.string.title_error), getResources().getString(R.string.error_occured));

                        }
                        Util.stopProcessView(progressBar, window);
                    }
                } catch (Exception e) {
                    // Any JSON or parsing failure shows its message. The finally block below hides
                    // the progress view on every path, including codes other than "0", which show
                    // nothing.
                    DialogManager.showError(myActivity, getString(R.string.title_error), e.getMessage());
                    e.printStackTrace();
                } finally {
                    Util.stopProcessView(progressBar, window);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the progress view; no message is shown.
                Util.stopProcessView(progressBar, window);
            }
        }, myActivity) {
            // Volley calls this off the main thread, so on failure the view and dialog work is
            // posted back with runOnUiThread before null is returned.
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Used both as the action name in the body and in the error text if building the
                // body fails.
                final String methodName = "insertTaskForWebForm";
                try {
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("action", methodName);
                    JSONObject jsonSP = new JSONObject();
                    jsonSP.put("currentCompanyId", 602);
                    jsonSP.put("originatorMemberId", originatorMemberId);
                    jsonSP.put("proxyMemberId", 0);
                    jsonSP.put("sessionId", sessionId);
                    jsonSP.put("platform", "3rdParty");

                    // The SP block carries the session: sessionId and originatorMemberId from the
                    // arguments, and a language code of en when Util.getDil() returns 1, otherwise
                    // tr.
                    if (Util.getDil() == 1) {
                        jsonSP.put("language", "en");
                    } else {
                        jsonSP.put("language", "tr");
                    }

                    jsonRequest.put("SP", jsonSP);

                    // Starts from a template of null placeholders; the put calls below add new
                    // keys or overwrite existing ones.
                    JSONObject jsonParameters = new JSONObject("{\"streetId\": null,\"districtId\": null,\"streetId\": null,\"selectedTaskTypeId\": null,\"imageList\": null,\"latitude\": null,\"longitude\": null}");

                    String tc = etTCNo.getText().toString();
                    jsonParameters.put("identityNumber", tc);
                    // The birthdate typed as dd.MM.yyyy is parsed with Locale.US and resent as
                    // yyyy-MM-dd. For example, 01.05.1990 becomes 1990-05-01.
                    Date d1 = DateTimeController.getDateLocale(dogumTarihiEdt.getText().toString(), "dd.MM.yyyy", Locale.US);
                    String d1S = DateTimeController.getDateText(d1, "yyyy-MM-dd");
                    jsonParameters.put("birthdate", d1S);
                    // title is etAd and etSoyad joined by one space, the reverse of the split that
                    // setBasvuruColculator applies when it shows a record.
                    jsonParameters.put("title", etAd.getText().toString() + " " + etSoyad.getText().toString());
                    jsonParameters.put("cellPhoneNumber", etCepTel.getText().toString());
                    jsonParameters.put("emailAddress", etEmail.getText().toString());
                    jsonParameters.put("hideCollocutorInfo", false);
                    jsonParameters.put("cityId", 163);
                    jsonParameters.put("townId", 1915);
                    jsonParameters.put("exteriorDoorNumber", "");
                    jsonParameters.put("interiorDoorNumber", "");
                    jsonParameters.put("address", "");
                    jsonParameters.put("subject", "");
                    jsonParameters.put("content", etTalep.getText().toString());


                    jsonParameters.put("taskSourceChannelFormsId", 2);
                    // The chosen type id is a string in SpinnerModel and must parse as an int.
                    // Otherwise the catch below reports the error and getBody returns null.
                    jsonParameters.put("taskTypeGroupId", Integer.parseInt(basvuruTuruSelected.getId()));

                    // trenAdiSelected and selectedTrainType are only set from the train pickers;
                    // an application about no train sends them empty.
                    JSONArray jsonCustomDataArray = new JSONArray();

                    // Each custom field pairs a fieldId with a value. Picker fields send the
                    // chosen SpinnerModel id, and text fields send the typed text, which may be
                    // empty.
                    JSONObject customDataObject1 = new JSONObject();
                    customDataObject1.put("customDataFieldTypeId", 6);
                    customDataObject1.put("fieldId", 4);
                    customDataObject1.put("value", trenAdiSelected == null ? "" : trenAdiSelected.getId());

                    JSONObject customDataObject2 = new JSONObject();
                    customDataObject2.put("customDataFieldTypeId", 1);
                    customDataObject2.put("fieldId", 101);
                    customDataObject2.put("value", etPnrno.getText().toString());

                    JSONObject customDataObject3 = new JSONObject();
                    customDataObject3.put("customDataFieldTypeId", 1);
                    customDataObject3.put("fieldId", 159);
                    customDataObject3.put("value", etBinisIstasyonu.getText().toString());

                    JSONObject customDataObject4 = new JSONObject();
                    customDataObject4.put("customDataFieldTypeId", 1);
                    customDataObject4.put("fieldId", 160);
                    customDataObject4.put("value", etVarisIstasyonu.getText().toString());

                    JSONObject customDataObject5 = new JSONObject();
                    customDataObject5.put("customDataFieldTypeId", 1);
                    customDataObject5.put("fieldId", 161);
                    customDataObject5.put("value", etIstasyonAdi.getText().toString());

                    JSONObject customDataObject6 = new JSONObject();
                    customDataObject6.put("customDataFieldTypeId", 6);
                    customDataObject6.put("fieldId", 163);
                    customDataObject6.put("value", selectedTrainType == null ? "" : selectedTrainType.getId());

                    // Appended in a fixed order, one object per field, whether or not the user
                    // filled it.
                    jsonCustomDataArray.put(customDataObject1);
                    jsonCustomDataArray.put(customDataObject2);
                    jsonCustomDataArray.put(customDataObject3);
                    jsonCustomDataArray.put(customDataObject4);
                    jsonCustomDataArray.put(customDataObject5);
                    jsonCustomDataArray.put(customDataObject6);

                    jsonParameters.put("customData", jsonCustomDataArray);


                    // fileList is always sent, as an empty array when nothing is attached. Each
                    // entry carries the Base64 text made by convertFileToBase64.
                    JSONArray jsonArray = new JSONArray();
                    if (fileModelList.size() > 0) {

                        for (FileModel fileModel : fileModelList) {
                            JSONObject fileObject = new JSONObject();
                            fileObject.put("fileName", fileModel.getFileName());
                            fileObject.put("fileContent", fileModel.getFileContent());
                            fileObject.put("description", fileModel.getDescription());
                            fileObject.put("isNew", fileModel.isNew());
                            jsonArray.put(fileObject);

                        }
                    }

                    jsonParameters.put("fileList", jsonArray);

                    jsonParameters.put("kvkkId", 1);
                    jsonParameters.put("isKvkk", true);

                    jsonRequest.put("params", jsonParameters);

                    // The JSON text is sent as UTF-8 bytes, matching the charset declared in
                    // getBodyContentType.
                    String requestBody = jsonRequest.toString();
                    return requestBody == null ? null : requestBody.getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    myActivity.runOnUiThread(() -> {
                        Util.stopProcessView(progressBar, window);
                        DialogManager.showError(myActivity, getString(R.string.title_error), String.format(getString(R.string.content_request_error), methodName, e.getMessage()));
                    });
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

        };

        // Queued through the application-wide MainApp instance, with the method name as its tag.
        MainApp.getInstance().addToRequestQueue(polRequest, "insertTaskForWebForm");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Releases the keyboard listener together with the view, since its callback reads etPnrno and
     * tvPnrNoError. Clearing the field makes a second call do nothing.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardUnregistrar != null) {
            keyboardUnregistrar.unregister();
            keyboardUnregistrar = null;
        }
    }


    /**
     * Builds a bottom sheet that lists spinnerModels. spinnerType is both the title and the key
     * that decides which field a tap fills, so it must equal the basvuru_turu, tren_adi or
     * tren_turu string for a choice to be stored.
     */
    private void showDialog(List<SpinnerModel> spinnerModels, String spinnerType) {

        View bottomSheetView = LayoutInflater.from(myActivity).inflate(R.layout.dialog_spinner, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(myActivity, R.style.MyTransparentBottomSheetDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView spinnerList = bottomSheetView.findViewById(R.id.spinner_list);
        if (spinnerType.equals(getString(R.string.tren_adi))) {
            // Only the train-name list gets 540 px of bottom padding.
            spinnerList.setPadding(0, 0, 0, 540);
        }


        ImageView closeButton = bottomSheetView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the dialog
                dialog.dismiss();
            }
        });

        TextView textView = bottomSheetView.findViewById(R.id.titleTV);
        textView.setText(spinnerType);

        LinearLayout searchLayout = bottomSheetView.findViewById(R.id.searchLayout);
        EditText searchET = bottomSheetView.findViewById(R.id.etSearch);

        // Search is hidden only for the application-type list; the train lists can be searched.
        if (spinnerType.equals(getString(R.string.basvuru_turu))) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }

        // Set TextWatcher to handle text changes in the EditText
        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No implementation needed
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No implementation needed
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filter the list based on the text entered in the search EditText
                List<SpinnerModel> filteredList = new ArrayList<>();
                // Matches by case-insensitive substring under Locale.ROOT. For example, the search
                // "ab" keeps "Xaby" and "ABC" but drops "Xyz". Each keystroke builds a new adapter
                // over the matches, so that adapter needs its own copy of the click listener.
                for (SpinnerModel item : spinnerModels) {
                    if (item.getValue().toLowerCase(Locale.ROOT).contains(s.toString().toLowerCase(Locale.ROOT))) {
                        filteredList.add(item);
                    }
                }

                // Create a new adapter with the filtered list
                SpinnerModelAdapter adapter = new SpinnerModelAdapter(myActivity, filteredList);
                adapter.setOnItemCliskListener(new SpinnerModelAdapter.OnItemCliskListener() {
                    @Override
                    public void secinizClickListener(SpinnerModel spinnerModel) {
                        if (spinnerType.equals(getString(R.string.basvuru_turu))) {
                            basvuruTuruSelected = spinnerModel;
                            etBasvuruTuru.setText(spinnerModel.getValue());
                            dialog.dismiss();
                        } else if (spinnerType.equals(getString(R.string.tren_adi))) {
                            trenAdiSelected = spinnerModel;
                            etTrenAdi.setText(spinnerModel.getValue());
                            dialog.dismiss();
                        }

                        // Train type is handled by a separate if, not by the chain above. Choosing
                        // a train type also narrows the train names through filterTrainData.
                        if (spinnerType.equals(getString(R.string.tren_turu))) {
                            trenTuruSelected = spinnerModel;
                            etTrenTuru.setText(spinnerModel.getValue());
                            dialog.dismiss();
                            selectedTrainType = spinnerModel;
                            filterTrainData(spinnerModel);
                        }
                    }
                });
                // Set the adapter to the ListView
                spinnerList.setAdapter(adapter);
            }
        });

        // The first adapter shows the full list until the user types in the search field.
        SpinnerModelAdapter adapter = new SpinnerModelAdapter(myActivity, spinnerModels);
        adapter.setOnItemCliskListener(new SpinnerModelAdapter.OnItemCliskListener() {
            @Override
            public void secinizClickListener(SpinnerModel spinnerModel) {
                if (spinnerType.equals(getString(R.string.basvuru_turu))) {
                    basvuruTuruSelected = spinnerModel;
                    etBasvuruTuru.setText(spinnerModel.getValue());
                    dialog.dismiss();
                } else if (spinnerType.equals(getString(R.string.tren_adi))) {
                    trenAdiSelected = spinnerModel;
                    etTrenAdi.setText(spinnerModel.getValue());
                    dialog.dismiss();
                }

                // Sets both train-type fields, closes the sheet, and then narrows the train-name
                // list for the next time it opens.
                if (spinnerType.equals(getString(R.string.tren_turu))) {
                    trenTuruSelected = spinnerModel;
                    etTrenTuru.setText(spinnerModel.getValue());

                    selectedTrainType = spinnerModel;
                    dialog.dismiss();

                    filterTrainData(spinnerModel);
                }
            }
        });
        spinnerList.setAdapter(adapter);

        // The content must be set before looking up design_bottom_sheet, because that container is
        // found inside the dialog after setContentView.
        dialog.setContentView(bottomSheetView);

        View bottomSheetLayout = dialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheetLayout != null) {
            // Turning off dragging stops the sheet from being dragged shut; it closes through the
            // close button or a selection.
            BottomSheetBehavior bottomSheetBehaviour = BottomSheetBehavior.from(bottomSheetLayout);
            bottomSheetBehaviour.setDraggable(false);

        }

        dialog.show();

    }


    /**
     * Rebuilds spinnerTrenAdiModelsFilter in place with the trains whose type equals the chosen
     * type, ignoring case. For example, a chosen type of "ab" keeps trains of type "AB" and drops
     * those of type "CD".
     */
    private void filterTrainData(SpinnerModel spinnerModel) {
        spinnerTrenAdiModelsFilter.clear();
        if (spinnerModel != null) {
            for (int j = 0; j < spinnerTrenAdiModels.size(); j++) {
                if (spinnerModel.getType().toUpperCase().equals(spinnerTrenAdiModels.get(j).getType().toUpperCase())) {
                    spinnerTrenAdiModelsFilter.add(spinnerTrenAdiModels.get(j));
                }
            }
        } else {
            // With a null argument the filter field is pointed at the full list, so both fields
            // then refer to one list object.
            spinnerTrenAdiModelsFilter = spinnerTrenAdiModels;
        }
    }

}
