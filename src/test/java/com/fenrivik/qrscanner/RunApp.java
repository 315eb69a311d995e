/*
 * Runs the app once from the command line. It launches MainActivity with the "scan" property,
 * prints the dialog's message and its labelled buttons, and clicks the one whose label equals
 * "tap". It then prints what the click caused: either the Intent that was started along with its
 * extras, or a new alert. After a Connect click, it also prints every configured Wi-Fi network.
 */
package com.fenrivik.qrscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start under Robolectric, which stands in for the phone; the launching Intent stands
 * in for the camera. Not a test: it does the host's and the user's part only.
 * mvn -q test -Dtest=RunApp -Dscan='<decoded text>' [-Dtap='<button word>'] [-Dnoapps=true]
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp
{
	@Test
	public void run() throws Exception
	{
		// This makes starting an unresolvable activity fail, so the error alert can be seen.
		if (Boolean.getBoolean("noapps")) {
			shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("SCAN_RESULT", System.getProperty("scan"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		// This is null when no scan was given, because onCreate returns before building a dialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		if (dialog == null) {
			System.out.println("no dialog");
			return;
		}
		System.out.println(shadowOf(dialog).getMessage());
		String tap = System.getProperty("tap");
		Button tapped = null;
		for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
			Button button = dialog.getButton(which);
			// Only buttons with a label are listed; a button the dialog never set has empty text.
			if (button != null && button.getText().length() > 0) {
				System.out.println("[" + button.getText() + "]");
				if (button.getText().toString().equals(tap)) {
					tapped = button;
				}
			}
		}
		// If no tap was given, or its word matches no label, the run ends after listing the
		// buttons.
		if (tapped == null) {
			return;
		}
		System.out.println("tapped " + tap);
		tapped.performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started != null) {
			System.out.println("intent action=" + started.getAction() + " data=" + started.getData() + " type=" + started.getType());
			Bundle extras = started.getExtras();
			if (extras != null) {
				for (String key : extras.keySet()) {
					Object value = extras.get(key);
					System.out.println("  " + key + "=" + (value instanceof String[] ? Arrays.toString((String[]) value) : value));
				}
			}
		} else if (ShadowAlertDialog.getLatestDialog() != dialog) {
			System.out.println("alert: " + shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
		}
		// The tap value can't be null here, because a button was matched against it.
		if (tap.equals("Connect")) {
			WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
			// The list is polled for up to 50 × 100 ms = 5 s in case the network shows up after
			// the click returns, and polling stops as soon as any network is there.
			for (int i = 0; i < 50 && networks.isEmpty(); i++) {
				Thread.sleep(100);
				networks = wifi.getConfiguredNetworks();
			}
			System.out.println(networks.size() + " network(s)");
			for (WifiConfiguration conf : networks) {
				String keyManagement = "";
				// Each set bit of the key-management BitSet is mapped to its name, so WPA_PSK
				// prints as a word rather than a number.
				for (int bit = conf.allowedKeyManagement.nextSetBit(0); bit >= 0; bit = conf.allowedKeyManagement.nextSetBit(bit + 1)) {
					keyManagement += WifiConfiguration.KeyMgmt.strings[bit] + " ";
				}
				System.out.println("  SSID=" + conf.SSID + " keyManagement=" + keyManagement.trim()
						+ " preSharedKey=" + conf.preSharedKey + " wepKeys[0]=" + conf.wepKeys[0]);
			}
		}
	}
}
