/*
 * Lets the user enter a phone number, password, charge and credit value and stores them in the
 * private "data" preferences. On the save-and-send path it also texts a command built from those
 * values to the stored number through SendSMS. onCreate binds the widgets, fills them from
 * preferences and only then attaches listeners, so restoring the saved state triggers no listener.
 * When the save-password toggle is off, the password is typed into a dialog and used only in the
 * outgoing text; otherwise the password field is saved and used. Back and cancel return to
 * MainActivity, and two static flags on MainActivity are cleared along the way.
 */
package com.ixnenex.sms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

public class SettingsActivity extends Activity implements OnClickListener {
	/**
	 * Static, so it is shared process-wide; while it is true, any restart of this screen finishes
	 * it at once (see onRestart).
	 */
	public static boolean FROM_ADV = false;
	/**
	 * Opened in onCreate on the private "data" file; every read or write of settings depends on it
	 * being set first.
	 */
	private SharedPreferences shared;
	/**
	 * One editor is reused for all writes; each save path calls commit, so values are written
	 * synchronously before finish runs.
	 */
	private SharedPreferences.Editor editor;
	EditText phone, password, credit, charge;
	Button btn_save, btn_save_and_send, cancel_btn, help_btn;
	ToggleButton tongle_save_pass;
	/**
	 * Holds the most recently created password or help dialog; cancel and return handlers dismiss
	 * whatever this field refers to when they are clicked.
	 */
	Dialog dialog;
	SendSMS sms;

