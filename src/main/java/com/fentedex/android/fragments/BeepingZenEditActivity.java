/*
 * Lets the user edit one device read from StaticDevice.device: rename it, attach a cropped photo,
 * delete it, and add or remove a single e-mail share. onCreate binds the views and, for owned
 * devices, starts UserCheckShared, whose reply fills the share e-mail field and decides which
 * share controls show. A photo goes from a permission check to the camera or a document picker,
 * then through onActivityResult to beginCrop and handleCrop, which stores imageUri and reveals the
 * save menu item. Saving runs DeviceUpdatePhotoTask and then DeviceInfoUpdateTask, recording
 * completion in tasksMap and the outcome in isAllOk until checkLast closes the screen or shows an
 * error. Deleting an owned device that has a share first removes the share through UserDeleteShare
 * with flagDelete set, and only then deletes the device.
 */
package com.fentedex.android.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.android.MainActivity;
import com.fentedex.android.R;
import com.fentedex.android.async.DeviceInfoUpdateTask;
import com.fentedex.android.async.DeviceUpdatePhotoTask;
import com.fentedex.android.interfaces.CompletionUpdate;
import com.fentedex.android.managers.DevicesManager;
import com.fentedex.android.model.Device;
import com.fentedex.android.model.StaticDevice;
import com.fentedex.android.network.BeepingService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.ResponseBody;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.PrefManager;
import utils.TokenHelper;
import utils.Utils;

/**
 * Expects StaticDevice.device to be set before launch; onCreate reads it once, and the handlers
 * after onCreate dereference device without checking it for null.
 */
public class BeepingZenEditActivity extends AppCompatActivity {

    private Device device;

    private ImageView ivImage;
    /**
     * PICK_FROM_GALLERY tags the document picker's result. The camera capture is tagged with
     * Crop.REQUEST_PICK instead, so both photo sources come back through onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 211, PICK_FROM_GALLERY = 1;
    /**
     * Permission request codes: REQUEST_PICK is used by checkSdPermission and REQUEST_CAMERA by
     * checkCameraPermission. onRequestPermissionsResult retries the matching action.
     */
    private static final int REQUEST_PICK = 213,  REQUEST_CAMERA = 214;
    /**
     * Holds the MediaStore entry the camera writes into, or the picked document, and after a
     * successful crop the cropped file. DeviceUpdatePhotoTask receives it on save; it stays null
     * if no photo was chosen.
     */
    private Uri imageUri;

    /**
     * Deletion and unsharing progress, kept apart from the save dialog in progress. It is shown by
     * deleteBeeping and openDeleteSharingDialog and dismissed by the callbacks that finish those
     * flows.
     */
    private ProgressDialog progressDialog;
    /**
     * sharedDevice holds the e-mail returned by is_shared. While it is null, whatDialogOpen
     * deletes the device directly instead of removing a share first.
     */
    private String requestURL, sharedDevice;
    /**
     * Assigned each time openShareDialog inflates its layout; UserShareDevice reads its text on a
     * background thread.
     */
    private EditText etShareDevice;
    private Button btnShareDevice, btnDeleteShareDevice;
    private AutoCompleteTextView editShareMail, edit_text_zen;
    private TextWatcher watch;
    private TextView tvTitleSharingEmail;
    /**
     * Set after a camera denial or a failed camera launch, so that the next checkCameraPermission
     * asks for storage access once and then clears it.
     */
    private boolean storagePermissionNeeded = false;
    private ProgressDialog progress;
    /**
     * Key 0 is the photo task and key 1 is the info task; checkLast acts only when every value is
     * true. The map is concurrent because task callbacks write to it.
     */
    private Map<Integer, Boolean> tasksMap = new ConcurrentHashMap<>();
    /**
     * A running AND of the results passed to setOk. saveBeeping resets it to true at the start of
     * each save.
     */
    private boolean isAllOk = true;
    /**
     * Null until onCreateOptionsMenu runs, which is why the text watcher checks it before use.
     */
    private MenuItem edit;

