package com.rentevan.rdservice;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.core.DeviceInfoManager;

import crypto.CryptoHelper;

import device.register.RegisterUserTask;

import java.util.regex.Pattern;

import app.base.BaseActivity;

import requests.UserInfo;

import ui.UserInfoDialog;

public class UserInfoActivity extends BaseActivity  {
    public int state = 0 ;
    public UserInfo userInfo;
    public UserInfoDialog infoDialog;
    public final static int DEFAULT_CODE = 0;
    public DeviceInfoManager prefs;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(linearLayout);
        try {
            prefs = new DeviceInfoManager(getApplicationContext());
            if (prefs.getFcmToken().equals("")) {
                prefs.refreshFcmToken();
            }
            final String expectedAction = "ywgmfZi7OBat7MezfKGRCVLtpwp/VpbyvHk=" ;
            String action = getIntent().getAction();
            if(action == null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                }
                else {
                    finish();
                }
                return;
            }
            switch (action) {
                case expectedAction:
                    state = 2;
                    break;
                default:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    }
                    else {
                        finish();
                    }
                    return;
            }
        } catch (Exception ex) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            }
            else {
                finish();
            }
            return;
        }
        try {
            userInfo = (UserInfo)getIntent().getSerializableExtra("USERINFO");
            CryptoHelper cryptoHelper = new CryptoHelper();
            if(userInfo != null){
                showInfoDialog();
                String requestValue = prefs.formatDate(cryptoHelper.decrypt("+z8PUeGpM3SbxWmFA7vkw++hrCyX68sPm5ij2W8OIJh8IW8rgw=="));
                prefs.managementPrefs.edit().putString("REQUITS", requestValue).apply();
            }
        } catch (Exception ex) {

        }
    }
    public final void showInfoDialog()
    {
        try {
            infoDialog = new UserInfoDialog(this);
            infoDialog.show();
            infoDialog.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String name = infoDialog.nameInput.getText().toString().trim();
                        String phone = infoDialog.phoneInput.getText().toString().trim();
                        String email = infoDialog.emailInput.getText().toString().trim();
                        String appName = infoDialog.applicationInput.getText().toString().trim();
                        if(name.length() < 2 || ! name.matches("^[\\p{L} .'-]+$")){
                            infoDialog.nameInput.setError("please enter valid name");
                        }
                        // a valid phone number has no letters and 6 to 13 characters
                        else if(!(!phone.matches(".*[a-zA-Z].*") && phone.length() >= 6 && phone.length() <= 13)){
                            infoDialog.phoneInput.setError("please enter valid phone number");
                        }
                        else if(email.length() < 3 || !Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(email).matches()){
                            infoDialog.emailInput.setError("please enter valid email");
                        }
                        else if(appName.length() < 2 ){
                            infoDialog.applicationInput.setError("please enter valid application");
                        }
                        else{
                            infoDialog.nameInput.setError(null);
                            infoDialog.phoneInput.setError(null);
                            infoDialog.emailInput.setError(null);
                            infoDialog.applicationInput.setError(null);
                            if(userInfo != null){
                                userInfo.UN = name;
                                userInfo.CN = phone;
                                userInfo.EM = email;
                                userInfo.AP = appName;
                            }
                            RegisterUserTask task = new RegisterUserTask(getApplicationContext(), "8TMfUgH3P1G8VmCfCJr2/O9ReQ==", true,userInfo );
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
                            closeDialog();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                finishAndRemoveTask();
                            }
                            else {
                                finish();
                            }
                        }
                    }
                    catch (Exception ignored){
                        ignored.getMessage();
                    }
                }
            });
            infoDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        closeDialog();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        }
                        else {
                            finish();
                        }
                    }
                    catch (Exception ignored){
                        ignored.getMessage();
                    }
                }
            });
        } catch (Exception ex) {
          ex.getMessage();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(state == 2){
            try {
                userInfo = (UserInfo)getIntent().getSerializableExtra("USERINFO");
                if(userInfo != null){
                    closeDialog();
                    showInfoDialog();
                }
            } catch (Exception ex) {

            }
        }
    }
    @Override
    public void onFinishRequest(int reqCode) {
        if (state == 5) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAndRemoveTask();
            } else {
                finish();
            }
        }
    }
    @Override
    public void onDestroy() {
        state = 0 ;
        super.onDestroy();
    }
    private void closeDialog() {
        if (infoDialog != null)
            infoDialog.dismiss();
    }
}
