package com.fentedex.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import com.fentedex.android.adapters.CustomGridViewAdapter;
import com.fentedex.android.async.AsyncListenerAccount;
import com.fentedex.android.async.UserRemoveNotificationTokenTask;
import com.fentedex.android.async.UserUpdateTask;
import com.fentedex.android.enums.Country;
import com.fentedex.android.fragments.BeepingZENActivity;
import com.fentedex.android.fragments.NotificationFragment;
import com.fentedex.android.help_screen.HelpActivity;
import com.fentedex.android.interfaces.DeviceManagerListenerDevice;
import com.fentedex.android.interfaces.DeviceManagerOnResult;
import com.fentedex.android.interfaces.UserRemoveNotificationTokenTaskResponse;
import com.fentedex.android.managers.DevicesManager;
import com.fentedex.android.model.Device;
import com.fentedex.android.model.StaticDevice;
import com.fentedex.android.network.BeepingService;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.PrefManager;

/**
 * The device grid, with the menu to the map, notifications, account, contact, help and log-out.
 */
public class MainActivity extends AppCompatActivity implements DeviceManagerListenerDevice, AsyncListenerAccount {

    public static final int MENU_MAP = 1, MENU_NOTIFICATIONS = 2, MENU_ACCOUNT = 3,
            MENU_CONTACT = 4, MENU_HELP = 5, MENU_LOGOUT = 6;

    private Toolbar toolbar;
    private GridView gridView;
    private CustomGridViewAdapter adapter;
    private DevicesManager devicesManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setToolbarColor(getResources().getColor(R.color.colorPrimary));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        gridView = (GridView) findViewById(R.id.grid_view);
        adapter = new CustomGridViewAdapter(this, R.layout.row_grid, new ArrayList<Device>());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Device device = adapter.getItem(position);
                // The "add" tile has no action.
                if (device.getPicture_id() != Device.ID_PICTURE_ADD_DEVICE) {
                    StaticDevice.device = device;
                    Intent zen = new Intent(MainActivity.this, BeepingZENActivity.class);
                    zen.putExtra("DEVICE_DETAIL_POSITION", position);
                    startActivity(zen);
                }
            }
        });

        // Back from the notifications shows the grid again.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    gridView.setVisibility(View.VISIBLE);
                    setToolbarColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        devicesManager = DevicesManager.getInstance(this);
        devicesManager.registerListener(this);
        if (devicesManager.isLoaded()) {
            devicesManager.getDevices(new DeviceManagerOnResult() {
                @Override
                public void onResult(List<Device> devices) {
                    deviceDidUpdate(devices);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager kept from onCreate: after a log-out getInstance would build a new one.
        devicesManager.removeListener(this);
    }

    public void setToolbarColor(int color) {
        toolbar.setBackgroundColor(color);
    }

    @Override
    public void deviceDidUpdate(List<Device> devices) {
        adapter.addDevicesToAdapter(devices);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.add(Menu.NONE, MENU_MAP, Menu.NONE, "Carte");
        menu.add(Menu.NONE, MENU_NOTIFICATIONS, Menu.NONE, "Notifications");
        menu.add(Menu.NONE, MENU_ACCOUNT, Menu.NONE, "Mon compte");
        menu.add(Menu.NONE, MENU_CONTACT, Menu.NONE, "Contact");
        menu.add(Menu.NONE, MENU_HELP, Menu.NONE, "Aide");
        menu.add(Menu.NONE, MENU_LOGOUT, Menu.NONE, "Déconnexion");
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_MAP:
                startActivity(new Intent(this, ZenMapActivity.class));
                break;
            case MENU_NOTIFICATIONS:
                gridView.setVisibility(View.GONE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new NotificationFragment())
                        .addToBackStack(null)
                        .commit();
                break;
            case MENU_ACCOUNT:
                openAccountDialog();
                break;
            case MENU_CONTACT:
                openContactDialog();
                break;
            case MENU_HELP:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case MENU_LOGOUT:
                logout();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void openAccountDialog() {
        PrefManager prefs = PrefManager.getInstance(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_account, null);
        final EditText firstName = (EditText) view.findViewById(R.id.account_first_name);
        final EditText lastName = (EditText) view.findViewById(R.id.account_last_name);
        final EditText birthDate = (EditText) view.findViewById(R.id.account_birth_date);
        final EditText mobile = (EditText) view.findViewById(R.id.account_mobile);
        final EditText email = (EditText) view.findViewById(R.id.account_email);
        final Spinner country = (Spinner) view.findViewById(R.id.account_country);

        firstName.setText(prefs.getFirstNameKey());
        lastName.setText(prefs.getLastNameKey());
        birthDate.setText(prefs.getBirthdayKey());
        mobile.setText(prefs.getMobileKey());
        email.setText(prefs.getLogin());

        ArrayAdapter<CharSequence> countries = ArrayAdapter.createFromResource(this, R.array.country_name, android.R.layout.simple_spinner_item);
        countries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        country.setAdapter(countries);
        int position = Country.getNamePositionCountryFromCode(this, prefs.getCountryKey());
        if (position != -1) {
            country.setSelection(position);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Mon compte")
                .setView(view)
                .setPositiveButton("Enregistrer", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UserUpdateTask task = new UserUpdateTask(MainActivity.this,
                                firstName.getText().toString().trim(), lastName.getText().toString().trim(),
                                birthDate.getText().toString().trim(), mobile.getText().toString().trim(),
                                email.getText().toString().trim(),
                                Country.getCodeCountry(MainActivity.this, country.getSelectedItem().toString()));
                        task.delegate = MainActivity.this;
                        task.execute();
                    }
                })
                .setNegativeButton("Annuler", null);
        builder.show();
    }

    @Override
    public void doChangeAccount(JSONObject output) {
        if (output != null) {
            Toast.makeText(this, "Votre compte a bien été mis à jour", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Impossible de mettre à jour votre compte", Toast.LENGTH_SHORT).show();
        }
    }

    private void openContactDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_contact, null);
        final EditText message = (EditText) view.findViewById(R.id.contact_message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Contact")
                .setView(view)
                .setPositiveButton("Envoyer", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PrefManager prefs = PrefManager.getInstance(MainActivity.this);
                        BeepingService.contactSupport(prefs.getFirstNameKey(), prefs.getLastNameKey(), prefs.getLogin(),
                                message.getText().toString(), new Callback<Object>() {
                                    @Override
                                    public void onResponse(Call<Object> call, Response<Object> response) {
                                        if (response.isSuccessful()) {
                                            Toast.makeText(MainActivity.this, "Votre message a bien été envoyé", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(MainActivity.this, "Impossible d'envoyer votre message", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Object> call, Throwable t) {
                                        Toast.makeText(MainActivity.this, "Impossible d'envoyer votre message", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                })
                .setNegativeButton("Annuler", null);
        builder.show();
    }

    private void logout() {
        new UserRemoveNotificationTokenTask(this, new UserRemoveNotificationTokenTaskResponse() {
            @Override
            public void onResult(boolean status, boolean removed) {
                // Whatever the answer, the user is logged out.
                FirebaseAuth.getInstance().signOut();
                PrefManager.getInstance(MainActivity.this).setLogged(false);
                devicesManager.removeListener(MainActivity.this);
                devicesManager.removeDeviceManager();
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
                finish();
            }
        }).execute();
    }
}