    /**
     * Callback for the server delete. A successful HTTP status leads to the confirmation dialog;
     * any other status or a network failure gives a toast and reloads the device list.
     */
    private Callback<ResponseBody> deleteItemCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (response.isSuccessful()) {
                // The reply can arrive after the activity has started finishing; dialogs are not
                // touched then.
                if (!isFinishing()) {
                    BeepingZenEditActivity.this.progressDialog.dismiss();
                    showDeleteDialog();
                }
            } else {
                // A non-2xx status is sent through the failure path with a null throwable, so both
                // errors share one handling; onFailure never reads t.
                onFailure(call, null);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (!isFinishing()) {
                BeepingZenEditActivity.this.progressDialog.dismiss();
                Toast.makeText(BeepingZenEditActivity.this, R.string.error_delete_device, Toast.LENGTH_SHORT).show();
                // The device was taken out of the list before the call: the list is read again.
                DevicesManager.getInstance(BeepingZenEditActivity.this).loadDevices(BeepingZenEditActivity.this);
            }
        }
    };

    /**
     * Not cancelable, so OK is the only way out. It returns RESULT_OK to the caller with a
     * "deleted" extra and finishes.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BeepingZenEditActivity.this);
        alertDialog.setMessage("Votre Beepings a bien été supprimé");
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The launching intent is reused as the result, so it carries its original extras
                // plus deleted=true.
                Intent intent = getIntent().putExtra("deleted", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beeping_zen_edit);
        Button deleteBtn = (Button) findViewById(R.id.delete_item_button);

        device = StaticDevice.device;

        if (device != null) {
            requestURL = "https://ws.example/api/devices/" + device.getId() + "/pictures" + "?access_token=" + PrefManager.getInstance(BeepingZenEditActivity.this).getToken();
        } else {
            // Without a device, the user is sent to NoQrCodeActivity and onCreate returns before
            // any view is bound or any listener is set.
            Toast.makeText(this, "Ce code QR est déjà en service, essayez un d'autre code QR", Toast.LENGTH_LONG).show();
            Intent qr_try = new Intent(this, NoQrCodeActivity.class);
            startActivity(qr_try);
            return;
        }

        // The font is applied only to the name field.
        Typeface font = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.nav_drawer_vert));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setBackgroundColor(getResources().getColor(R.color.black_transparent));

        // setStatusBarColor exists only from API 21 onward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        edit_text_zen = (AutoCompleteTextView) findViewById(R.id.edit_text_zen);
        // The name is filled in before the watcher is attached, so this initial text does not
        // reveal the save item.
        edit_text_zen.setText(device.getName());
        edit_text_zen.setTypeface(font);

        ImageButton camera = (ImageButton) findViewById(R.id.camera_btn_zen);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        ivImage = (ImageView) findViewById(R.id.imageView_back_zen);

        // An image is shown only when picture_id is not -1 and a local image record exists. The
        // record's URI is preferred; if it is empty, the server thumbnail for picture_id is
        // loaded. With no local record, nothing is shown.
        if (device.getPicture_id() != -1 && PrefManager.getInstance(this).getDeviceImage(device.getId()) !=null) {
            String image = PrefManager.getInstance(this).getDeviceImage(device.getId()).getUri();
                    if (!TextUtils.isEmpty(image)) {
                        ImageLoader.getInstance().displayImage(image, ivImage);
                    } else {
                        ImageLoader.getInstance().displayImage("https://ws.example/api/" + "pictures"
                                + "/" + device.getPicture_id() + "?type=thumbnail&access_token=" + PrefManager.getInstance(this).getToken(), ivImage);
                    }
                }

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whatDialogOpen();
            }
        });

        // Save progress is indeterminate and not cancelable; hideProgress closes it once checkLast
        // sees both tasks done.
        progress = new ProgressDialog(this);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.setMessage("Chargement, veuillez patienter..");

        btnShareDevice = (Button) findViewById(R.id.btn_share_device);
        // All share controls start hidden. Only updateShareViews and checkIfRemoveBeeping make
        // them visible, and both paths are reached only for owned devices.
        btnShareDevice.setVisibility(View.INVISIBLE);
        btnDeleteShareDevice = (Button) findViewById(R.id.btn_delete_share);

        btnDeleteShareDevice.setVisibility(View.INVISIBLE);
        btnDeleteShareDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show dialog
                openDeleteSharingDialog();
            }
        });

        editShareMail = (AutoCompleteTextView) findViewById(R.id.edit_mail_zen);
        editShareMail.setVisibility(View.INVISIBLE);

         btnShareDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openShareDialog();

            }
        });

        tvTitleSharingEmail = (TextView) findViewById(R.id.tv_title_share_email);
        tvTitleSharingEmail.setVisibility(View.INVISIBLE);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Suppression, veuillez patienter ...");

        // Pan mode keeps the focused field visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // createTextWatcher must run before the next line, because it is what assigns watch.
        createTextWatcher();

        edit_text_zen.addTextChangedListener(watch);

        // Runs last so that the views UserCheckShared updates are already bound when its result
        // arrives.
        checkSharing();
    }

    /**
     * For an owned device, asks to confirm deletion of the device. For a shared device, offers to
     * remove the user's own access instead.
     */
    private void whatDialogOpen() {
        if (device.own_device) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(BeepingZenEditActivity.this);
            alertDialog.setMessage(R.string.delete_device_pop_up);
            alertDialog.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // If no share is known, the device is deleted at once. Otherwise the share is
                    // removed first, and flagDelete makes UserDeleteShare's completion continue
                    // into deleteBeeping.
                    if (sharedDevice == null) {
                        deleteBeeping(device.getId());
                    } else {
                        flagDelete = true;
                        new UserDeleteShare().execute();
                    }
                }
            });
            alertDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setCancelable(false);
            AlertDialog dialog = alertDialog.create();
            // Converts 100 dp to pixels with rounding: at density 2.0 this gives 200 + 0.5 =
            // 200.5, truncated to 200 px; at 1.5 it gives 150.
            float scale = getResources().getDisplayMetrics().density;
            dialog.show();

            // getButton returns the buttons only after show(), so the padding is set after the
            // dialog is displayed.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setPadding(
                    0,
                    0,
                    (int) (100 * scale + 0.5f),
                    0
            );
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            negativeButton.setPadding(
                    0,
                    0,
                    (int) (100 * scale + 0.5f),
                    0
            );
        } else {
            openDeleteSharingDialog();
        }
    }

    /**
     * Only onTextChanged acts. Any non-empty text reveals the save item, and clearing the field
     * does not hide it again.
     */
    private void createTextWatcher() {
        watch = new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (s.length() > 0) {
                    if (edit != null) {
                        edit.setVisible(true);
                    }
                }
            }

        };
    }

    /**
     * Only owners ask the server for share status; for other devices the share views stay hidden.
     */
    private void checkSharing() {
        if (device.own_device) {
            new UserCheckShared().execute();
        }
    }

    /**
     * When sharedDevice is null, setText(null) leaves the field empty and the first branch offers
     * sharing. In the second branch the share button keeps whatever visibility it already had.
     */
    private void updateShareViews() {
        if (editShareMail.getText().toString().equals("")) {
            // e-mail edittext is empty
            btnShareDevice.setVisibility(View.VISIBLE);
            btnDeleteShareDevice.setVisibility(View.INVISIBLE);
            editShareMail.setVisibility(View.INVISIBLE);
        } else {
            tvTitleSharingEmail.setVisibility(View.VISIBLE);
            btnDeleteShareDevice.setVisibility(View.VISIBLE);
            editShareMail.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the e-mail dialog. Yes starts UserShareDevice unless the typed text equals the
     * stored login exactly (case-sensitive and untrimmed), in which case it shows a toast.
     */
    private void openShareDialog() {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(BeepingZenEditActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.dialog_add_mail, null);
        builder.setView(mView)
                .setMessage(R.string.sharing_beeping_dialog)
                .setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // sharing with one's own login is refused
                        if (etShareDevice.getText().toString().equals(PrefManager.getInstance(BeepingZenEditActivity.this).getLogin())){
                            Toast.makeText(BeepingZenEditActivity.this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
                        } else {
                            new UserShareDevice().execute();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(true);
        android.support.v7.app.AlertDialog dialog = builder.create();

        // Assigned before any button can be pressed, so both the Yes handler and UserShareDevice
        // read the field of this dialog.
        etShareDevice = (EditText) mView.findViewById(R.id.add_mail);

        float scale = getResources().getDisplayMetrics().density;

        dialog.show();

        // The support dialog is given the framework AlertDialog constants; both dialog classes use
        // the button identifiers defined by DialogInterface.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setPadding(
                0,
                0,
                (int) (100 * scale + 0.5f),
                0
        );
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setPadding(
                0,
                0,
                (int) (100 * scale + 0.5f),
                0
        );

    }

    /**
     * Used by the owner's remove-share button and by a non-owner's delete button. Yes shows the
     * deletion progress and starts UserDeleteShare with flagDelete as it currently stands.
     */
    private void openDeleteSharingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BeepingZenEditActivity.this);
        builder.setMessage(R.string.title_remove_sharing)
                .setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        progressDialog.show();
                        new UserDeleteShare().execute();

                    }
                })
                .setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false);
        AlertDialog dialog = builder.create();

        float scale = getResources().getDisplayMetrics().density;

        dialog.show();

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setPadding(
                0,
                0,
                (int) (100 * scale + 0.5f),
                0
        );
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setPadding(
                0,
                0,
                (int) (100 * scale + 0.5f),
                0
        );
    }

    /**
     * Choices are told apart by their label text, so any change to a label must be made in the
     * array and in the matching check.
     */
    private void selectImage() {
        final CharSequence[] items = {"Prendre une photo", "Parcourir la galerie",
                "Annuler"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Ajouter une photo");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Prendre une photo")) {
                    takePhoto();
                } else if (items[item].equals("Parcourir la galerie")) {
                    pickFromGallery();
                } else if (items[item].equals("Annuler")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Does nothing when offline or when no Firebase user is signed in. The device is removed from
     * DevicesManager before the server call, and a failed call reloads the list in
     * deleteItemCallback.
     */
    private void deleteBeeping(int deviceId) {
        if (Utils.checkIfInternetAvailable(this)) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                progressDialog.show();
                DevicesManager.getInstance(this).deleteDevice(deviceId);
                BeepingService.deleteDevice(PrefManager.getInstance(BeepingZenEditActivity.this).getToken(), String.valueOf(deviceId), deleteItemCallback);
            }
        }
    }

    /**
     * Needs both storage permissions. If they are missing, a request is made and a grant re-enters
     * this method through onRequestPermissionsResult. The preview is cleared before the picker
     * opens.
     */
    private void pickFromGallery() {
        if (checkSdPermission()) {
            ivImage.setImageDrawable(null);

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

            // From KitKat onward the document picker replaces the GET_CONTENT intent and limits
            // results to openable images.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
            }

            Intent chooser = Intent.createChooser(intent, "Parcourir la galerie");
            startActivityForResult(chooser, PICK_FROM_GALLERY);
        }
    }

    /**
     * Returns true below API 23. Without camera access it requests camera and storage and returns
     * false. With camera access but storagePermissionNeeded set, it requests storage once, clears
     * the flag and returns false.
     */
    private boolean checkCameraPermission() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {


            boolean cameraPermisson=(checkSelfPermission(android.Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED);


            if(!cameraPermisson){
                requestPermissions(new String[] {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_CAMERA);
                return false;

            }else {
                if (storagePermissionNeeded) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA);
                    storagePermissionNeeded = false;
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Both read and write storage are required; if either is missing, both are requested together
     * under REQUEST_PICK.
     */
    private boolean checkSdPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


            boolean rsdPermisson = (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED);
            boolean wsdPermisson = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED);


            if(!rsdPermisson || !wsdPermisson){
                requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_PICK);
                return false;

            }
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array (an interrupted request) is ignored. Only the first result is
        // checked, which is CAMERA for a full camera request but READ_EXTERNAL_STORAGE for the
        // storage-only request.
        if (grantResults.length != 0) {
            switch (requestCode) {
                case REQUEST_CAMERA:

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takePhoto();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.toast_device_camera), Toast.LENGTH_SHORT).show();
                        // A denial marks storage as needed, so the next camera attempt also asks
                        // for storage.
                        storagePermissionNeeded = true;
                    }


                    break;
                case REQUEST_PICK:

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickFromGallery();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.toast_device_camera), Toast.LENGTH_SHORT).show();
                    }

                    break;
                case REQUEST_TAKE_PHOTO:

                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        takePhoto();
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.toast_device_camera), Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The save item is added by title and starts hidden; onOptionsItemSelected finds it by the
        // same "Edit" title, so the two strings must match.
        edit = menu.add("Edit");
        edit.setIcon(R.drawable.nav_valid_vert);
        edit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        edit.setVisible(false);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home always goes back. Any other item first needs connectivity, and an item other than
        // Edit also goes back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if(!Utils.checkIfInternetAvailable(this)) {
            showNotInternetDialog();
        } else {
            try {
                if (item.getTitle().equals("Edit")) {
                    saveBeeping();
                } else {
                    onBackPressed();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    private void showNotInternetDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BeepingZenEditActivity.this);
        alertDialog.setTitle(R.string.title_not_internet);
        alertDialog.setMessage(R.string.not_internet_conection);

        alertDialog.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.setCancelable(false);
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * Saving uses the trimmed name and refuses an empty one. The info task starts only from inside
     * the photo task's callback, so the two run one after the other, and only the info task's
     * success reaches setOk.
     */
    private void saveBeeping() {
        final String name = edit_text_zen.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "Beeping's name is empty", Toast.LENGTH_SHORT).show();
        } else {
            progress.show();
            // Both flags are cleared before the tasks start, so checkLast cannot pass early using
            // flags left over from an earlier save.
            tasksMap.put(0, false);
            tasksMap.put(1, false);
            isAllOk = true;
            new DeviceUpdatePhotoTask(this, device, imageUri, new CompletionUpdate() {
                @Override
                public void onResult(boolean success, boolean error) {
                    tasksMap.put(0, true);
                    new DeviceInfoUpdateTask(BeepingZenEditActivity.this, device, name, new CompletionUpdate() {
                        @Override
                        public void onResult(boolean success, boolean error) {
                            tasksMap.put(1, true);
                            setOk(success);
                            checkLast();
                            if (success)
                                Toast.makeText(getBaseContext().getApplicationContext(),getResources().getString(R.string.toast_device_add), Toast.LENGTH_SHORT).show();

                        }
                    }).execute();
                }
            }).execute();
        }
    }

    /**
     * Once set to false, isAllOk stays false: true then false gives false, and a later true does
     * not restore it.
     */
    private void setOk(boolean success) {
        if (isAllOk) {
            isAllOk = success;
        }
    }

    /**
     * Returns while any flag is still false. In the shown flow it is called from the info callback
     * after both flags are true, so it hides the progress and either goes back or shows the error
     * dialog.
     */
    private void checkLast() {
        for (Boolean done : tasksMap.values()) {
            if (!done) {
                return;
            }
        }
        hideProgress();

        if (isAllOk) {
            onBackPressed();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Beepings Zen");
            alertDialog.setMessage("Impossoble de mettre à jour les données. Veuillez réessayer plus tard.");
            alertDialog.setPositiveButton("OK", null);
            alertDialog.show();
        }
    }

    private void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Removes a share on a background thread. An owner removes the e-mail shown in the share
     * field; a non-owner removes their own login. A NullPointerException is reported as failure.
     */
    private class UserDeleteShare extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result;
            try {
                String email;
                if (device.own_device) {
                    email = editShareMail.getText().toString();
                } else {
                    email = PrefManager.getInstance(BeepingZenEditActivity.this).getLogin();
                }
                result = removeSharing(email, device.getId());
            } catch (NullPointerException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }


        /**
         * Posts to remove_sharing with the token and the URL-encoded e-mail. A 401 refreshes the
         * token and calls itself again, so it repeats for as long as each refresh succeeds and the
         * server keeps answering 401. Any other status than 200, or any exception, gives false.
         */
        boolean removeSharing(String email, int device_id) {
            boolean result = true;
            try {
                String urlForEmail = "https://ws.example/api/" + "devices/" + device_id + "/remove_sharing"
                        + "?access_token=" + PrefManager.getInstance(BeepingZenEditActivity.this).getToken() + "&email=" + URLEncoder.encode(email, "UTF-8");

                HttpClient httpClient = HttpClientBuilder.create().build();
                HttpPost request = new HttpPost(urlForEmail);
                HttpResponse response = httpClient.execute(request);
                int responseCode = response.getStatusLine().getStatusCode();
                // Only the status line is needed, so the client is closed without reading the
                // body.
                HttpClientUtils.closeQuietly(httpClient);
                if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                    boolean isRefreshed = TokenHelper.refreshToken(getBaseContext());
                    // The empty branch keeps result true when the retry after a refresh succeeds.
                    if (isRefreshed && removeSharing(email, device_id)) {
                    } else {
                        result = false;
                    }
                } else if (responseCode != HttpStatus.SC_OK) {
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // doInBackground always assigns a value, so unboxing here cannot see null.
            if (!aBoolean) {
                Toast.makeText(BeepingZenEditActivity.this, R.string.error_delete_device, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            } else {
                checkIfRemoveBeeping();
            }
        }
    }

    /**
     * When true, a successful share removal continues into deleting the device itself.
     */
    private boolean flagDelete = false;
    private void checkIfRemoveBeeping() {
        if (device.own_device) {
            if (flagDelete) {
                deleteBeeping(device.getId());
            } else {
                // Owner without a pending delete: the share views return to the unshared state,
                // then the screen closes.
                btnShareDevice.setVisibility(View.VISIBLE);
                btnDeleteShareDevice.setVisibility(View.INVISIBLE);
                editShareMail.setVisibility(View.INVISIBLE);
                tvTitleSharingEmail.setVisibility(View.INVISIBLE);
                Toast.makeText(BeepingZenEditActivity.this, R.string.not_sharing_anymore, Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        } else {
            // A non-owner has just removed their own access, so the user is sent to MainActivity.
            Toast.makeText(BeepingZenEditActivity.this, R.string.not_sharing_anymore, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            Intent backToDevices = new Intent(this,MainActivity.class);
            startActivity(backToDevices);
        }
    }

    /**
     * Creates an empty MediaStore image entry for the camera to write into and keeps its URI in
     * imageUri. The capture is tagged Crop.REQUEST_PICK so onActivityResult passes that URI to
     * beginCrop. Any exception marks storage as needed, shows a toast and calls
     * checkCameraPermission again.
     */
    private void takePhoto() {
        try {
            if (checkCameraPermission()) {
                checkCameraPermission();
                ivImage.setImageDrawable(null);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, Crop.REQUEST_PICK);
            }
        } catch (Exception e) {
            storagePermissionNeeded = true;
            Toast.makeText(this, R.string.toast_device_camera, Toast.LENGTH_SHORT).show();
            checkCameraPermission();
        }
    }

    /**
     * Creates a share for the e-mail typed in the share dialog. On success it shows a toast and
     * closes the screen; every failure, including network errors, is reported with the
     * invalid-email message.
     */
    public class UserShareDevice extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result;
            try {
                result = createShare(etShareDevice.getText().toString(), device.getId());
            } catch (NullPointerException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }


        /**
         * Posts to create_sharing with the token and the URL-encoded e-mail. A 401 status
         * refreshes the token and retries by recursion; any other status than 200, or any
         * exception, gives false.
         */
        boolean createShare(String email, int device_id) {
            boolean result = true;
            try {
                String urlForEmail = "https://ws.example/api/" + "devices/" + device_id + "/create_sharing"
                        + "?access_token=" + PrefManager.getInstance(BeepingZenEditActivity.this).getToken() + "&email=" + URLEncoder.encode(email, "UTF-8");

                HttpClient httpClient = HttpClientBuilder.create().build();
                HttpPost request = new HttpPost(urlForEmail);
                HttpResponse response = httpClient.execute(request);
                int responseCode = response.getStatusLine().getStatusCode();
                HttpClientUtils.closeQuietly(httpClient);
                if (response.equals("401")) {
                    boolean isRefreshed = TokenHelper.refreshToken(BeepingZenEditActivity.this);
                    if (isRefreshed) {
                        doInBackground();
                    } else {
                        result = false;
                    }
                } else if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                    boolean isRefreshed = TokenHelper.refreshToken(getBaseContext());
                    if (!isRefreshed || !createShare(email, device_id)) {
                        result = false;
                    }
                } else if (responseCode != HttpStatus.SC_OK) {
                    result = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean) {
                Toast.makeText(BeepingZenEditActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
                onBackPressed();
            } else {
                Toast.makeText(BeepingZenEditActivity.this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * onPostExecute does not use the Boolean; it reads sharedDevice, which isShared sets as a side
     * effect. AsyncTask makes that background write visible in onPostExecute.
     */
    private class UserCheckShared extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result;
            try {
                isShared(device.getId());
                result=true;
            } catch (NullPointerException e) {
                e.printStackTrace();
                result=false;
            }
            return result;
        }

        /**
         * Posts to is_shared and reads the whole body before closing the client. If the body text
         * contains "error", nothing is stored. Otherwise the first element of the "data" array
         * becomes sharedDevice. An empty array makes get(0) throw; the catch returns false and
         * leaves sharedDevice unchanged.
         */
        boolean isShared(int device_id) {
            boolean result = false;
            try {
                String urlForEmail = "https://ws.example/api/" + "devices/" + device_id + "/is_shared"
                        + "?access_token=" + PrefManager.getInstance(BeepingZenEditActivity.this).getToken();

                HttpClient httpClient = HttpClientBuilder.create().build();
                HttpPost request = new HttpPost(urlForEmail);
                HttpResponse response = httpClient.execute(request);
                String json_string = EntityUtils.toString(response.getEntity());
                HttpClientUtils.closeQuietly(httpClient);
                JSONObject jsonObject = new JSONObject(json_string);
                if (!json_string.contains("error")) {
                    sharedDevice = jsonObject.getJSONArray("data").get(0).toString();
                    int responseCode = response.getStatusLine().getStatusCode();
                    if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
                        result = TokenHelper.refreshToken(getBaseContext()) && isShared(device_id);
                    } else {
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // A null sharedDevice clears the field, and updateShareViews then shows the share
            // button.
            editShareMail.setText(sharedDevice);
            updateShareViews();
        }
    }

    /**
     * Each crop writes to the same cropped.jpg in the cache directory, overwriting the last one.
     * From API 24 onward a FileProvider content URI is used instead of a file URI. The square
     * crop's result returns under Crop.REQUEST_CROP.
     */
    private void beginCrop(Uri source) {
        if (!getCacheDir().exists()) {
            getCacheDir().mkdirs();
        }
        Uri destination;
        File imgFile = new File(getCacheDir(), "cropped.jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            destination = FileProvider.getUriForFile(this, getPackageName() + ".provider", imgFile);
        } else {
            destination = Uri.fromFile(imgFile);
        }
        Crop.of(source, destination).asSquare().start(this);
    }

    /**
     * On success the cropped file becomes imageUri, is previewed, and reveals the save item. On a
     * crop error, its message is shown as a toast. On cancel, nothing changes, so imageUri keeps
     * the uncropped source.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            imageUri = Crop.getOutput(result);
            ivImage.setImageURI(imageUri);
            edit.setVisible(true);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The camera returns no data when EXTRA_OUTPUT is set, so the stored imageUri is cropped.
        // A picked document comes from data.getData(). Every crop result goes to handleCrop,
        // whatever its result code, and cancelled camera or picker results are ignored.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(imageUri);
        } else if (requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK) {
            imageUri = data.getData();
            beginCrop(imageUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        }
    }
}
