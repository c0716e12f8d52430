/*
 * Robolectric tests of the main screen: first-start defaults and intro, permission requests and
 * which answers close the app, the SMS text each command button builds, the PIN and voucher
 * dialogs, the sent-report toast, and exit on back or menu. Static helpers build a main screen
 * from stored preferences, collect started intents, type into the latest dialog and read what the
 * shadow SmsManager last sent; SettingsActivityTest and MyIntro2Test reuse them. setUp clears the
 * last sent message and the shared notification flag before each test, so sent() reflects only
 * that test's clicks.
 */
package com.ixnenex.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Parallel to CODES: a click on COMMANDS[i] must send the code CODES[i], so both arrays keep
     * the same length and order.
     */
    static final int[] COMMANDS = {R.id.arm, R.id.disarm, R.id.on, R.id.off, R.id.z4_stattus, R.id.alarm_stop,
            R.id.check_charge, R.id.open, R.id.g1_status};
    /**
     * The expected text is "!!*" + PIN + code; arm with PIN 1234 gives "!!*1234*21*".
     */
    static final String[] CODES = {"*21*", "*31*", "*41", "*40", "*22*", "*00", "*80", "*11", "*01"};

    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("data", Context.MODE_PRIVATE);
        clearSent();
    }

    /**
     * Resets MainActivity.notification as well as the last message; a flag left true by an earlier
     * report would otherwise suppress the next toast.
     */
    static void clearSent() {
        sms().clearLastSentTextMessageParams();
        MainActivity.notification = false;
    }

    static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    static String sent() {
        // Null when nothing was sent since the last clear, which lets assertNull(sent()) prove a
        // click sent no SMS.
        return sms().getLastSentTextMessageParams() == null ? null : sms().getLastSentTextMessageParams().getText();
    }

    /** The main screen as it is after the settings were saved once, permissions granted. */
    static MainActivity main(String phone, String password, boolean savePass) {
        Application app = RuntimeEnvironment.getApplication();
        // With both permissions already granted, the start asks for none, so no permission request
        // sits between the test and its clicks.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
        // firstTime false skips the defaults and intro; commit() writes synchronously, so the
        // activity built next reads these values.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("firstTime", false)
                .putBoolean("isDemo", false).putString("phone", phone).putString("password", password)
                .putString("charge", "*141*").putString("credit", "*555*1*2#").putBoolean("save_pass", savePass).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The intent of the activity of that class started since the last call, or null. */
    static Intent started(Activity activity, Class<?> started) {
        Intent found = null;
        // Drains the whole queue and keeps the last match, so a later call sees only activities
        // started after this one.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(started.getName())) {
                found = intent;
            }
        }
        return found;
    }

    static Dialog typeAndOk(String text) {
        // Always uses the newest dialog, so callers must open the PIN or voucher dialog first;
        // both use the same field and button ids.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.PWeditTextVoucher)).setText(text);
        dialog.findViewById(R.id.PWbuttonVoucherOK).performClick();
        return dialog;
    }

    @Test
    public void firstStartStoresDefaultsAsksPermissionsAndOpensIntroOnce() {
        // Nothing is stored yet, so this is a first start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", prefs.getString("phone", null));
        assertEquals("1234", prefs.getString("password", null));
        assertEquals("*141*", prefs.getString("charge", null));
        assertEquals("*555*1*2#", prefs.getString("credit", null));
        // With neither permission granted the request uses code 122; the next test sees 124 when
        // SEND_SMS alone is granted.
        assertEquals(122, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNotNull(started(activity, MyIntro2.class));
        // Every button needs a label after start, including charge and settings, which are not in
        // COMMANDS.
        for (int id : new int[]{R.id.arm, R.id.disarm, R.id.on, R.id.off, R.id.z4_stattus, R.id.g1_status,
                R.id.alarm_stop, R.id.open, R.id.check_charge, R.id.charge, R.id.settings}) {
            assertFalse(((Button) activity.findViewById(id)).getText().toString().isEmpty());
        }

        activity.onRequestPermissionsResult(122, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        // A change made before any save, here the toggle's wipe of the stored PIN, outlives the next start.
        activity.findViewById(R.id.settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(activity, SettingsActivity.class))
                .setup().get();
        ((ToggleButton) settings.findViewById(R.id.tongle_save_pass)).setChecked(false);
        settings.findViewById(R.id.buttonCancel).performClick();
        // The second start opens no intro and does not put the default 1234 back over the wiped
        // PIN.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(started(again, MyIntro2.class));
        assertEquals("", prefs.getString("password", null));
    }

    @Test
    public void missingPermissionsAreAskedAndAnyDenialOrCancelCloses() {
        // Only SEND_SMS is granted, so the request uses code 124.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(124, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Empty result arrays, as Android delivers for an interrupted request, also close the
        // screen.
        activity.onRequestPermissionsResult(124, new String[0], new int[0]);
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One denial among grants is enough to close.
        activity.onRequestPermissionsResult(122, new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Code 123 with its only permission granted leaves the screen open.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.SEND_SMS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
    }

    @Test
    public void commandsSendWithTheStoredPin() {
        // save_pass true, so each command uses the stored PIN and opens no dialog.
        MainActivity activity = main("09120000000", "1234", true);
        for (int i = 0; i < COMMANDS.length; i++) {
            activity.findViewById(COMMANDS[i]).performClick();
            assertEquals("09120000000", sms().getLastSentTextMessageParams().getDestinationAddress());
            // Destination is the stored phone; with PIN 1234 and i = 2 the text is "!!*1234*41".
            assertEquals("!!*1234" + CODES[i], sent());
        }
    }

    @Test
    public void commandsWithoutPhoneOrPasswordOnlyToast() {
        // Empty phone, a phone of three spaces and an empty PIN each count as missing.
        for (String[] stored : new String[][]{{"", "1234"}, {"   ", "1234"}, {"0912", ""}}) {
            MainActivity activity = main(stored[0], stored[1], true);
            for (int id : COMMANDS) {
                int toasts = ShadowToast.shownToastCount();
                activity.findViewById(id).performClick();
                // Exactly one toast per click and no SMS.
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
                assertNull(sent());
            }
        }
    }

    @Test
    public void commandsAskForThePinWhenItIsNotSaved() {
        // save_pass false with an empty stored PIN: each command opens the PIN dialog, and the
        // typed PIN goes into the text.
        MainActivity activity = main("0912", "", false);
        for (int i = 0; i < COMMANDS.length; i++) {
            activity.findViewById(COMMANDS[i]).performClick();
            Dialog dialog = typeAndOk("5555");
            // OK closes the dialog after a non-empty PIN.
            assertFalse(dialog.isShowing());
            assertEquals("!!*5555" + CODES[i], sent());
        }
    }

    @Test
    public void emptyPinOrMissingPhoneOrCancelSendsNothing() {
        // First loop: an empty typed PIN gives one toast per command and sends nothing.
        MainActivity activity = main("0912", "", false);
        for (int id : COMMANDS) {
            int toasts = ShadowToast.shownToastCount();
            activity.findViewById(id).performClick();
            typeAndOk("");
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
        }
        // A phone of one space counts as missing, so even a typed PIN sends nothing; the final
        // assertNull covers both loops and the cancel.
        activity = main(" ", "", false);
        for (int id : COMMANDS) {
            activity.findViewById(id).performClick();
            typeAndOk("5555");
        }
        activity.findViewById(R.id.arm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the PIN dialog without sending.
        dialog.findViewById(R.id.PWbuttonVoucherCancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(sent());
    }

    @Test
    public void chargeSendsTheVoucherWithTheStoredOrTypedPin() {
        MainActivity activity = main("0912", "1234", true);
        activity.findViewById(R.id.charge).performClick();
        // The voucher goes between the stored charge code and a closing #: "!!*1234" + "*99" +
        // "*141*" + "1111222233334444" + "#".
        typeAndOk("1111222233334444");
        assertEquals("!!*1234*99*141*1111222233334444#", sent());

        activity = main("0912", "", false);
        activity.findViewById(R.id.charge).performClick();
        // Without a saved PIN the charge button asks for the PIN first, then opens the voucher
        // dialog, typed on the next line.
        typeAndOk("5555");
        Dialog voucher = typeAndOk("9999");
        assertFalse(voucher.isShowing());
        assertEquals("!!*5555*99*141*9999#", sent());
    }

    @Test
    public void chargeWithEmptyVoucherOrPinSendsNothing() {
        MainActivity activity = main("0912", "1234", true);
        activity.findViewById(R.id.charge).performClick();
        // An empty voucher with the stored PIN sends nothing.
        typeAndOk("");
        activity = main("0912", "", false);
        activity.findViewById(R.id.charge).performClick();
        typeAndOk("5555");
        // PIN typed, then an empty voucher: still nothing sent.
        typeAndOk("");
        activity.findViewById(R.id.charge).performClick();
        // An empty PIN leaves that dialog as the latest, so no voucher dialog follows.
        Dialog pin = typeAndOk("");
        assertEquals(pin, ShadowDialog.getLatestDialog());
        assertNull(sent());
    }

    @Test
    public void sentReportShowsOneToastPerSend() throws Exception {
        MainActivity activity = main("0912", "1234", true);
        // A settings screen is also created, so per the SendSMS design more than one receiver gets
        // each report; the count checks only one toast shows.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.arm).performClick();
        // Fires the captured sent PendingIntent with RESULT_OK; idling the main looper then runs
        // the registered receivers.
        sms().getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.sms_sent), ShadowToast.getTextOfLatestToast());

        // No clearSent here, so the click itself must clear MainActivity.notification, or this
        // second report would show no toast.
        activity.findViewById(R.id.arm).performClick();
        // Any result other than RESULT_OK shows the not-sent text.
        sms().getLastSentTextMessageParams().getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        ShadowLooper.idleMainLooper();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.sms_not_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOrMenuEndsTheApp() {
        MainActivity activity = main("0912", "1234", true);
        // System.exit would end the test JVM, so a SecurityManager turns it into an exception
        // carrying the status; the previous manager is restored in finally.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Left empty so installing the manager and other checks pass.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            for (Runnable press : new Runnable[]{activity::onBackPressed,
                    () -> activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))}) {
                try {
                    press.run();
                    // Reached only when the press did not call System.exit.
                    throw new AssertionError("the app did not end");
                } catch (SecurityException e) {
                    // Back and menu must both exit with status 1.
                    assertEquals("exit 1", e.getMessage());
                }
            }
        } finally {
            System.setSecurityManager(before);
        }
    }
}
