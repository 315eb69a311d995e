/*
 * Takes decoded QR text from the launching Intent's "SCAN_RESULT" extra, turns it into a typed
 * ZXing ParsedResult, and shows it in a dialog whose buttons depend on that type. onCreate fills
 * the utility and result fields, and onClick later reads them, using the same type to decide which
 * QRUtility call a button makes. No click can happen before onCreate has set result, because the
 * dialog is only built after parsing.
 */
package com.fenrivik.qrscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;

/**
 * The launcher. The decoded QR text comes in the launching Intent's "SCAN_RESULT" extra; it is
 * parsed and shown in one alert whose buttons carry out the scan's job through QRUtility.
 */
public class MainActivity extends Activity implements DialogInterface.OnClickListener
{
	QRUtility utility;
	ParsedResult result;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		utility = new QRUtility(this);

		// With no extra, result stays null and no dialog is shown, so onClick can never run
		// against a null result.
		String text = getIntent().getStringExtra("SCAN_RESULT");
		if (text == null) {
			return;
		}
		// The Result carries no raw bytes or points, so the parser chooses the type from the text
		// alone; "tel:5551234" becomes TEL.
		result = ResultParser.parseResult(new Result(text, null, null, BarcodeFormat.QR_CODE));

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		// Since the dialog can't be cancelled, it only goes away through one of its buttons.
		dialog.setCancelable(false);
		// A contact supports three actions, which map to the positive, neutral and negative
		// buttons that onClick checks.
		if (result.getType() == ParsedResultType.ADDRESSBOOK) {
			dialog.setMessage(utility.getAddressBookDisplayValue(result));
			dialog.setPositiveButton("Add contact", this);
			dialog.setNeutralButton("Call", this);
			dialog.setNegativeButton("Map", this);
		} else {
			dialog.setMessage(result.getDisplayResult());
			String action = null;
			// Any type not listed here, such as plain text, leaves action null, so only Close is
			// shown.
			switch (result.getType()) {
				case EMAIL_ADDRESS:
				case SMS:
					action = "Send";
					break;
				case TEL:
					action = "Call";
					break;
				case URI:
					action = "Open";
					break;
				case GEO:
					action = "Map";
					break;
				case WIFI:
					action = "Connect";
					break;
				default:
					break;
			}
			if (action != null) {
				dialog.setPositiveButton(action, this);
			}
			dialog.setNegativeButton("Close", null);
		}
		dialog.show();
	}

	/**
	 * Carries out the tapped button's job. Close has no listener: the dialog goes by itself.
	 */
	public void onClick(DialogInterface dialog, int which)
	{
		// This switches on the same type as onCreate, so a button's label and the job it triggers
		// stay matched.
		switch (result.getType()) {
			case ADDRESSBOOK:
				if (which == DialogInterface.BUTTON_POSITIVE) {
					utility.insertAddressBook(result);
				} else if (which == DialogInterface.BUTTON_NEUTRAL) {
					utility.dialCall(utility.getAddressBookCellNumberByOrder(result));
				} else {
					utility.openGEO(utility.getAddressBookAddressByOrder(result));
				}
				break;
			case EMAIL_ADDRESS:
				utility.sendEMail(result);
				break;
			case SMS:
				utility.sendSMS(result);
				break;
			case TEL:
				utility.dialCall(((TelParsedResult) result).getNumber());
				break;
			case URI:
				utility.openURL(((URIParsedResult) result).getURI());
				break;
			case GEO:
				GeoParsedResult geo = (GeoParsedResult) result;
				// For "geo:40.7,-74.0", this builds the query "40.7,-74.0".
				utility.openGEO(geo.getLatitude() + "," + geo.getLongitude());
				break;
			case WIFI:
				utility.connectWIFI(result, result.getDisplayResult());
				break;
			default:
				break;
		}
	}
}
