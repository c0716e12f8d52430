/*
 * Main screen of an SMS remote-control app: each button sends a text command of the form "*" + PIN
 * + suffix to a phone number kept in the "data" SharedPreferences. onCreate requests SMS
 * permissions, writes first-run defaults, may start the intro screen, binds the buttons and then
 * attaches their listeners, in that order. When the "save_pass" preference is true or absent, the
 * stored "password" is the PIN; when it is false, showPWDialog asks for it. The charge button also
 * collects a voucher through a second dialog. Every send goes through sendSMSReject, which
 * prepends "!!" and hands the text to SendSMS.
 */
package com.ixnenex.sms;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * All state is held in instance fields that the anonymous click listeners read when clicked, not
 * when they are created, so preference changes made in settings take effect on the next tap.
 */
public class MainActivity extends Activity {

    /**
     * Set to false just before each command is sent; nothing in this class ever sets it to true.
     * It is public and static, so other classes share this one value.
     */
    public static Boolean notification = false;

    /**
     * Set to true in onCreate and never cleared in this class; as a static it outlives any single
     * activity instance.
     */
    public static boolean inMainPage = false;
    Button btn_arm;
    Button btn_disarm;
    Button btn_on;
    Button btn_off;
    Button btn_z4_status;
    Button btn_alarm_stop;
    Button btn_check_charge;
    Button btn_open;
    Button btn_setting;
    Button btn_g1_status;
    Button btn_charge;
    /**
     * Shared by showPWDialog and the charge-voucher flow. Each new dialog replaces the reference,
     * and listeners that call dialog.dismiss() act on whatever it points to when they run.
     */
    Dialog dialog;
    /**
     * A field rather than a local so the charge button's OK listener can read the voucher the user
     * typed.
     */
    EditText voucher_et;
    /**
     * Built once in onCreate from the application context; sendSMSReject is its only user here.
     */
    SendSMS sms;
    EditText messageText;
    EditText phoneNumber;
    /**
     * Holds the last voucher typed in either charge flow and is overwritten on every accepted
     * voucher before the charge message is built.
     */
    String Voucher = "";
    /**
     * Opened on the private "data" file in onCreate; the single editor below is reused for every
     * write in this class.
     */
    SharedPreferences shared;
    SharedPreferences.Editor editor;

