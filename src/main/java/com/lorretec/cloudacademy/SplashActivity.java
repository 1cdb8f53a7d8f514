/*
 * Runs a server version check when the app starts and routes the user to the next screen. About 3
 * seconds after onResume, if the network is up, checkVersion sends the encrypted versionCode, and
 * processFinish decrypts and parses the reply. A mandatory update lets the user either open the
 * URL given in the reply or close the app. An optional update also lets them continue, and no
 * update goes straight to moveNextScreen, which opens MenuActivity or LoginActivity depending on
 * the stored login flag. The fields flagWSCallStatus and isPopupShowing keep onResume from
 * starting a new check while one is pending or a dialog is open.
 */
package com.lorretec.cloudacademy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorretec.cloudacademy.Classes.Utilities;
import com.lorretec.cloudacademy.Encryption.EncryptDecrypt;
import com.lorretec.cloudacademy.utilities.StringContainer;
import com.lorretec.cloudacademy.volley.VolleyRequestHandler;
import com.lorretec.cloudacademy.volley.VolleyResponseInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements StringContainer,
        VolleyResponseInterface {
	PackageInfo pInfo = null;
	/**
	 * True from the moment a check is scheduled until processFinish gets a "version" reply or the
	 * delayed task finds no network; while true, onResume schedules nothing.
	 */
	boolean flagWSCallStatus = false;
	/**
	 * True while either update dialog is on screen; only the dialog buttons set it back to false.
	 */
	boolean isPopupShowing = false;
	ProgressBar bar;
	/**
	 * elapsedRealtime of the last navigation, which moveNextScreen uses to drop a second
	 * navigation within 1000 ms.
	 */
	public long bLastClickTime = 0;
	public static final String mypreference = "login_pref";
	SharedPreferences sharedpreferences;

	Utilities utilities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		utilities = new Utilities(this);
		sharedpreferences = getSharedPreferences(mypreference, MODE_PRIVATE);
		try {
			// The versionCode read here is the value checkVersion sends; on failure only an error
			// toast is shown.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException nfe) {
			Toast.makeText(this, getString(R.string.msg_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		/**
		 * Internet is available or not
		 */
		if (!isPopupShowing && !flagWSCallStatus) {
			// The dialog buttons set isPopupShowing back to false, so after the update page is
			// opened and the user returns, onResume runs the version check again. The flag is set
			// here, so a resume within the delay does not post a second check.
			flagWSCallStatus = true;
			final Handler handler = new Handler();
			// The delay is 30 * 100 = 3000 ms, so the splash layout stays visible at least that
			// long before any network result.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (utilities.isNetworkConnectionAvailable()) {
						checkVersion();
					} else {
						// Clearing the flag lets the next onResume schedule another attempt.
						flagWSCallStatus = false;
						Toast.makeText(getApplicationContext(), getString(R.string.msg_no_internet),
								Toast.LENGTH_SHORT).show();
					}
				}
			}, 30 * 100);
		}
	}

	public void checkVersion() {
		// Set here too, so the flag holds even when checkVersion is called from somewhere other
		// than the onResume task.
		flagWSCallStatus = true;
		Map<String, String> params = new HashMap<String, String>();
		// The version code is sent as its decimal text, so versionCode 12 is encrypted as "12".
		params.put("versionNo", EncryptDecrypt.aesEnc_CBC(String.valueOf(pInfo.versionCode)));

		System.out.println("I/P version = " + new Gson().toJson(params));
		VolleyRequestHandler requestHandler = new VolleyRequestHandler(this);
		requestHandler.volleyResponseInterface = this;
		// The reply comes back through processFinish with the tag "version".
		requestHandler.StringRequest(this, getString(R.string.ws_versionNo),
				"version", params);
	}

	@Override
	public void processFinish(String response, String strValue) {
		if (strValue.equalsIgnoreCase("version")) {
			try {
				System.out.println("O/P version response= " + response);
				flagWSCallStatus = false;
				if (response != null) {
					// All double quotes are removed before decrypting, so a body that arrives as a
					// JSON string literal is reduced to the bare ciphertext.
					response = response.replace("\"", "");
					String decResponse = EncryptDecrypt.aesDec_CBC(response);
					// An empty decryption result is treated the same as a failed request.
					if (!decResponse.equals("")) {
						JSONObject jsonObject = new JSONObject(decResponse);
						if (jsonObject.getString("status").equalsIgnoreCase(
								"Success")) {
							// Values are compared case-insensitively. An UpdateAvailable or
							// mandatory value other than Yes or No does nothing and leaves the
							// user on the splash screen, and a missing key throws and ends in the
							// generic error toast.
							if (jsonObject.getString("UpdateAvailable")
									.equalsIgnoreCase("Yes")) {
								if (jsonObject.getString("mandatory")
										.equalsIgnoreCase("Yes")) {
									// The reply's message field is passed as the URL that the
									// dialog's Yes button opens.
									showDialogMandatoryUpdate(jsonObject
											.getString("message"));
								} else if (jsonObject.getString("mandatory")
										.equalsIgnoreCase("No")) {
									showDialogUpdateAvailable(jsonObject
											.getString("message"));
								}
							} else if (jsonObject.getString("UpdateAvailable")
									.equalsIgnoreCase("No")) {
								moveNextScreen();
							}
						} else if (jsonObject.getString("status")
								.equalsIgnoreCase("Fail")) {
							Toast.makeText(SplashActivity.this,
									jsonObject.getString("message"),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(this, getString(R.string.msg_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, getString(R.string.msg_error),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getString(R.string.msg_error),
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception ex) {
				Toast.makeText(this, getString(R.string.msg_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose: Yes opens msg with ACTION_VIEW, and
	 * No finishes the activity. isPopupShowing is set after show() so onResume starts no check
	 * while the dialog is open.
	 */
	public void showDialogMandatoryUpdate(final String msg) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						isPopupShowing = false;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
						startActivity(intent);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						isPopupShowing = false;
						finish();
						break;

				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.compulsary_update_available_msg)).setPositiveButton("Yes", dialogClickListener)
				.setCancelable(false)
				.setNegativeButton("No", dialogClickListener).show();
		isPopupShowing = true;
	}

	/**
	 * Same dialog as the mandatory one, except that No continues through moveNextScreen instead of
	 * closing the app.
	 */
	public void showDialogUpdateAvailable(final String msg) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						isPopupShowing = false;
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
						startActivity(intent);
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						isPopupShowing = false;
						moveNextScreen();
						break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.update_available_msg)).setPositiveButton("Yes", dialogClickListener)
				.setCancelable(false)
				.setNegativeButton("No", dialogClickListener).show();
		isPopupShowing = true;
	}

	/**
	 * Navigates after a 1000 ms delay. A second call within a second of the last navigation is
	 * dropped: for example, runs at elapsed 5000 and 5400 ms let only the first through. Both
	 * branches finish the splash screen, so Back does not return to it.
	 */
	public void moveNextScreen() {
		final Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
					return;
				}
				bLastClickTime = SystemClock.elapsedRealtime();
				// VerifyOTPActivity sets this flag to true after a successful OTP check.
				if (sharedpreferences.getBoolean("isUserLogedIn", false)) {
					Intent home = new Intent(SplashActivity.this, MenuActivity.class);
					startActivity(home);
					finish();
				} else {
					Intent home = new Intent(SplashActivity.this, LoginActivity.class);
					startActivity(home);
					finish();
				}
			}
		}, 1000);
	}
}
