/*
 * Shows a settings screen with four list actions (USB diagnostic, service refresh, a support
 * screen and proxy settings) plus a tap gesture that opens an environment selector. Each dialog
 * sets a showing flag that stays set while it is up, so onConfigurationChanged can re-inflate the
 * layout and rebuild whichever dialog was open, while onStop dismisses them and clears the flags.
 * Environment and proxy choices are written to settingsStore.managementPrefs, and saved proxy
 * values are also pushed into JVM system properties. The refresh and the proxy test run off the UI
 * thread behind a progress dialog that is closed either by the test's finally block or by
 * deviceUpdateReceiver. onBaseReady builds the views and settingsStore and sets created, which
 * onCreate and onConfigurationChanged check before they rebuild anything.
 */
package com.rentevan.rdservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import crypto.CryptoHelper;
import app.core.DeviceInfoManager;
import app.core.ToastHelper;
import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;

import helpers.ErrorLogger;
import helpers.PrefUtils;

import app.database.DatabaseHelper;

import app.dialog.EnvDialog;
import app.dialog.ProgressMessageDialog;
import app.dialog.ProxyDialog;
import app.dialog.StatusDialog;
import app.dialog.UsbDialog;

/**
 * The activity is its own click listener for both the back image (onClick) and the settings list
 * rows (onItemClick).
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Set to true only in onBaseReady; while false, onCreate and onConfigurationChanged skip
     * building views and helpers.
     */
    public boolean created = false;

    public DatabaseHelper dbHelper;
    public DeviceInfoManager settingsStore;

    /**
     * Despite the name, onItemClick uses this as the minimum gap in milliseconds between accepted
     * list taps.
     */
    public long refreshDelayMs = 2000;
    public String refreshMessage = "Refreshing RDService. Please wait...";

    /**
     * Dismissed and reset to null by the proxy test's finally block and by deviceUpdateReceiver,
     * which is how the "please wait" dialog ends.
     */
    public ProgressMessageDialog progressDialog = null;

    public StatusDialog statusDialog;
    /**
     * Kept with statusMessage so onConfigurationChanged can rebuild the status dialog with the
     * same icon and text.
     */
    public int statusCode;
    public String statusMessage;

    public int tapCount = 0;
    /**
     * A value of 0 means no tap window has started yet; see the touch listener in initViews.
     */
    public long firstTapTime = 0;

    public EnvDialog envDialog;

    /**
     * Filled from R.array.arr_env in onCreate; showEnvDialog looks up positions with
     * Arrays.binarySearch, so the lookup is only meaningful if this array is sorted ascending.
     */
    public String[] envNames;
    /**
     * currentEnv holds the stored environment when the dialog opened; selectedEnv follows the
     * spinner and is saved only on OK.
     */
    public String currentEnv;
    public String selectedEnv;

    public ProxyDialog proxyDialog;

    /**
     * Each flag is set when its dialog is shown and cleared when it is closed;
     * onConfigurationChanged and onStop read them to decide what to rebuild or dismiss.
     */
    public boolean envDialogShowing = false;
    public boolean proxyDialogShowing = false;


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-setting the layout replaces every view, so the listeners attached by initViews are
        // gone until it runs again below.
        setContentView(R.layout.activity_settings);

        try {
            if (created) {
                settingsStore = new DeviceInfoManager(this);
                initViews();
            }
        } catch (Exception ex) {
        }

        try {
            // Only a status dialog that is still showing is rebuilt, using the saved code and
            // message.
            if (statusDialog != null && statusDialog.isShowing()) {
                statusDialog.dismiss();
                if (statusMessage != null) {
                    showStatusDialog(statusCode, statusMessage);
                }
            }
        } catch (Exception ex) {
        }

        try {
            // A dialog object built for the old configuration is dismissed before a new one is
            // made; the return means a flagged proxy dialog is not rebuilt in the same pass.
            if (envDialogShowing) {
                try {
                    if (envDialog != null) {
                        envDialog.dismiss();
                        envDialogShowing = false;
                        envDialog = null;
                    }
                } catch (Exception ex) {
                }
                // showEnvDialog reloads currentEnv and selectedEnv from settingsStore, so a
                // spinner choice not yet confirmed with OK is lost here.
                showEnvDialog();
                return;
            }
        } catch (Exception ex) {
            ex.getMessage();
        }

        try {
            if (proxyDialogShowing) {
                try {
                    if (proxyDialog != null) {
                        proxyDialog.dismiss();
                        proxyDialogShowing = false;
                        proxyDialog = null;
                    }
                } catch (Exception ex) {
                }
                // The new proxy dialog refills its fields from settingsStore, so unsaved edits are
                // replaced by the stored values.
                showProxyDialog();
            }
        } catch (Exception ex) {
            ex.getMessage();
        }

    }

    @Override
    public void onStop() {
        try {
            // Dismissing here and clearing the flags means a later configuration change will not
            // reopen a dialog the user left behind.
            if (envDialogShowing) {
                try {
                    if (envDialog != null) {
                        envDialog.dismiss();
                        envDialogShowing = false;
                        envDialog = null;
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }

        try {
            if (proxyDialogShowing) {
                try {
                    if (proxyDialog != null) {
                        proxyDialog.dismiss();
                        proxyDialogShowing = false;
                        proxyDialog = null;
                    }
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
        super.onStop();
    }

    /**
     * Builds a fresh EnvDialog on every call and wires the spinner to envNames, starting at the
     * stored environment.
     */
    public final void showEnvDialog() {
        try {

            envDialogShowing = true;

            envDialog = new EnvDialog(this);
            envDialog.show();

            // With Cancel hidden, OK is the only button shown for closing the dialog.
            envDialog.btnCancel.setVisibility(View.GONE);

            ArrayAdapter adapter = new ArrayAdapter(SettingsActivity.this, R.layout.env_spinner_layout, R.id.textView, envNames);
            envDialog.spEnvironment.setAdapter(adapter);

            currentEnv = selectedEnv = settingsStore.getEnvironment();
            // Arrays.binarySearch returns the index of currentEnv, e.g. 1 for the second of three
            // sorted names, and a negative value when it is not in the array.
            envDialog.spEnvironment.setSelection(Arrays.binarySearch(envNames, currentEnv));

            envDialog.spEnvironment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only records the choice; nothing is persisted until OK is pressed.
                    selectedEnv = envNames[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            envDialog.btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    envDialogShowing = false;

                    // Nothing happens on OK unless the choice differs: then a toast tells the user
                    // to reconnect the device, the value goes to the "Environment" key of
                    // managementPrefs, and dbHelper's device config init time is reset.
                    if (!currentEnv.equals(selectedEnv)) {
                        ToastHelper.makeText(SettingsActivity.this, "Environment changed from " + settingsStore.getEnvironmentName(currentEnv) + " to " + settingsStore.getEnvironmentName(selectedEnv) + ", please remove device and connect again.", Toast.LENGTH_LONG).show();

                        currentEnv = selectedEnv;
                        PrefUtils.putString(settingsStore.managementPrefs, "Environment", currentEnv);
                        dbHelper.resetDeviceConfigInitTime();
                    }
                    envDialog.dismiss();
                }
            });

            envDialog.btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    envDialogShowing = false;
                    envDialog.dismiss();
                }
            });


        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Builds a fresh ProxyDialog on every call, filled with the saved proxy values, and wires
     * Save, Clear, Close and Test.
     */
    public final void showProxyDialog() {
        try {

            proxyDialogShowing = true;

            proxyDialog = new ProxyDialog(this);
            proxyDialog.show();

            proxyDialog.etProxyIp.setText(settingsStore.getProxyIp());
            proxyDialog.etProxyPort.setText(settingsStore.getProxyPort());
            proxyDialog.etUserName.setText(settingsStore.getProxyUserName());
            proxyDialog.etPassword.setText(settingsStore.getProxyPassword());
            proxyDialog.chkProxyEnabled.setChecked(settingsStore.isProxyEnabled());

            // Clears the flag on every way the dialog can close, including Back and the Close
            // button.
            proxyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    proxyDialogShowing = false;
                }
            });

            proxyDialog.btnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String pip = proxyDialog.etProxyIp.getText().toString().trim();
                        String pport = proxyDialog.etProxyPort.getText().toString().trim();
                        String puser = proxyDialog.etUserName.getText().toString().trim();
                        String ppass = proxyDialog.etPassword.getText().toString().trim();


                        // The trimmed values are written in five separate edits, each committed
                        // with apply().
                        settingsStore.managementPrefs.edit().putBoolean("ProxySettings", proxyDialog.chkProxyEnabled.isChecked()).apply();
                        settingsStore.managementPrefs.edit().putString("ProxyIp", pip).apply();
                        settingsStore.managementPrefs.edit().putString("ProxyPort", pport).apply();
                        settingsStore.managementPrefs.edit().putString("UserName", puser).apply();
                        settingsStore.managementPrefs.edit().putString("ProxyPassword", ppass).apply();

                        try {
                            // The choice between setting and blanking the properties comes from
                            // settingsStore.isProxyEnabled(), not straight from the checkbox;
                            // disabling sets the properties to empty strings instead of removing
                            // them.
                            if (settingsStore.isProxyEnabled()) {
                                System.setProperty("https.proxyHost", pip);
                                System.setProperty("https.proxyPort", pport);
                                System.setProperty("java.net.socks.username", puser);
                                System.setProperty("java.net.socks.password", ppass);
                            } else {
                                System.setProperty("https.proxyHost", "");
                                System.setProperty("https.proxyPort", "");
                                System.setProperty("java.net.socks.username", "");
                                System.setProperty("java.net.socks.password", "");
                            }
                        } catch (Exception ex2) {
                            ex2.getMessage();
                        }

                        proxyDialogShowing = false;
                        if (proxyDialog != null)
                            proxyDialog.dismiss();

                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            });

            // Only the four text fields are emptied; the checkbox and the stored values stay as
            // they are until Save.
            proxyDialog.btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        proxyDialog.etProxyIp.setText("");
                        proxyDialog.etProxyPort.setText("");
                        proxyDialog.etUserName.setText("");
                        proxyDialog.etPassword.setText("");
                    } catch (Exception ex) {
                        ex.getMessage();
                    }
                }
            });

            // Closes without saving; the dismiss listener clears the showing flag.
            proxyDialog.btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (proxyDialog != null)
                        proxyDialog.dismiss();
                }
            });

            // Tests the values currently typed in the fields, not the saved ones, so a proxy can
            // be checked before it is saved.
            proxyDialog.btnTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String pip = proxyDialog.etProxyIp.getText().toString().trim();
                    String pport = proxyDialog.etProxyPort.getText().toString().trim();
                    String puser = proxyDialog.etUserName.getText().toString().trim();
                    String ppass = proxyDialog.etPassword.getText().toString().trim();

                    // Both IP and port are required; otherwise the test is not started and a toast
                    // reports the incomplete setup.
                    if (!pip.isEmpty() && !pport.isEmpty()) {

                        // Opens the progress dialog, which the finally block below closes.
                        runOnUiThread(new MessageDialogTask(SettingsActivity.this, "Testing Proxy. Please wait..."));

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    CryptoHelper cryptoHelper = new CryptoHelper();
                                    // The target address is the decrypted environment key followed
                                    // by a decrypted fixed suffix, both via CryptoHelper.
                                    String url = cryptoHelper.decrypt(settingsStore.getEnvironmentKey()) + cryptoHelper.decrypt("8S66/fWvRwy/DrEEqjsuIejR");

                                    String proxyAddress = null;
                                    String proxyCredentials = null;
                                    boolean useProxy = false;

                                    // After the outer check this always holds, so useProxy is true
                                    // and, for IP "a" and port "8080", proxyAddress is "a:8080".
                                    if (!pip.isEmpty() && !pport.isEmpty()) {
                                        proxyAddress = pip + ":" + pport;
                                        useProxy = true;
                                    }
                                    // Credentials are sent only when both user name and password
                                    // are non-empty; otherwise they stay null.
                                    if (!puser.isEmpty() && !ppass.isEmpty()) {
                                        proxyCredentials = puser + ":" + ppass;
                                    }

                                    // A one-element array serves as the out-parameter of
                                    // postServiceCall; it starts as "", so a call that never
                                    // writes it counts as a failure.
                                    final String[] responseOutput = {""};

                                    settingsStore.postServiceCall(useProxy,
                                            proxyAddress,
                                            proxyCredentials,
                                            false,
                                            null,
                                            null,
                                            url,
                                            null,
                                            10000L,
                                            responseOutput);

                                    final String response = responseOutput[0];

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Success means the response contains the
                                            // case-sensitive substring "True" anywhere.
                                            if (response.contains("True")) {
                                                ToastHelper.makeText(SettingsActivity.this, "Test Proxy : Success", Toast.LENGTH_LONG).show();
                                            } else {
                                                ToastHelper.makeText(SettingsActivity.this, "Test Proxy : failed", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                } catch (Exception ex) {
                                    ToastHelper.makeText(SettingsActivity.this, "Test Proxy : failed", Toast.LENGTH_LONG).show();
                                } finally {
                                    // Runs on success and failure alike, closing the progress
                                    // dialog on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            {
                                                try {
                                                    if (progressDialog != null) {
                                                        progressDialog.dismiss();
                                                        progressDialog = null;
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();

                    } else {
                        ToastHelper.makeText(SettingsActivity.this, "Incomplete Proxy Configuration.", Toast.LENGTH_LONG).show();
                    }
                }
            });


        } catch (Exception ex) {
        }
    }

    public final void initViews() {
        try {

            ImageView imgBack = findViewById(R.id.imgBack);
            ListView lvSettings = findViewById(R.id.lvSettings);
            RelativeLayout rlSettings = findViewById(R.id.rlSettings);

            // Seven taps within three seconds open the hidden environment selector
            rlSettings.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN counts as a tap, and returning true claims the gesture so
                    // the later events of the same touch reach this listener too.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        long currentTime = System.currentTimeMillis();
                        // Example: taps at 0, 400, 900, 1500, 2000, 2500 and 2900 ms make tapCount
                        // 7 inside the 3000 ms window and open the dialog; a tap at 3100 ms would
                        // instead start a new window with count 1.
                        if (firstTapTime == 0 || currentTime - firstTapTime > 3000) {
                            firstTapTime = currentTime;
                            tapCount = 1;
                        } else {
                            tapCount++;
                        }
                        if (tapCount >= 7) {
                            showEnvDialog();
                            // firstTapTime is not reset, so taps still inside the same window keep
                            // counting from 1.
                            tapCount = 1;
                        }

                        return true;
                    }
                    return false;
                }
            });

            imgBack.setOnClickListener(this);

            // The order of these titles must match the position cases in onItemClick (0 to 3).
            ArrayList<String> items = new ArrayList<>();

            items.add("USB Diagnostic");
            items.add("Refresh RDService");
            items.add("Support");
            items.add("Proxy Settings");

            SettingsAdapter settingsAdapter = new SettingsAdapter(SettingsActivity.this, items);
            lvSettings.setAdapter(settingsAdapter);
            lvSettings.setOnItemClickListener(this);

        } catch (Exception ex) {
        }
    }

    /**
     * Saves code and text for rotation, then shows the success icon only when code equals
     * defaultCode and the fail icon for any other value.
     */
    public final void showStatusDialog(int code, String text) {

        try {
            statusCode = code;
            statusMessage = text;

            statusDialog = new StatusDialog(SettingsActivity.this);
            statusDialog.show();
            statusDialog.messageText.setText(text);

            if (code == defaultCode) {
                statusDialog.statusIcon.setImageResource(R.drawable.success);
            } else {
                statusDialog.statusIcon.setImageResource(R.drawable.fail);
            }

            statusDialog.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (statusDialog != null)
                            statusDialog.dismiss();
                    } catch (Exception ex) {
                    }
                }
            });

            // Returning true consumes every key while the dialog is up; only Back has an effect,
            // dismissing it.
            statusDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        try {
                            statusDialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                    return true;
                }
            });

            statusDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });

        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.imgBack:
                    onBackPressed();
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * When created is still false, only the layout is set here, and the receiver is not
     * registered.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        if (created) {
            try {
                initViews();
                dbHelper = new DatabaseHelper(SettingsActivity.this);
                settingsStore = new DeviceInfoManager(SettingsActivity.this);
                // envNames is loaded only here, so showEnvDialog depends on this branch having
                // run.
                envNames = getResources().getStringArray(R.array.arr_env);
            } catch (Exception ex) {
            }
            // Listens for the device update broadcast that closes the progress dialog after a
            // refresh.
            registerReceiver(deviceUpdateReceiver, new IntentFilter("com.rentevan.rdservice.device.UPDATE"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The try absorbs the IllegalArgumentException Android throws when the receiver was
            // never registered, as happens when onCreate ran with created false.
            unregisterReceiver(deviceUpdateReceiver);
        } catch (Exception ex) {
        }
    }

    /**
     * The status code that showStatusDialog treats as success.
     */
    public static final int defaultCode = 0;
    /**
     * Static, so the tap gap carries over to a recreated instance of this activity.
     */
    public static long lastItemClickTime = 0;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Ignore repeated taps within the refresh delay
        if (SystemClock.elapsedRealtime() - lastItemClickTime < refreshDelayMs) {
            return;
        }

        // Example with a 2000 ms gap: a tap at 10000 ms is handled, one at 11500 ms is dropped
        // without updating this time, and one at 12100 ms is handled.
        lastItemClickTime = SystemClock.elapsedRealtime();

        switch (position) {
            case 0:
                try {
                    PackageManager pm = getPackageManager();
                    // The USB dialog only reports whether the device has the USB host feature.
                    boolean hasFeature = pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST);

                    UsbDialog usbDialog = new UsbDialog(SettingsActivity.this);
                    usbDialog.show();
                    if (hasFeature) {
                        usbDialog.tvMessage.setText(getString(R.string.usb_host_support));
                    } else {
                        usbDialog.tvMessage.setText(getString(R.string.usb_host_not_support));
                    }
                } catch (Exception ex) {
                }
                break;
            case 1:
                // A new task each time, since an AsyncTask instance can run only once.
                new RefreshTask().execute();
                break;
            case 2:
                try {
                    startActivity(new Intent(SettingsActivity.this, AboutUsActivity.class));
                } catch (Exception ex) {
                }
                break;
            case 3:
                showProxyDialog();
                break;
        }

    }

    /**
     * There is no onPostExecute, so the progress dialog opened here stays up until
     * deviceUpdateReceiver closes it.
     */
    public class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute already runs on the UI thread, so runOnUiThread runs the task right
            // away.
            runOnUiThread(new MessageDialogTask(SettingsActivity.this, refreshMessage));
        }

        @Override
        public Void doInBackground(Void... params) {
            // Clears all stored data and sets DeviceInfoManager.retryCount to 1 before asking for
            // a new device search by broadcast.
            dbHelper.clearAllData();
            DeviceInfoManager.retryCount = 1;
            settingsStore.sendFindDeviceBroadcast();
            return null;
        }

    }

    public BroadcastReceiver deviceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Other actions are ignored; a null action throws here and is logged through
                // ErrorLogger before returning.
                if (!intent.getAction().equalsIgnoreCase("com.rentevan.rdservice.device.UPDATE")) {
                    return;
                }

            } catch (Exception ex) {
                ErrorLogger.log(ex, new StringBuilder("MainActivity.BroadcastReceiver.Error :: "), settingsStore);
                return;
            }

            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception ex) {
            }
        }
    };


    /**
     * Rows whose title contains "Sound" get a layout with a toggle button; all other rows use a
     * plain title layout.
     */
    public class SettingsAdapter extends BaseAdapter {

        public Context context;
        public ArrayList<String> data;

        public SettingsAdapter(Context context, ArrayList<String> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works by position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {

                ViewHolder holder = null;

                // A new row view gets a ViewHolder stored as its tag; a recycled one reuses the
                // holder from its tag.
                if (convertView == null) {

                    if (data.get(position).contains("Sound")) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.custom_status_settings, parent, false);
                        holder = new ViewHolder();
                        holder.title = convertView.findViewById(R.id.tvTitle);
                        holder.button = convertView.findViewById(R.id.btnSound);

                        final ViewHolder soundHolder = holder;
                        holder.button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String staus = "ON";

                                // Toggles the stored status: ON becomes OFF and OFF (or anything
                                // without "ON") becomes ON.
                                if (settingsStore.getSoundStatus().contains("ON")) {
                                    PrefUtils.putString(settingsStore.managementPrefs, "SoundStatus", "OFF");
                                    staus = "OFF";
                                } else {
                                    PrefUtils.putString(settingsStore.managementPrefs, "SoundStatus", "ON");
                                }
                                // The label shows the opposite of the new status, i.e. what a tap
                                // will switch to: after switching to OFF it reads "ON".
                                soundHolder.button.setText(staus.equals("ON") ? "OFF" : "ON");
                            }
                        });
                    } else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.custom_settings, parent, false);
                        holder = new ViewHolder();
                        holder.title = convertView.findViewById(R.id.tvTitle);
                    }
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.title.setText(data.get(position));

                // Plain title rows have no button, so this only updates sound rows, using the same
                // opposite-label rule as the click handler.
                if (holder.button != null) {
                    holder.button.setText(settingsStore.getSoundStatus().equals("ON") ? "OFF" : "ON");
                }

            } catch (Exception ex) {
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView title;
            public Button button;
        }
    }

    /**
     * Builds the views and settingsStore, then sets created so later configuration changes and
     * onCreate rebuild them.
     */
    @Override
    public void onBaseReady(int code) {
        try {
            initViews();
            settingsStore = new DeviceInfoManager(SettingsActivity.this);
        } catch (Exception ex) {
        }

        created = true;
    }

}
