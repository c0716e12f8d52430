package com.ixnenex.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.widget.Toast;

/**
 * Hands a text to Android's SmsManager and shows one toast when Android reports it sent or not
 * sent. Every screen makes its own SendSMS, so one report reaches each of their receivers:
 * MainActivity.notification, cleared by the caller before each send, lets only the first show it.
 */
public class SendSMS {

    private static final String SENT = "com.ixnenex.sms.SMS_SENT";
    private final Context context;

    public SendSMS(Context context) {
        this.context = context;
        BroadcastReceiver sentReport = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (MainActivity.notification) {
                    return;
                }
                MainActivity.notification = true;
                Toast.makeText(c, getResultCode() == Activity.RESULT_OK ? R.string.sms_sent : R.string.sms_not_sent,
                        Toast.LENGTH_SHORT).show();
            }
        };
        IntentFilter filter = new IntentFilter(SENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(sentReport, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(sentReport, filter);
        }
    }

    public void sendSMS(String phone, String message) {
        PendingIntent sent = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT).setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE);
        SmsManager.getDefault().sendTextMessage(phone, null, message, sent, null);
    }
}
