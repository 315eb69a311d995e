/*
 * Robolectric tests drive MainActivity the way a scan would: they put text in "SCAN_RESULT", tap a
 * dialog button and then inspect the Intent that was started, the Wi-Fi networks that were added,
 * or the message of the newest alert. Other tests call QRUtility directly, either with a null
 * Context for the getters that need none, or with a bare activity. The helpers tap, started and
 * connect share one order of steps: launch, click, drain the main looper, then wait for any new
 * threads.
 */
package com.fenrivik.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class QRScannerTest
{
	/**
	 * This contact has two addresses (work, then home) and three phones typed WORK, HOME and CELL,
	 * so the tests can see which one each action picks.
	 */
	static final String VCARD = "BEGIN:VCARD\nN:Doe;Jane\nTITLE:Engineer\nORG:Acme\n"
			+ "ADR;TYPE=WORK:;;2 Oak Ave;Shelbyville;;;\nADR;TYPE=HOME:;;1 Main St;Springfield;;;\n"
			+ "TEL;TYPE=WORK:5550001\nTEL;TYPE=HOME:5550002\nTEL;TYPE=CELL:5550003\n"
			+ "EMAIL;TYPE=WORK:jane@example.com\nURL:http://example.com\nNOTE:Met at the fair\nEND:VCARD";

	/** Launches the app with a scan, taps one button of its dialog and waits for what the tap started. */
	static MainActivity tap(String scan, int which) throws InterruptedException
	{
		// setup() runs onCreate through to resume, so the dialog is already showing when the click
		// happens.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("SCAN_RESULT", scan)).setup().get();
		// The threads that exist before the click are recorded, so that any thread the tap starts
		// can be picked out afterwards.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Each new thread is joined for up to 5 s, so background work finishes before the caller
		// asserts anything.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(thread)) {
				thread.join(5000);
			}
		}
		return activity;
	}

	static Intent started(String scan, int which) throws InterruptedException
	{
		return shadowOf(tap(scan, which)).getNextStartedActivity();
	}

	/** Taps Connect for a Wi-Fi scan and gives the network that it added, or null. */
	static WifiConfiguration connect(String scan) throws InterruptedException
	{
		// The new network is expected to be appended, so it sits at index count; if the list
		// didn't grow, the result is null.
		int count = wifi().getConfiguredNetworks().size();
		tap(scan, DialogInterface.BUTTON_POSITIVE);
		List<WifiConfiguration> networks = wifi().getConfiguredNetworks();
		return networks.size() > count ? networks.get(count) : null;
	}

	static WifiManager wifi()
	{
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	static ParsedResult parse(String text)
	{
		// This parses the same way as MainActivity, so the utility sees the same result types as
		// in the app.
		return ResultParser.parseResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
	}

	@Test
	public void contactIsShownOneItemALine()
	{
		Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("SCAN_RESULT", VCARD)).setup();
		// Each field gets its own line, and phone numbers come back dashed, for example 5550001 as
		// 555-0001.
		assertEquals("Jane Doe\nEngineer\nAcme\n2 Oak Ave Shelbyville\n1 Main St Springfield\n"
				+ "555-0001\n555-0002\n555-0003\njane@example.com\nhttp://example.com\nMet at the fair", alert());
	}

	@Test
	public void addContactFillsTheInsertIntent() throws Exception
	{
		Intent intent = started(VCARD, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_INSERT_OR_EDIT, intent.getAction());
		assertEquals("Jane Doe", intent.getStringExtra("name"));
		assertEquals("Acme", intent.getStringExtra("company"));
		assertEquals("Engineer", intent.getStringExtra("job_title"));
		// The note comes first and the URL second, each ending in a newline.
		assertEquals("Met at the fair\nhttp://example.com\n", intent.getStringExtra("notes"));
		// The expected slots follow Android's contact phone types: HOME 5550002 as type 1, WORK
		// 5550001 as type 3 and CELL 5550003 as type 2.
		assertEquals("5550002", intent.getStringExtra("phone"));
		assertEquals(1, intent.getIntExtra("phone_type", 0));
		assertEquals("5550001", intent.getStringExtra("secondary_phone"));
		assertEquals(3, intent.getIntExtra("secondary_phone_type", 0));
		assertEquals("5550003", intent.getStringExtra("tertiary_phone"));
		assertEquals(2, intent.getIntExtra("tertiary_phone_type", 0));
		assertEquals("jane@example.com", intent.getStringExtra("email"));
		assertEquals(2, intent.getIntExtra("email_type", 0));
		// The test expects street and city joined by a newline within each address, and the work
		// address followed by the home address with no separator between them.
		assertEquals("2 Oak Ave\nShelbyville1 Main St\nSpringfield", intent.getStringExtra("postal"));
	}

	@Test
	public void contactCallDialsTheCellNumber() throws Exception
	{
		Intent intent = started(VCARD, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		// Of the three phones, only the cell number is dialled, and it arrives dashed.
		assertEquals("tel:555-0003", intent.getDataString());
	}

	@Test
	public void contactMapViewsTheHomeAddress() throws Exception
	{
		Intent intent = started(VCARD, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The home address is chosen over the work one, with its spaces percent-encoded into a
		// geo:0,0?q= query.
		assertEquals("geo:0,0?q=1%20Main%20St%20Springfield", intent.getDataString());
	}

	@Test
	public void contactPicksFallBackHomeThenWorkThenOther()
	{
		QRUtility utility = new QRUtility(null);
		ParsedResult noCell = parse("BEGIN:VCARD\nTEL;TYPE=FAX:5550009\nTEL;TYPE=WORK:5550001\nTEL;TYPE=HOME:5550002\n"
				+ "ADR:;;3 Elm;;;;\nADR;TYPE=WORK:;;2 Oak;;;;\nEND:VCARD");
		// Without a cell number, home wins; without a home address, work wins over an untyped one.
		assertEquals("555-0002", utility.getAddressBookCellNumberByOrder(noCell));
		assertEquals("2 Oak", utility.getAddressBookAddressByOrder(noCell));
		ParsedResult others = parse("BEGIN:VCARD\nTEL;TYPE=FAX:5550009\nTEL;TYPE=WORK:5550001\nADR:;;3 Elm;;;;\nEND:VCARD");
		// With neither cell nor home, the work phone is chosen, and the untyped address is still
		// used.
		assertEquals("555-0001", utility.getAddressBookCellNumberByOrder(others));
		assertEquals("3 Elm", utility.getAddressBookAddressByOrder(others));
		// A fax number on its own is still returned rather than an empty string.
		assertEquals("555-0009", utility.getAddressBookCellNumberByOrder(parse("BEGIN:VCARD\nTEL;TYPE=FAX:5550009\nEND:VCARD")));
	}

	@Test
	public void emailSendsAddressSubjectAndBody() throws Exception
	{
		Intent intent = started("MATMSG:TO:jane@example.com;SUB:Hi;BODY:See you;;", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("jane@example.com", intent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("See you", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void smsSendsToTheNumberWithTheBody() throws Exception
	{
		Intent intent = started("SMSTO:5551234:See you", DialogInterface.BUTTON_POSITIVE);
		assertEquals("android.intent.action.SENDTO", intent.getAction());
		assertEquals("smsto:555-1234", intent.getDataString());
		assertEquals("See you", intent.getStringExtra("sms_body"));
	}

	@Test
	public void telDialsTheNumber() throws Exception
	{
		Intent intent = started("tel:5551234", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:555-1234", intent.getDataString());
	}

	@Test
	public void urlIsViewed() throws Exception
	{
		Intent intent = started("http://example.com/page", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/page", intent.getDataString());
	}

	@Test
	public void geoViewsTheGeoQuery() throws Exception
	{
		Intent intent = started("geo:40.7,-74.0", DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The comma between latitude and longitude is encoded as %2C.
		assertEquals("geo:0,0?q=40.7%2C-74.0", intent.getDataString());
	}

	@Test
	public void wpaNetworkIsAddedAndEnabled() throws Exception
	{
		// Both the SSID and the passphrase come back wrapped in double quotes.
		WifiConfiguration conf = connect("WIFI:S:Home;T:WPA;P:secret pass;;");
		assertEquals("\"Home\"", conf.SSID);
		assertEquals("\"secret pass\"", conf.preSharedKey);
		assertTrue(conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertTrue(shadowOf(wifi()).isNetworkEnabled(conf.networkId));
	}

	@Test
	public void wepQuotesAllButHexKeysAndOpenNetworksAreNotAdded() throws Exception
	{
		// These keys are hex and 10, 26 and 58 characters long, and each is expected unquoted.
		for (String key : new String[] {"0123456789", "0123456789abcdef0123456789",
				"0123456789ABCDEF0123456789abcdef0123456789ABCDEF0123456789"}) {
			assertEquals(key, connect("WIFI:S:A;T:WEP;P:" + key + ";;").wepKeys[0]);
		}
		// A key the same length but containing a non-hex "g" gets quoted, and so does an
		// 11-character hex key.
		assertEquals("\"012345678g\"", connect("WIFI:S:A;T:WEP;P:012345678g;;").wepKeys[0]);
		assertEquals("\"01234567890\"", connect("WIFI:S:A;T:WEP;P:01234567890;;").wepKeys[0]);
		// Neither a nopass scan nor a scan with no type adds a network.
		assertNull(connect("WIFI:S:A;T:nopass;;"));
		assertNull(connect("WIFI:S:A;;"));
	}

	@Test
	public void noAppShowsTheErrorAndTheValue()
	{
		// With this set, starting an activity that nothing resolves fails, so each call below goes
		// down its error path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// No extra is given, so the app shows no dialog of its own, and each alert checked below
		// comes from QRUtility.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		QRUtility utility = new QRUtility(activity);
		assertFalse(utility.sendEMail("jane@example.com", "Hi", "See you"));
		assertEquals("No app could send the email.\njane@example.com", alert());
		assertFalse(utility.sendSMS("5551234", "See you"));
		assertEquals(activity.getString(R.string.error_sms) + "\n5551234", alert());
		assertFalse(utility.dialCall("5551234"));
		// The number is shown dashed in the error, just as it is when dialled.
		assertEquals(activity.getString(R.string.error_number) + "\n555-1234", alert());
		assertFalse(utility.openURL("http://example.com"));
		assertEquals(activity.getString(R.string.error_url) + "\nhttp://example.com", alert());
		assertFalse(utility.openGEO("1 Main St"));
		assertEquals(activity.getString(R.string.error_url) + "\ngeo:0,0?q=1%20Main%20St", alert());
	}

	static String alert()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void insertAddressBookFillsSlotsInOrderWithoutGaps()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		QRUtility utility = new QRUtility(activity);
		// With only WORK and CELL phones, the test expects the first two slots filled (work as
		// type 3, then cell as type 2) with no empty home slot.
		utility.insertAddressBook(new AddressBookParsedResult(null, new String[] {"5550001", "5550003"},
				new String[] {"WORK", "CELL"}, null, null, null, null));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("5550001", intent.getStringExtra("phone"));
		assertEquals(3, intent.getIntExtra("phone_type", 0));
		assertEquals("5550003", intent.getStringExtra("secondary_phone"));
		assertEquals(2, intent.getIntExtra("secondary_phone_type", 0));

		utility.insertAddressBook(new AddressBookParsedResult(null, null, null,
				new String[] {"h@example.com", "w@example.com", "o@example.com"},
				new String[] {"HOME", "WORK", "INTERNET"}, null, null));
		intent = shadowOf(activity).getNextStartedActivity();
		// For emails, HOME fills the first slot as type 1, WORK the second as type 2, and INTERNET
		// the third as type 3.
		assertEquals(1, intent.getIntExtra("email_type", 0));
		assertEquals("w@example.com", intent.getStringExtra("secondary_email"));
		assertEquals(2, intent.getIntExtra("secondary_email_type", 0));
		assertEquals("o@example.com", intent.getStringExtra("tertiary_email"));
		assertEquals(3, intent.getIntExtra("tertiary_email_type", 0));
	}

	@Test
	public void otherResultsAreNoContact()
	{
		QRUtility utility = new QRUtility(null);
		ParsedResult tel = parse("tel:5551234");
		// For a non-contact result, every contact getter gives an empty string and the insert
		// reports false.
		assertEquals("", utility.getAddressBookCellNumber(tel));
		assertEquals("", utility.getAddressBookCellNumberByOrder(tel));
		assertEquals("", utility.getAddressBookAddressByOrder(tel));
		assertEquals("", utility.getAddressBookDisplayValue(tel));
		assertFalse(utility.insertAddressBook(tel));
	}
}
