/*
 * Robolectric tests of the settings screen opened from a main screen built with phone 0912, PIN
 * 1234 and a saved PIN. They check that the four fields show and save stored values, that
 * save-and-send also texts the credit code, that any empty field blocks both buttons, the PIN
 * dialog when the PIN is not kept, the help, info and demo buttons, and that cancel and back
 * return to the main screen. Helpers from MainActivityTest supply preferences, the sent text and
 * dialog input.
 */
package com.ixnenex.sms;

import static com.ixnenex.sms.MainActivityTest.clearSent;
import static com.ixnenex.sms.MainActivityTest.sent;
import static com.ixnenex.sms.MainActivityTest.started;
import static com.ixnenex.sms.MainActivityTest.typeAndOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
        // Clears the last message and notification flag so assertNull(sent()) sees only this test.
        clearSent();
    }

    /** The settings screen as the main screen's settings button opens it. */
    static SettingsActivity settings() {
        MainActivity main = MainActivityTest.main("0912", "1234", true);
        main.findViewById(R.id.settings).performClick();
        // Uses the intent the settings click queued, so SettingsActivity is built as the app
        // starts it.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static String text(SettingsActivity settings, int id) {
        return ((EditText) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void fieldsShowTheStoredValuesAndSaveStoresThem() {
        SettingsActivity settings = settings();
        // editText1 to editText4 hold the phone, PIN, credit code and charge code in that order.
        assertEquals("0912", text(settings, R.id.editText1));
        assertEquals("1234", text(settings, R.id.editText2));
        assertEquals("*555*1*2#", text(settings, R.id.editText3));
        assertEquals("*141*", text(settings, R.id.editText4));
        ((EditText) settings.findViewById(R.id.editText1)).setText("0935");
        ((EditText) settings.findViewById(R.id.editText4)).setText("*140*");
        int toasts = ShadowToast.shownToastCount();
        settings.findViewById(R.id.btn_save).performClick();
        // Plain save shows one toast, closes, writes firstTime false and sends no SMS.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(settings.isFinishing());
        assertEquals("0935", prefs.getString("phone", null));
        assertEquals("*140*", prefs.getString("charge", null));
        assertFalse(prefs.getBoolean("firstTime", true));
        assertNull(sent());
    }

    @Test
    public void saveAndSendAlsoAsksForTheCredit() {
        SettingsActivity settings = settings();
        ((EditText) settings.findViewById(R.id.editText3)).setText("*140*11#");
        settings.findViewById(R.id.buttonSaveAndSend).performClick();
        // Save-and-send texts "!!*" + PIN + "*81" + credit code: PIN 1234 and credit *140*11# give
        // "!!*1234*81*140*11#".
        assertEquals("!!*1234*81*140*11#", sent());
        assertEquals("*140*11#", prefs.getString("credit", null));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void anEmptyFieldStoresAndSendsNothing() {
        // Each of the four fields emptied, tried against both buttons: eight fresh screens.
        for (int field : new int[]{R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4}) {
            for (int button : new int[]{R.id.btn_save, R.id.buttonSaveAndSend}) {
                SettingsActivity settings = settings();
                ((EditText) settings.findViewById(field)).setText("");
                int toasts = ShadowToast.shownToastCount();
                settings.findViewById(button).performClick();
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
                // The screen stays open and the stored phone and PIN keep their earlier values.
                assertFalse(settings.isFinishing());
                assertEquals("0912", prefs.getString("phone", null));
                assertEquals("1234", prefs.getString("password", null));
                assertNull(sent());
            }
        }
    }

    @Test
    public void withoutSavedPasswordTheSaveButtonsAskForThePin() {
        SettingsActivity settings = settings();
        ((ToggleButton) settings.findViewById(R.id.tongle_save_pass)).setChecked(false);
        assertEquals("", text(settings, R.id.editText2));
        assertEquals("", prefs.getString("password", null));

        settings.findViewById(R.id.btn_save).performClick();
        // Plain save asks for a PIN too, but sends nothing and stores save_pass false.
        typeAndOk("5555");
        assertTrue(settings.isFinishing());
        assertFalse(prefs.getBoolean("save_pass", true));
        assertNull(sent());

        settings = settings();
        ((ToggleButton) settings.findViewById(R.id.tongle_save_pass)).setChecked(false);
        settings.findViewById(R.id.buttonSaveAndSend).performClick();
        // An empty PIN keeps the screen open; the retry with 5555 then sends using the stored
        // credit code *555*1*2#.
        typeAndOk("");
        assertFalse(settings.isFinishing());
        typeAndOk("5555");
        assertEquals("!!*5555*81*555*1*2#", sent());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void helpInformationAndDemoOpen() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.buttonHelp).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.buttonReturn).performClick();
        assertFalse(help.isShowing());

        // Parallel arrays: info button i must show picture i, checked through the drawable's
        // resource id.
        int[] buttons = {R.id.btn_info_1, R.id.btn_info_2, R.id.btn_info_3, R.id.btn_info_4};
        int[] pictures = {R.drawable.info1, R.drawable.info2, R.drawable.info3_2, R.drawable.info4_2};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            Dialog info = ShadowDialog.getLatestDialog();
            ImageView picture = info.findViewById(R.id.iv_info);
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
            info.findViewById(R.id.btn_ok).performClick();
            assertFalse(info.isShowing());
        }

        settings.findViewById(R.id.btn_demo).performClick();
        // Demo starts the intro.
        assertNotNull(started(settings, MyIntro2.class));
    }

    @Test
    public void cancelAndBackReturnToTheMainScreen() {
        SettingsActivity settings = settings();
        // Cancel, the back key and onBackPressed each start MainActivity; started() drains the
        // queue, so each check sees only its own start.
        settings.findViewById(R.id.buttonCancel).performClick();
        assertNotNull(started(settings, MainActivity.class));
        settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(started(settings, MainActivity.class));
        settings.onBackPressed();
        assertNotNull(started(settings, MainActivity.class));
    }
}