    /**
     * Order matters: the layout must be inflated before defineWidgets can find the buttons, and
     * shared must be set before any listener can run, since every listener reads it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Oncreate", "flag");
        setContentView(R.layout.new_activity_main);
        // Permission results arrive later in onRequestPermissionsResult, which closes the activity
        // on denial; the rest of onCreate does not wait for the answer.
        requestPer();
        sms = new SendSMS(getApplicationContext());
        inMainPage = true;
        // Must follow setContentView; findViewById returns null for ids that are not in the
        // inflated layout.
        defineWidgets();
        shared = getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = shared.edit();
        // First-run defaults are written only while "firstTime" is absent or true. False is stored
        // with them, so they are written once and later changes are kept.
        if (shared.getBoolean("firstTime", true)) {
            editor.putBoolean("firstTime", false);
            editor.putString("phone", "");
            // Default PIN used by every button while "save_pass" is true or absent, until settings
            // replace it.
            editor.putString("password", "1234");
            // Inserted between "*99" and the voucher when a charge message is built, e.g.
            // "*1234*99" + "*141*" + voucher + "#".
            editor.putString("charge", "*141*");
            editor.putString("credit", "*555*1*2#");
            editor.putBoolean("firstActivity", true);
            editor.putString("adv", "");
            // commit() writes synchronously, so the defaults are on disk before any button can
            // read them.
            editor.commit();
        }
        // Separate flag from "firstTime": it defaults to true, so the intro starts on the first
        // launch. It is stored as false before the intro starts, so the intro appears only once
        // even if the user leaves it early.
        if (shared.getBoolean("isDemo", true)) {
            editor.putBoolean("isDemo", false);
            editor.commit();
            Intent i = new Intent(this, MyIntro2.class);
            startActivity(i);
        }

        Log.i("first", String.valueOf(shared.getBoolean("firstActivity", false)));
        // Opening settings also clears "firstActivity", which the first-run block had set to true.
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(myIntent);
                // Committed at once, so the flag outlives this activity.
                editor.putBoolean("firstActivity", false);
                editor.commit();
            }
        });
        // Must run after defineWidgets, since every listener is attached to a button field that it
        // fills in.
        buttonsListners();
    }

    /**
     * Runs only for configuration changes the activity handles itself; it then asks for portrait
     * orientation again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * On API 26 and above, READ_PHONE_STATE is asked for as well as SEND_SMS; below that, only
     * SEND_SMS. The request codes 122, 123 and 124 are matched in onRequestPermissionsResult.
     */
    private void requestPer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {


            // Taken whenever SEND_SMS is not granted; both permissions are then requested together
            // under code 122, so onRequestPermissionsResult checks two results.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {

                Log.e("PLAYGROUND", "Permission is not granted, requesting");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE},
                        122); // Требуем права

            } else {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("PLAYGROUND", "Permission is not granted, requesting");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS},
                            123); // Требуем права
                } else {
                    Log.e("PLAYGROUND", "Permission is granted");
                }
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("PLAYGROUND", "Permission is not granted, requesting");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                            124); // Требуем права
                } else {
                    Log.e("PLAYGROUND", "Permission is granted");
                }
            }
        } else {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                Log.e("PLAYGROUND", "Permission is not granted, requesting");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS},
                        123); // Требуем права
            } else {
                Log.e("PLAYGROUND", "Permission is granted");
            }
        }
    }

    /**
     * Any denial closes the activity with finish(). An empty grantResults, as when the request is
     * cancelled, is treated as a denial by the length check.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 123 and 124 each request a single permission, so only the first result is
        // examined.
        if (requestCode == 123 || requestCode == 124) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission granted
                Log.e("PLAYGROUND", "Permission has been granted");
            } else { // Permission not granted
                Log.e("PLAYGROUND", "123/124 Permission has been denied or request cancelled");
                finish();
            }
        }
        // Code 122 asked for SEND_SMS and READ_PHONE_STATE together; both must be granted for the
        // activity to stay open.
        if (requestCode == 122) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) { // Permission granted
                Log.e("PLAYGROUND", "Permission has been granted");
            } else { // Permission not granted
                Log.e("PLAYGROUND", " 122 Permission has been denied or request cancelled");
                finish();
            }
        }
    }

    /**
     * Looks up every command button in the inflated layout; the ids are used as they stand,
     * including z4_stattus.
     */
    void defineWidgets() {
        btn_arm = findViewById(R.id.arm);
        btn_disarm = findViewById(R.id.disarm);
        btn_on = findViewById(R.id.on);
        btn_off = findViewById(R.id.off);
        btn_z4_status = findViewById(R.id.z4_stattus);
        btn_alarm_stop = findViewById(R.id.alarm_stop);
        btn_check_charge = findViewById(R.id.check_charge);
        btn_open = findViewById(R.id.open);
        btn_setting = findViewById(R.id.settings);
        btn_g1_status = findViewById(R.id.g1_status);
        btn_charge = findViewById(R.id.charge);

    }

    /**
     * Dialog to show request of PIN
     *
     * @param btn which button it's listener has been called
     */
    void showPWDialog(Button btn) {
        // A new Dialog is built on every call and stored in the field, replacing any earlier one.
        // The switch on the button id attaches the OK listener for that command; an id not listed
        // gets no OK listener, and the dialog still opens with only Cancel working.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_pw);
        dialog.setTitle("\u0644\u0637\u0641\u0627 \u0631\u0645\u0632 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u064a\u064a\u062f ");
        // Keeps the soft keyboard up so the PIN can be typed at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Final so the listeners can capture it; its text is read when OK is clicked, not when the
        // dialog is built.
        final EditText pw_et = dialog.findViewById(R.id.PWeditTextVoucher);
        Button dialogButton = dialog.findViewById(R.id.PWbuttonVoucherOK);
        Button dialogButtonCancel = dialog.findViewById(R.id.PWbuttonVoucherCancel);
        // Suffix per button: arm "*21*", disarm "*31*", on "*41", off "*40", z4_stattus "*22*",
        // alarm_stop "*00", check_charge "*80", open "*11", g1_status "*01"; the charge case opens
        // a voucher dialog instead of sending at once.
        switch (btn.getId()) {
            case R.id.arm: {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pw = pw_et.getText().toString();
                        // Dismissed before validation, so on bad input the toast shows with the
                        // dialog already closed and the user must press the button again.
                        dialog.dismiss();
                        // An empty PIN and a missing phone number give the same toast.
                        if (pw.equals("") || shared.getString("phone", "").equals("")) {
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        } else {
                            // Catches a phone made only of whitespace: "  " passes the equals("")
                            // test above but trims to length 0.
                            if (shared.getString("phone", "").trim().length() == 0)
                                Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                            else {
                                // With PIN "1234" this is "*1234*21*", and sendSMSReject sends
                                // "!!*1234*21*".
                                String message = "*" + pw + "*21*";
                                notification = false;
                                sendSMSReject(shared.getString("phone", ""), message);
                            }
                        }
                    }
                });
                break;
            }
            // Same checks as arm; only the suffix differs, e.g. PIN "1234" gives "*1234*31*".
            case R.id.disarm: {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pw = pw_et.getText().toString();
                        dialog.dismiss();
                        if (pw.equals("") || shared.getString("phone", "").equals("")) {
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        } else {
                            if (shared.getString("phone", "").trim().length() == 0)
                                Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                            else {
                                notification = false;
                                sendSMSReject(shared.getString("phone", ""), "*" + pw + "*31*");
                            }
                        }
                    }
                });
                break;
            }
            case R.id.on: {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pw = pw_et.getText().toString();
                        dialog.dismiss();
                        if (pw.equals("") || shared.getString("phone", "").equals("")) {
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        } else {
                            if (shared.getString("phone", "").trim().length() == 0)
                                Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                            else {
                                // Unlike arm, no trailing "*": PIN "1234" gives "*1234*41".
                                String message = "*" + pw + "*41";
                                notification = false;
                                sendSMSReject(shared.getString("phone", ""), message);
                            }
                        }
                    }
                });
                break;
            }
            case R.id.off: {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pw = pw_et.getText().toString();
                        dialog.dismiss();
                        if (pw.equals("") || shared.getString("phone", "").equals("")) {
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        } else {
                            if (shared.getString("phone", "").trim().length() == 0)
                                Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                            else {
                                String message = "*" + pw + "*40";
                                notification = false;
                                sendSMSReject(shared.getString("phone", ""), message);
                            }
                        }
                    }
                });
                break;
            }
            case R.id.z4_stattus: {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pw = pw_et.getText().toString();
                        dialog.dismiss();
                        if (pw.equals("") || shared.getString("phone", "").equals("")) {
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        } else {
                            if (shared.getString("phone", "").trim().length() == 0)
                                Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                            else {
                                String message = "*" + pw + "*22*";
                                notification = false;
                                sendSMSReject(shared.getString("phone", ""), message);
                            }
                        }
                    }
                });
                break;
            }
            case R.id.alarm_stop: {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pw = pw_et.getText().toString();
                        dialog.dismiss();
                        if (pw.equals("") || shared.getString("phone", "").equals("")) {
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        } else {
                            if (shared.getString("phone", "").trim().length() == 0)
                                Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                            else {
                                // PIN "1234" gives "*1234*00", sent as "!!*1234*00".
                                String message = "*" + pw + "*00";
                                notification = false;
                                sendSMSReject(shared.getString("phone", ""), message);
                            }
                        }
                    }
                });
                break;
            }
            case R.id.check_charge: {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pw = pw_et.getText().toString();
                        dialog.dismiss();
                        if (pw.equals("") || shared.getString("phone", "").equals("")) {
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        } else {
                            if (shared.getString("phone", "").trim().length() == 0)
                                Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                            else {
                                String message = "*" + pw + "*80";
                                notification = false;
                                sendSMSReject(shared.getString("phone", ""), message);
                            }
                        }
                    }
                });
                break;
            }
            case R.id.open: {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pw = pw_et.getText().toString();
                        dialog.dismiss();
                        if (pw.equals("") || shared.getString("phone", "").equals("")) {
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        } else {
                            if (shared.getString("phone", "").trim().length() == 0)
                                Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                            else {
                                String message = "*" + pw + "*11";
                                notification = false;
                                sendSMSReject(shared.getString("phone", ""), message);
                            }
                        }
                    }
                });
                break;
            }
            case R.id.g1_status: {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pw = pw_et.getText().toString();
                        dialog.dismiss();
                        if (pw.equals("") || shared.getString("phone", "").equals("")) {
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        } else {
                            if (shared.getString("phone", "").trim().length() == 0)
                                Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                            else {
                                notification = false;
                                sendSMSReject(shared.getString("phone", ""), "*" + pw + "*01");
                            }
                        }
                    }
                });
                break;
            }
            // Two steps: the PIN typed here is captured, then a second dialog asks for the
            // voucher, and only its OK button sends the message.
            case R.id.charge: {
                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing first does not lose the typed text; pw_et still holds it when
                        // read on the next line.
                        dialog.dismiss();
                        String pw = pw_et.getText().toString();
                        // An empty PIN ends the flow with no toast, unlike the other cases, which
                        // report it; inside this branch only the phone checks can fail.
                        if (!pw.equals("")) {
                            if (pw.equals("") || shared.getString("phone", "").equals("")) {
                                Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                            } else {
                                if (shared.getString("phone", "").trim().length() == 0)
                                    Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                                else {
                                    // Kept local and final rather than stored in the field, so the
                                    // outer Cancel listener, which dismisses the field, cannot
                                    // close it; the outer dialog is already dismissed by then.
                                    final Dialog dialog2 = new Dialog(MainActivity.this);
                                    dialog2.setContentView(R.layout.dialog);
                                    dialog2.setTitle("\u06a9\u062f 16 \u0631\u0642\u0645\u06cc \u0634\u0627\u0631\u0698 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f ");
                                    dialog2.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                    // The voucher layout reuses the same view ids as the PIN
                                    // layout.
                                    final EditText pwvoucher_et = dialog2.findViewById(R.id.PWeditTextVoucher);
                                    Button pwdialogButton = dialog2.findViewById(R.id.PWbuttonVoucherOK);
                                    Button pwdialogButtonCancel = dialog2.findViewById(R.id.PWbuttonVoucherCancel);
                                    pwdialogButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog2.dismiss();
                                            // An empty voucher closes the dialog and sends
                                            // nothing, with no toast.
                                            if (!pwvoucher_et.getText().toString().equals("")) {
                                                Voucher = pwvoucher_et.getText().toString();
                                                // With PIN "1234", charge prefix "*141*" and voucher
                                                // "1111222233334444" the text is
                                                // "*1234*99*141*1111222233334444#", sent with a
                                                // leading "!!".
                                                String msg = "*" + pw + "*99" + shared.getString("charge", "") + Voucher + "#";
                                                Log.i("phone in btn", shared.getString("phone", ""));
                                                Log.i("Password in btn", shared.getString("phone", ""));
                                                notification = false;
                                                sendSMSReject(shared.getString("phone", ""), msg);
                                            }
                                        }
                                    });
                                    pwdialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog2.dismiss();
                                        }
                                    });
                                    dialog2.show();
                                }
                            }
                        }
                    }
                });
                break;
            }
        }
        // One Cancel listener serves every case; it dismisses the field dialog, which at this
        // point is the dialog built above.
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Shown only after all listeners are attached, so no tap can land on a button without one.
        dialog.show();
    }

    /**
     * Each listener follows one pattern: if "save_pass" is false it defers to showPWDialog with
     * its own button; otherwise it checks the stored password and phone, then a whitespace-only
     * phone, and only then sends.
     */
    void buttonsListners() {
        btn_arm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "save_pass" defaults to true when absent, so a fresh install sends with the
                // stored default PIN without prompting.
                if (!shared.getBoolean("save_pass", true)) {
                    showPWDialog(btn_arm);
                } else {
                    // Either an empty stored password or an empty phone shows the same toast and
                    // sends nothing.
                    if (shared.getString("password", "").equals("") || shared.getString("phone", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                    } else {
                        if (shared.getString("phone", "").trim().length() == 0)
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        else {
                            // With the stored default "1234" this becomes "*1234*21*", sent as
                            // "!!*1234*21*".
                            String message = "*" + shared.getString("password", "") + "*21*";
                            notification = false;
                            sendSMSReject(shared.getString("phone", ""), message);
                        }
                    }
                }
            }
        });

        btn_disarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!shared.getBoolean("save_pass", true)) {
                    showPWDialog(btn_disarm);
                } else {
                    if (shared.getString("password", "").equals("") || shared.getString("phone", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                    } else {
                        if (shared.getString("phone", "").trim().length() == 0)
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        else {
                            notification = false;
                            // Built inline; stored password "1234" gives "*1234*31*".
                            sendSMSReject(shared.getString("phone", ""), "*" + shared.getString("password", "") + "*31*");
                        }
                    }
                }
            }
        });

        btn_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!shared.getBoolean("save_pass", true)) {
                    showPWDialog(btn_on);
                } else {
                    if (shared.getString("password", "").equals("") || shared.getString("phone", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                    } else {
                        if (shared.getString("password", "").equals("") || shared.getString("phone", "").equals(""))
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        else {
                            if (shared.getString("phone", "").trim().length() == 0)
                                Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                            else {
                                // Stored password "1234" gives "*1234*41" with no trailing "*".
                                String message = "*" + shared.getString("password", "") + "*41";
                                notification = false;
                                sendSMSReject(shared.getString("phone", ""), message);
                            }
                        }
                    }
                }
            }
        });


        btn_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!shared.getBoolean("save_pass", true)) {
                    showPWDialog(btn_off);
                } else {
                    if (shared.getString("password", "").equals("") || shared.getString("phone", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                    } else {
                        if (shared.getString("phone", "").trim().length() == 0)
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        else {
                            // Stored password "1234" gives "*1234*40".
                            String message = "*" + shared.getString("password", "") + "*40";
                            notification = false;
                            sendSMSReject(shared.getString("phone", ""), message);
                        }
                    }
                }
            }
        });
        btn_z4_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!shared.getBoolean("save_pass", true)) {
                    showPWDialog(btn_z4_status);
                } else {
                    if (shared.getString("password", "").equals("") || shared.getString("phone", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                    } else {
                        if (shared.getString("phone", "").trim().length() == 0)
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        else {
                            String message = "*" + shared.getString("password", "") + "*22*";
                            notification = false;
                            sendSMSReject(shared.getString("phone", ""), message);
                        }
                    }
                }
            }
        });
        btn_alarm_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!shared.getBoolean("save_pass", true)) {
                    showPWDialog(btn_alarm_stop);
                } else {
                    if (shared.getString("password", "").equals("") || shared.getString("phone", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                    } else {
                        if (shared.getString("phone", "").trim().length() == 0)
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        else {
                            String message = "*" + shared.getString("password", "") + "*00";
                            notification = false;
                            sendSMSReject(shared.getString("phone", ""), message);
                        }
                    }
                }
            }
        });
        btn_check_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!shared.getBoolean("save_pass", true)) {
                    showPWDialog(btn_check_charge);
                } else {
                    if (shared.getString("password", "").equals("") || shared.getString("phone", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                    } else {
                        if (shared.getString("phone", "").trim().length() == 0)
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        else {
                            // Stored password "1234" gives "*1234*80".
                            String message = "*" + shared.getString("password", "") + "*80";
                            notification = false;
                            sendSMSReject(shared.getString("phone", ""), message);
                        }
                    }
                }
            }
        });
        btn_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!shared.getBoolean("save_pass", true)) {
                    showPWDialog(btn_open);
                } else {
                    if (shared.getString("password", "").equals("") || shared.getString("phone", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                    } else {
                        if (shared.getString("phone", "").trim().length() == 0)
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        else {
                            String message = "*" + shared.getString("password", "") + "*11";
                            notification = false;
                            sendSMSReject(shared.getString("phone", ""), message);
                        }
                    }
                }
            }
        });
        btn_g1_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!shared.getBoolean("save_pass", true)) {
                    showPWDialog(btn_g1_status);
                } else {
                    if (shared.getString("password", "").equals("") || shared.getString("phone", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                    } else {
                        if (shared.getString("phone", "").trim().length() == 0)
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        else {
                            notification = false;
                            // Stored password "1234" gives "*1234*01".
                            sendSMSReject(shared.getString("phone", ""), "*" + shared.getString("password", "") + "*01");
                        }
                    }
                }
            }
        });

        // In the stored-password path the order is the reverse of showPWDialog's charge case: the
        // voucher is asked for first and the stored password supplies the PIN.
        btn_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!shared.getBoolean("save_pass", true)) {
                    showPWDialog(btn_charge);
                } else {
                    if (shared.getString("password", "").equals("") || shared.getString("phone", "").equals("")) {
                        Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                    } else {
                        if (shared.getString("phone", "").trim().length() == 0)
                            Toast.makeText(getApplicationContext(), "\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !", Toast.LENGTH_SHORT).show();
                        else {
                            // Stored in the field so the OK and Cancel listeners below, which
                            // dismiss the field, close this dialog.
                            dialog = new Dialog(MainActivity.this);
                            dialog.setContentView(R.layout.dialog);
                            dialog.setTitle("\u06a9\u062f 16 \u0631\u0642\u0645\u06cc \u0634\u0627\u0631\u0698 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u06cc\u06cc\u062f ");
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            voucher_et = dialog.findViewById(R.id.PWeditTextVoucher);
                            Button dialogButton = dialog.findViewById(R.id.PWbuttonVoucherOK);
                            Button dialogButtonCancel = dialog.findViewById(R.id.PWbuttonVoucherCancel);
                            dialogButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // An empty voucher closes the dialog silently; a non-empty one
                                    // is kept in Voucher before any PIN handling.
                                    if (!voucher_et.getText().toString().equals("")) {
                                        Voucher = voucher_et.getText().toString();
                                        // Re-reads "save_pass" at click time. Since the outer
                                        // branch ran only with it true, this branch runs only if
                                        // it became false meanwhile, and showPWDialog's charge
                                        // case then asks for a PIN and a fresh voucher.
                                        if (!shared.getBoolean("save_pass", true)) {
                                            showPWDialog(btn_charge);
                                        } else {
                                            // Stored password "1234", charge prefix "*141*" and
                                            // voucher "1111222233334444" give
                                            // "*1234*99*141*1111222233334444#".
                                            String msg = "*" + shared.getString("password", "") + "*99" + shared.getString("charge", "") + Voucher + "#";
                                            Log.i("phone in btn", shared.getString("phone", ""));
                                            Log.i("Password in btn", shared.getString("phone", ""));
                                            notification = false;
                                            sendSMSReject(shared.getString("phone", ""), msg);
                                        }
                                    }
                                }

                            });
                            // Closes the voucher dialog without changing Voucher or sending
                            // anything.
                            dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * The menu key ends the whole process with System.exit(1) instead of opening the options menu;
     * every other key goes to the default handling, whose result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            System.exit(1);
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Back ends the whole process with System.exit(1) rather than just finishing this activity.
     */
    @Override
    public void onBackPressed() {
        System.exit(1);
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only request code 111 is handled, and only by logging the result code; all other results are
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111) {
            Log.e("hetpin", "got " + resultCode);
        }
    }

    /**
     * Walks the view tree depth first, detaching each background drawable's callback. Children are
     * visited before removeAllViews, because after removal getChildCount would be 0 and they would
     * be skipped.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    // Every command sent to the device is prefixed with "!!"
    private void sendSMSReject(String phone, String message) {
        // The phone number is passed on unchanged; e.g. "*1234*21*" leaves here as "!!*1234*21*",
        // and the actual sending is done by SendSMS.
        message = "!!" + message;
        sms.sendSMS(phone, message);
    }

}