	/**
	 * Asks for the password in a dialog, then validates and saves the form and sends the command
	 * text. The typed password goes only into the message; the stored password is whatever the
	 * password field holds. sendSMSReject adds the "!!", so with pw 1234 and credit 5 the text
	 * sent is !!*1234*815.
	 */
	void showPWDialog() {
		dialog = new Dialog(SettingsActivity.this);
		dialog.setContentView(R.layout.dialog_pw);
		dialog.setTitle("\u0644\u0637\u0641\u0627 \u0631\u0645\u0632 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u064a\u064a\u062f ");
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		final EditText pw_et = dialog
				.findViewById(R.id.PWeditTextVoucher);
		Button dialogButton = dialog
				.findViewById(R.id.PWbuttonVoucherOK);
		Button dialogButtonCancel = dialog
				.findViewById(R.id.PWbuttonVoucherCancel);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String pw = pw_et.getText().toString();
				// Phone, charge and the dialog password must all be non-empty; credit is checked
				// separately below with the same toast, so an empty credit also blocks saving.
				if (phone.getText().toString().equals("")
						|| charge.getText().toString().equals("")
						|| pw.equals(""))
					Toast.makeText(
							getApplicationContext(),
							"\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !",
							Toast.LENGTH_SHORT).show();
				else if (credit.getText().toString().equals("")) {
					Toast.makeText(
							getApplicationContext(),
							"\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !",
							Toast.LENGTH_SHORT).show();
				} else {
					String phoneNumber = phone.getText().toString();
					// Clearing firstTime keeps MainActivity's defaults off these values.
					editor.putBoolean("firstTime", false);
					editor.putString("phone", phoneNumber);
					editor.putString("password", password.getText().toString());
					editor.putString("charge", charge.getText().toString());
					editor.putString("credit", credit.getText().toString());
					editor.commit();
					// Reads the value back from preferences, so this logs what was committed
					// rather than the field text.
					Log.i("phone set", shared.getString("phone", ""));
					Toast.makeText(SettingsActivity.this, "\u0630\u062e\u064a\u0631\u0647 \u0634\u062f",
							Toast.LENGTH_SHORT).show();
					MainActivity.notification = false;
					// Number and credit are read from preferences after the commit above, so they
					// match what was just saved.
					sendSMSReject(shared.getString("phone", ""), "*" + pw
							+ "*" + "81" + shared.getString("credit", ""));
					finish();
				}
			}
		});
		dialogButtonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Same validation and saving as showPWDialog, but the entered password is only checked for
	 * being non-empty; no text is sent and MainActivity.notification is left unchanged.
	 */
	void showPWDialogOnly() {
		dialog = new Dialog(SettingsActivity.this);
		dialog.setContentView(R.layout.dialog_pw);
		dialog.setTitle("\u0644\u0637\u0641\u0627 \u0631\u0645\u0632 \u0631\u0627 \u0648\u0627\u0631\u062f \u0646\u0645\u0627\u064a\u064a\u062f ");
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		final EditText pw_et = dialog
				.findViewById(R.id.PWeditTextVoucher);
		Button dialogButton = dialog
				.findViewById(R.id.PWbuttonVoucherOK);
		Button dialogButtonCancel = dialog
				.findViewById(R.id.PWbuttonVoucherCancel);
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final String pw = pw_et.getText().toString();
				if (phone.getText().toString().equals("")
						|| charge.getText().toString().equals("")
						|| pw.equals(""))
					Toast.makeText(
							getApplicationContext(),
							"\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !",
							Toast.LENGTH_SHORT).show();
				else if (credit.getText().toString().equals("")) {
					Toast.makeText(
							getApplicationContext(),
							"\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !",
							Toast.LENGTH_SHORT).show();
				} else {
					String phoneNumber = phone.getText().toString();
					editor.putBoolean("firstTime", false);
					editor.putString("phone", phoneNumber);
					editor.putString("password", password.getText().toString());
					editor.putString("charge", charge.getText().toString());
					editor.putString("credit", credit.getText().toString());
					editor.commit();
					Log.i("phone set", shared.getString("phone", ""));
					Toast.makeText(SettingsActivity.this, "\u0630\u062e\u064a\u0631\u0647 \u0634\u062f",
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		dialogButtonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// Must come before defineWidget, which reads save_pass from these preferences.
		shared = getSharedPreferences("data", MODE_PRIVATE);
		editor = shared.edit();
		sms = new SendSMS(getApplicationContext());

		MainActivity.inMainPage = false;
		// Order matters: widgets are bound, then filled from preferences, then listeners attached,
		// so setChecked and the appends fire no listener.
		defineWidget();
		setDataIntoDesign();
		ButtonListner();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Lets other code close this screen the next time it comes back from the stopped state.
		if (FROM_ADV)
			this.finish();

	}

	/**
	 * this method handles the back key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and replaced by starting MainActivity; every other key gets the
		// default handling.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
			// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
			// activities above it, including this one, are removed.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * this method goes to MainActivity if we press back key.
	 */
	@Override
	public void onBackPressed() {
		// Starts MainActivity without the CLEAR_TOP flag used elsewhere and does not call super,
		// so this activity is not finished here.
		Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void defineWidget() {

		phone = findViewById(R.id.editText1);
		password = findViewById(R.id.editText2);
		// The ids cross over: charge comes from editText4 and credit from editText3.
		charge = findViewById(R.id.editText4);
		credit = findViewById(R.id.editText3);
		btn_save_and_send = findViewById(R.id.buttonSaveAndSend);
		cancel_btn = findViewById(R.id.buttonCancel);
		help_btn = findViewById(R.id.buttonHelp);
		btn_save = findViewById(R.id.btn_save);
		tongle_save_pass = findViewById(R.id.tongle_save_pass);
		// Defaults to on when no choice has been saved; no listener is attached yet, so this does
		// not clear the password.
		tongle_save_pass.setChecked(shared.getBoolean("save_pass", true));
	}

	private void ButtonListner() {
		for (int id : new int[] { R.id.btn_info_1, R.id.btn_info_2, R.id.btn_info_3, R.id.btn_info_4, R.id.btn_demo })
			findViewById(id).setOnClickListener(this);
		tongle_save_pass.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Turning the toggle off wipes both the field and the stored password immediately,
				// before any save button is pressed; turning it back on restores nothing.
				if (!isChecked) {
					password.setText("");
					editor.putString("password", password.getText().toString());
					editor.commit();
				}
			}
		});
		btn_save_and_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The toggle state is persisted even if the validation below fails.
				boolean isChecked = tongle_save_pass.isChecked();
				editor.putBoolean("save_pass", isChecked);
				editor.commit();
				if (!isChecked) {
					showPWDialog();

				} else {
					if (phone.getText().toString().equals("")
							|| charge.getText().toString().equals("")
							|| password.getText().toString().equals(""))
						Toast.makeText(
								getApplicationContext(),
								"\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !",
								Toast.LENGTH_SHORT).show();
					else if (credit.getText().toString().equals("")) {
						Toast.makeText(
								getApplicationContext(),
								"\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !",
								Toast.LENGTH_SHORT).show();
					} else {
						String phoneNumber = phone.getText().toString();
						editor.putBoolean("firstTime", false);
						editor.putString("phone", phoneNumber);
						editor.putString("password", password.getText()
								.toString());
						editor.putString("charge", charge.getText().toString());
						editor.putString("credit", credit.getText().toString());
						editor.commit();
						Log.i("phone set", shared.getString("phone", ""));
						Toast.makeText(SettingsActivity.this, "\u0630\u062e\u064a\u0631\u0647 \u0634\u062f",
								Toast.LENGTH_SHORT).show();
						MainActivity.notification = false;
						// With password 1234 and credit 5 this builds *1234*815, which
						// sendSMSReject sends as !!*1234*815.
						sendSMSReject(shared.getString("phone", ""), "*"
								+ shared.getString("password", "") + "*" + "81"
								+ shared.getString("credit", ""));
						finish();
					}
				}

			}
		});
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same persistence and validation as save-and-send, but no text is sent and
				// MainActivity.notification is left unchanged.
				boolean isChecked = tongle_save_pass.isChecked();
				editor.putBoolean("save_pass", isChecked);
				editor.commit();
				if (!isChecked) {
					showPWDialogOnly();
				} else {
					if (phone.getText().toString().equals("")
							|| charge.getText().toString().equals("")
							|| password.getText().toString().equals(""))
						Toast.makeText(
								getApplicationContext(),
								"\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !",
								Toast.LENGTH_SHORT).show();
					else if (credit.getText().toString().equals("")) {
						Toast.makeText(
								getApplicationContext(),
								"\u0634\u0645\u0627\u0631\u0647 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a \u062f\u0631 \u0628\u062e\u0634 \u062a\u0646\u0638\u06cc\u0645\u0627\u062a \u0648\u0627\u0631\u062f \u0646\u0634\u062f\u0647 !",
								Toast.LENGTH_SHORT).show();
					} else {
						String phoneNumber = phone.getText().toString();
						editor.putBoolean("firstTime", false);
						editor.putString("phone", phoneNumber);
						editor.putString("password", password.getText()
								.toString());
						editor.putString("charge", charge.getText().toString());
						editor.putString("credit", credit.getText().toString());
						editor.commit();
						Log.i("phone set", shared.getString("phone", ""));
						Toast.makeText(SettingsActivity.this, "\u0630\u062e\u064a\u0631\u0647 \u0634\u062f",
								Toast.LENGTH_SHORT).show();
						finish();
					}

				}

			}
		});
		cancel_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Unsaved edits are discarded; only the toggle state written by earlier save
				// clicks remains stored.
				Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		help_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reassigns the shared dialog field, so the return button dismisses this help
				// dialog.
				dialog = new Dialog(SettingsActivity.this);
				dialog.setContentView(R.layout.help_dialog);
				dialog.setTitle("\u062a\u0648\u0636\u06cc\u062d\u0627\u062a");
				Button dialogButton = dialog
						.findViewById(R.id.buttonReturn);
				dialogButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
	}

	void setDataIntoDesign() {
		// Empty stored values are skipped; append adds to any text already in the field rather
		// than replacing it.
		if (!shared.getString("phone", "").equals(""))
			phone.append(shared.getString("phone", ""));
		if (!shared.getString("password", "").equals(""))
			password.append(shared.getString("password", ""));
		if (!shared.getString("charge", "").equals(""))
			charge.append(shared.getString("charge", ""));
		if (!shared.getString("credit", "").equals(""))
			credit.append(shared.getString("credit", ""));
	}

	/**
	 * Prefixes every outgoing message with "!!" before handing it to SendSMS; callers pass the
	 * number read from preferences.
	 */
	private void sendSMSReject(String phone, String message) {
		message = "!!" + message;
		sms.sendSMS(phone, message);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_settings, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the settings layout's view tree as the activity is torn down; System.gc only
		// requests a collection.
		unbindDrawables(findViewById(R.id.root2));
		System.gc();
	}

	// Detaches background drawables and child views recursively so the layout can be freed.
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			// Children are visited before removeAllViews, so every descendant's background
			// callback is cleared first.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	void showInforDialog(String text) {
		// A local final reference lets the OK button dismiss exactly this dialog without touching
		// the shared dialog field.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.infor);
		((TextView) dialog.findViewById(R.id.tv_header)).setText("\u062a\u0648\u0636\u06cc\u062d");
		TextView tv_text = dialog.findViewById(R.id.tv_info);
		tv_text.setText(text);
		Button btn_ok = dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Same as showInforDialog, but the body is the image resource passed as id.
	 */
	void showInforDialogImage(int id) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.infor_image);
		((TextView) dialog.findViewById(R.id.tv_header)).setText("\u062a\u0648\u0636\u06cc\u062d");
		ImageView iv_info = dialog.findViewById(R.id.iv_info);
		iv_info.setImageResource(id);
		Button btn_ok = dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View view) {
		// Maps each info button to its explanatory image and the demo button to the intro slides;
		// any other id does nothing.
		switch (view.getId()) {
		case R.id.btn_info_1:
			showInforDialogImage(R.drawable.info1);
			break;
		case R.id.btn_info_2:
			showInforDialogImage(R.drawable.info2);
			break;
		case R.id.btn_info_3:
			showInforDialogImage(R.drawable.info3_2);
			break;
		case R.id.btn_info_4:
			showInforDialogImage(R.drawable.info4_2);
			break;
		case R.id.btn_demo:
			Intent intent = new Intent(SettingsActivity.this, MyIntro2.class);
			startActivity(intent);
			break;

		}
	}
}
