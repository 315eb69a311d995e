/*
 * Turns decoded ZXing results and plain strings into actions on an Android device. Contact-card
 * results are flattened into display text or reduced to one preferred phone number or address, and
 * can be handed to the contacts editor through an insert-or-edit intent. Email, SMS, dial, web and
 * map actions each build an intent and start it through the Activity passed to the constructor.
 * The ParsedResult overloads check the result type and then delegate to the string overloads.
 * Wi-Fi results are written into the system network list on a background thread.
 */
package com.fenrivik.qrscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.PhoneNumberUtils;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

public class QRUtility
{
	/**
	 * Host activity, set once in the constructor. Every intent launch, alert dialog, string
	 * resource lookup and Wi-Fi system-service lookup goes through it, so it must stay non-null
	 * for the object's lifetime.
	 */
	Activity activity;
	
	public QRUtility(Activity mainActivity)
	{
		activity = mainActivity;
	}
	
	/**
	 * Returns the first number tagged CELL, matched case-insensitively and passed through
	 * PhoneNumberUtils.formatNumber. Returns "" for null, for a non-address-book result, or when
	 * no CELL entry exists. The loop stops at the first match.
	 */
	String getAddressBookCellNumber(ParsedResult pResult)
	{
		String cellNum = "";

		if (pResult != null) {
			if (pResult instanceof AddressBookParsedResult) {

				AddressBookParsedResult addressResult = (AddressBookParsedResult)pResult;

				String[] numbers = addressResult.getPhoneNumbers();
				String[] numbersType = addressResult.getPhoneTypes();
				if (numbers != null && numbersType != null) {
					for (int i = 0; i < numbers.length; i++) {
						if (numbers[i] != null) {
							// Numbers past the end of the types array have no type and are
							// skipped, so with numbers [a, b] and types ["CELL"] only a can be
							// picked.
							if (numbersType.length > i && numbersType[i] != null && numbersType[i].equalsIgnoreCase("CELL")) {
								cellNum = PhoneNumberUtils.formatNumber(numbers[i]);
								break;
							}
						}
					}
				}
			}
		}
		return cellNum;
	}

	/**
	 * Picks one number in the order cell, then home, then work, then any other. Within each slot a
	 * later entry overwrites an earlier one. For example, types ["WORK","HOME","HOME"] with
	 * numbers a, b, c leave hNum as the formatted c, and c is returned because no CELL entry
	 * exists.
	 */
	String getAddressBookCellNumberByOrder(ParsedResult pResult)
	{
		String cellNum = "";

		if (pResult != null) {
			if (pResult instanceof AddressBookParsedResult) {

				AddressBookParsedResult addressResult = (AddressBookParsedResult)pResult;

				String[] numbers = addressResult.getPhoneNumbers();
				String[] numbersType = addressResult.getPhoneTypes();

				String cNum = "";
				String hNum = "";
				String wNum = "";
				String oNum = "";

				if (numbers != null && numbersType != null) {
					for (int i = 0; i < numbers.length; i++) {

						// A number whose type is missing, null or unrecognised falls through to
						// the last branch and lands in oNum.
						if (numbersType.length > i && numbersType[i] != null && numbersType[i].equalsIgnoreCase("CELL") && numbers[i] != null) {
							cNum = PhoneNumberUtils.formatNumber(numbers[i]);
						} else if (numbersType.length > i && numbersType[i] != null && numbersType[i].equalsIgnoreCase("HOME") && numbers[i] != null) {
							hNum = PhoneNumberUtils.formatNumber(numbers[i]);
						} else if (numbersType.length > i && numbersType[i] != null && numbersType[i].equalsIgnoreCase("WORK") && numbers[i] != null) {
							wNum = PhoneNumberUtils.formatNumber(numbers[i]);
						} else if (numbers[i] != null) {
							oNum = PhoneNumberUtils.formatNumber(numbers[i]);
						}
					}
				}
				// The checks run in priority order, so the first non-empty slot wins and "" is
				// returned when all four are empty.
				if (cNum != null && !cNum.equals("")) {
					cellNum = cNum;
				} else if (hNum != null && !hNum.equals("")) {
					cellNum = hNum;
				} else if (wNum != null && !wNum.equals("")) {
					cellNum = wNum;
				} else if (oNum != null && !oNum.equals("")) {
					cellNum = oNum;
				}
			}
		}
		return cellNum;
	}

	/**
	 * Chooses one address in the order home, then work, then other, with each newline turned into
	 * a space. Unlike the phone version, entries of the same type accumulate without a separator.
	 * For example, HOME entries "1 Main\nTown" and "Apt 2" give "1 Main TownApt 2".
	 */
	String getAddressBookAddressByOrder(ParsedResult pResult)
	{
		String addr = "";

		if (pResult != null) {
			if (pResult instanceof AddressBookParsedResult) {

				AddressBookParsedResult addressResult = (AddressBookParsedResult)pResult;

				String hAddr = "";
				String wAddr = "";
				String oAddr = "";

				String[] addresses = addressResult.getAddresses();
				String[] addressesType = addressResult.getAddressTypes();

				if (addresses != null && addressesType != null) {
					for (int i = 0; i < addresses.length; i++) {
						// Addresses past the end of the types array, or with a null or
						// unrecognised type, go to oAddr.
						if (addressesType.length > i && addressesType[i] != null && addressesType[i].equalsIgnoreCase("HOME") && addresses[i] != null) {
							for (int j = 0; j < addresses[i].length(); j++) {
								if (addresses[i].charAt(j) == '\n') {
									hAddr = hAddr + " ";
								} else {
									hAddr = hAddr + addresses[i].charAt(j);
								}
							}
						} else if (addressesType.length > i && addressesType[i] != null && addressesType[i].equalsIgnoreCase("WORK") && addresses[i] != null) {
							for (int j = 0; j < addresses[i].length(); j++) {
								if (addresses[i].charAt(j) == '\n') {
									wAddr = wAddr + " ";
								} else {
									wAddr = wAddr + addresses[i].charAt(j);
								}
							}
						} else if (addresses[i] != null) {
							for (int j = 0; j < addresses[i].length(); j++) {
								if (addresses[i].charAt(j) == '\n') {
									oAddr = oAddr + " ";
								} else {
									oAddr = oAddr + addresses[i].charAt(j);
								}
							}
						}
					}
				}

				// Returns "" for a null or non-address-book result, or when every collected
				// address is empty.
				if (hAddr != null && !hAddr.equals("")) {
					addr = hAddr;
				} else if (wAddr != null && !wAddr.equals("")) {
					addr = wAddr;
				} else if (oAddr != null && !oAddr.equals("")) {
					addr = oAddr;
				}
			}
		}
		return addr;
	}

	/**
	 * Builds multi-line display text from a contact card in this order: names, title,
	 * organisation, addresses, phones, emails, URLs, note. ParsedResult.maybeAppend puts each
	 * non-empty value on its own line. A null or non-address-book result gives "". The 300 passed
	 * to the StringBuilder is only its starting capacity.
	 */
	CharSequence getAddressBookDisplayValue(ParsedResult pResult) {
		String display = "";
		if (pResult != null) {
			if (pResult instanceof AddressBookParsedResult) {
				AddressBookParsedResult addressResult = (AddressBookParsedResult)pResult;
		    	StringBuilder contents = new StringBuilder(300);

		    	ParsedResult.maybeAppend(addressResult.getNames(), contents);

		    	if (addressResult.getTitle()!=null) {
			        ParsedResult.maybeAppend(addressResult.getTitle(), contents);
		    	}
		    	
		    	// Newlines in the organisation are dropped rather than replaced, so "Acme\nLabs"
		    	// shows as "AcmeLabs".
		    	if (addressResult.getOrg()!=null) {
		    		String tStr = "";
		    		for (int j=0; j < addressResult.getOrg().length(); j++) {
		    			if (addressResult.getOrg().charAt(j)=='\n') {
		    				tStr += "";
		    			} else {
			    			tStr += addressResult.getOrg().charAt(j);
		    			}
		    		}
		        	ParsedResult.maybeAppend(tStr, contents);
		    	}
	        	
		    	String address = "";
		    	String[] addr = addressResult.getAddresses();
		    	String[] addrType = addressResult.getAddressTypes();
		    	// Addresses are kept only when both arrays are non-null. Every non-null address is
		    	// added in input order whatever its type: the HOME, WORK and other branches below
		    	// all do the same thing. Each address has its newlines turned into spaces, and the
		    	// addresses are joined with "\n".
		    	if (addr != null && addrType != null) {
			    	for (int i=0; i < addr.length; i++) {
			    		if (addr[i] != null)  {
				    		String tAdr = "";
				    		for (int j=0; j < addr[i].length(); j++) {
				    			if (addr[i].charAt(j)=='\n') {
				    				tAdr += " ";
				    			} else {
				    				tAdr += addr[i].charAt(j);
				    			}
				    		}
				    		// The type is read at index i without a length check, so addrType must
				    		// be at least as long as addr here.
				    		if (addrType[i] != null && addrType[i].equalsIgnoreCase("HOME")) {
				    			if (address.equals("")) {
				    				address += tAdr;
				    			} else {
				    				address += "\n" + tAdr;
				    			}
				    		} else if (addrType[i] != null && addrType[i].equalsIgnoreCase("WORK")) {
				    			if (address.equals("")) {
				    				address += tAdr;
				    			} else {
				    				address += "\n" + tAdr;
				    			}
				    		} else {
				    			if (address.equals("")) {
				    				address += tAdr;
				    			} else {
				    				address += "\n" + tAdr;
				    			}
				    		}
			    		}
			    	}
		        	ParsedResult.maybeAppend(address, contents);
		    	}

		    	String[] numbers = addressResult.getPhoneNumbers();
		    	String[] numbersType = addressResult.getPhoneTypes();
		    	// Each non-null number is formatted and appended in input order. All five branches
		    	// append the same way, so the type does not affect order or output.
		    	if (numbers != null && numbersType != null) {
			    	for (int i=0; i < numbers.length; i++) {
			    		if (numbers[i] != null) {
				    		if (numbersType.length > i && numbersType[i] != null && numbersType[i].equalsIgnoreCase("HOME")) {
				            	ParsedResult.maybeAppend(PhoneNumberUtils.formatNumber(numbers[i]), contents);
				            } else if (numbers[i] != null && numbersType.length > i && numbersType[i] != null && numbersType[i].equalsIgnoreCase("WORK")) {
				    			ParsedResult.maybeAppend(PhoneNumberUtils.formatNumber(numbers[i]), contents);
				            } else if (numbers[i] != null && numbersType.length > i && numbersType[i] != null && numbersType[i].equalsIgnoreCase("CELL")) {
				            	ParsedResult.maybeAppend(PhoneNumberUtils.formatNumber(numbers[i]), contents);
				            } else if (numbers[i] != null && numbersType.length > i && numbersType[i] != null && numbersType[i].equalsIgnoreCase("FAX")) {
				            	ParsedResult.maybeAppend(PhoneNumberUtils.formatNumber(numbers[i]), contents);
					        } else if (numbers[i] != null) {
				            	ParsedResult.maybeAppend(PhoneNumberUtils.formatNumber(numbers[i]), contents);
				            }
			    		}
			    	}
		    	}

		    	String[] emails = addressResult.getEmails();
		    	String[] emailsType = addressResult.getEmailTypes();
		    	// Emails are listed only when the types array is also non-null, even though the
		    	// types are not used.
		    	if (emails != null && emailsType != null) {
			    	for (int i=0; i < emails.length; i++) {
			    		if (emails[i] != null) {
				            ParsedResult.maybeAppend(emails[i], contents);
			    		}
			    	}
		    	}

		    	String[] urls = addressResult.getURLs();
		    	if (urls != null) {
			    	for (int i=0; i < urls.length; i++) {
			    		if (urls[i] != null) {
				            ParsedResult.maybeAppend(urls[i], contents);
			    		}
			    	}
		    	}

		    	if (addressResult.getNote()!=null) {
			        ParsedResult.maybeAppend(addressResult.getNote(), contents);
		    	}
		    	display = contents.toString();		    	
			}
		}
		return display;
   	}

	/**
	 * Fills an insert-or-edit contact intent from a contact card and starts it. Returns true once
	 * startActivity returns, and false for a null or non-address-book result. It supports one
	 * joined name, organisation, title, notes, up to three phones, one postal address and up to
	 * three emails.
	 */
	boolean insertAddressBook(ParsedResult pResult) {
		boolean insertOk = false;
    	if (pResult != null) {
    		if (pResult instanceof AddressBookParsedResult) {
    			AddressBookParsedResult addressResult = (AddressBookParsedResult)pResult;

    			//
    			// check for null address object.
    			//
    			if (addressResult != null) {

    				//
    				// concatenate multiple names
    				//
       					String nameStr = "";
    					// Names are joined with single spaces in input order. For example, ["Ann",
    					// "Lee"] gives "Ann Lee".
    					String[] names = addressResult.getNames();
    					if (names != null) {
        					for (int i=0; i < names.length; i++) {
        						if (nameStr.equals("")) {
        							nameStr = names[i];
        						} else {
        							nameStr = nameStr + " " + names[i];
        						}
        					}
    					}
        			
	    			Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
						intent.setType("vnd.android.cursor.item/person");

	    				//
	    				// name or names
	    				//
						intent.setType("vnd.android.cursor.item/contact");
						// Each setType replaces the previous type, so only this last MIME type is
						// sent with the intent.
						intent.setType("vnd.android.cursor.item/raw_contact");
						intent.putExtra("name", nameStr);

						//
	    				// organization
	    				//
	    				if (addressResult.getOrg() != null) {
	    					intent.putExtra("company", addressResult.getOrg());
	    				}

	    				//
	    				// title or job title
	    				//
		    			if (addressResult.getTitle() != null) {
			    			intent.putExtra("job_title", addressResult.getTitle());
	    				}

	    				//
	    				// note and URLs
	    				//
	    				String notes = "";
	    				// The note comes first, then each non-null URL, each followed by a
	    				// newline.
	    				if (addressResult.getNote() != null) {
	    					notes += addressResult.getNote() + "\n";
	    				}
	    				String[] urls = addressResult.getURLs();
    					if (urls != null) {
    						for (int i=0; i < urls.length; i++) {
    							if (urls[i] != null) {
    								notes += urls[i] + "\n";
    							}
    						}
    					}
    					intent.putExtra("notes", notes);


    					
    					//---Phone numbers---
    					//
    					// HOME:  1
    					// WORK:  3
    					// MOBILE:2
    					
    					//
        				// phone numbers
        				// - currently only support 3 phone numbers -
        				//
    					String homePhone = "";
    					String workPhone = "";
    					String cellPhone = "";
    					String unknowPhone = "";
	    				
	    				// Types are matched case-sensitively here, unlike the display methods. A
	    				// later entry of the same type overwrites an earlier one. A null or
	    				// unrecognised type fills cellPhone, and a number with no type entry at
	    				// all fills unknowPhone.
	    				String[] phone = addressResult.getPhoneNumbers();
	    				String[] phoneType = addressResult.getPhoneTypes();
	    				if (phone != null && phoneType != null) {
	    					for (int i=0; i < phone.length; i++) {
	    						if (phoneType.length > i) {
	    							if (phoneType[i] != null && phoneType[i].equals("HOME")) {
	    								homePhone = phone[i];
	    							} else if (phoneType[i] != null && phoneType[i].equals("WORK")) {
	    								workPhone = phone[i];
	    							} else {
	    								cellPhone = phone[i];
	    							}
	    						} else {
	    							unknowPhone = phone[i];
	    						}
	    					}
	    				}
	    				// An untyped number fills the first empty slot among home, work and cell.
	    				// For example, with only WORK set it becomes the home phone.
	    				if (unknowPhone.equals("") == false) {
	    					if (homePhone.equals("")) {
	    						homePhone = unknowPhone;
	    					} else if (workPhone.equals("")) {
	    						workPhone = unknowPhone;
	    					} else if (cellPhone.equals("")) {
	    						cellPhone = unknowPhone;
	    					}
	    				}

	    				// Slots are packed in the order home, work, mobile, so the primary extra
	    				// always holds the first non-empty one. For example, with only work and
	    				// cell set, phone is the work number and secondary_phone is the cell
	    				// number.
	    				if (homePhone.equals("") == false) {
		    				intent.putExtra("phone_type", Phone.TYPE_HOME);
	    		    		intent.putExtra("phone", homePhone);
	    					if (workPhone.equals("") == false) {
	    						intent.putExtra("secondary_phone_type", Phone.TYPE_WORK);
	    						intent.putExtra("secondary_phone", workPhone);

	    						if (cellPhone.equals("") == false) {
		    						intent.putExtra("tertiary_phone_type", Phone.TYPE_MOBILE);
		    						intent.putExtra("tertiary_phone", cellPhone);
	    						}
	    					} else {
	    						if (cellPhone.equals("") == false) {
	    							intent.putExtra("secondary_phone_type", Phone.TYPE_MOBILE);
	    		    				intent.putExtra("secondary_phone", cellPhone);
	    						}
	    					}
	    				} else {
	    					if (workPhone.equals("") == false) {
	    	    				intent.putExtra("phone_type", Phone.TYPE_WORK);
	    	    	    		intent.putExtra("phone", workPhone);
	    	    				if (cellPhone.equals("") == false) {
	    							intent.putExtra("secondary_phone_type", Phone.TYPE_MOBILE);
	    		    				intent.putExtra("secondary_phone", cellPhone);
	    	    				}
	    					} else {
	    						if (cellPhone.equals("") == false) {
	    		    				intent.putExtra("phone_type", Phone.TYPE_MOBILE);
	    		    	    		intent.putExtra("phone", cellPhone);
	    						}
	    					}
	    				}

	    				//
	    				// addresses
	    				// - currently only support 1 address -
	    				//
	    				String address = "";
	    				// Addresses are concatenated with no separator, and the result is always
	    				// sent as a home postal address, even when it is "".
	    				String[] addr = addressResult.getAddresses();
		    			if (addr != null) {
	    					for (int i = 0; i < addr.length; i++) {
	    						address += addr[i];
	    					}
	    				}
	        			intent.putExtra("postal", address);					
	        			intent.putExtra("postal_type", StructuredPostal.TYPE_HOME);
		    			
	    				//
	    				// e-mail or e-mails
	    				//
	    				String homeEmail = "";
	    				String workEmail = "";
	    				String unknowEmail = "";
	    				
	    				// Same scheme as the phones, but only HOME and WORK are recognised. Every
	    				// other or missing type goes to unknowEmail, and the last one seen wins.
	    				String[] eMail = addressResult.getEmails();
	    				String[] eMailType = addressResult.getEmailTypes();
	    				if (eMail != null && eMailType != null) {
	    					for (int i=0; i < eMail.length; i++) {
	    						if (eMailType.length > i) {
	    							if (eMailType[i] != null && eMailType[i].equals("HOME")) {
	    								homeEmail = eMail[i];
	    							} else if (eMailType[i] != null && eMailType[i].equals("WORK")) {
	    								workEmail = eMail[i];
	    							} else {
	    								unknowEmail = eMail[i];
	    							}
	    						} else {
	    							unknowEmail = eMail[i];
	    						}
	    					}
	    				}

	    				// Emails are packed in the order home, work, other into the primary,
	    				// secondary and tertiary extras, skipping empty ones. For example, work
	    				// plus other gives email=work and secondary_email=other.
	    				if (homeEmail.equals("") == false) {
		    				intent.putExtra("email_type", Email.TYPE_HOME);
	    		    		intent.putExtra("email", homeEmail);
	    					if (workEmail.equals("") == false) {
	    						intent.putExtra("secondary_email_type", Email.TYPE_WORK);
	    						intent.putExtra("secondary_email", workEmail);

	    						if (unknowEmail.equals("") == false) {
		    						intent.putExtra("tertiary_email_type", Email.TYPE_OTHER);
		    						intent.putExtra("tertiary_email", unknowEmail);
	    						}
	    					} else {
	    						if (unknowEmail.equals("") == false) {
	    							intent.putExtra("secondary_email_type", Email.TYPE_OTHER);
	    		    				intent.putExtra("secondary_email", unknowEmail);
	    						}
	    					}
	    				} else if (workEmail.equals("") == false) {
		    				intent.putExtra("email_type", Email.TYPE_WORK);
		    	    		intent.putExtra("email", workEmail);
	    					if (unknowEmail.equals("") == false) {
	    						intent.putExtra("secondary_email_type", Email.TYPE_OTHER);
	    						intent.putExtra("secondary_email", unknowEmail);
	    					}
	    				} else if (unknowEmail.equals("") == false) {
		    				intent.putExtra("email_type", Email.TYPE_OTHER);
		    	    		intent.putExtra("email", unknowEmail);
	    				}
		    			// The call is not wrapped in a try block, so an ActivityNotFoundException
		    			// leaves this method before insertOk is set.
		    			activity.startActivity(intent);
		    			
		    			insertOk = true;
		    		}
    			}
    		}
    	return insertOk;
	}
	

	/**
	 * Unpacks an email result into address, subject and body and delegates to the string overload.
	 * Returns false for a null or non-email result.
	 */
	boolean sendEMail(ParsedResult pResult) {
		boolean sendok = false;
		
    	if (pResult != null) {
    		if (pResult instanceof EmailAddressParsedResult) {
    			EmailAddressParsedResult emailResult = (EmailAddressParsedResult)pResult;

    			if (emailResult != null) {
    				String email = emailResult.getEmailAddress();
    				String subject = emailResult.getSubject();
    				String body = emailResult.getBody();

    				sendok = sendEMail(email, subject, body);			
    			}
    		}
    	}
    	return sendok;
	}

	/**
	 * Starts a send intent with one recipient, a subject and body text. Returns true unless no
	 * activity can handle the intent, in which case it shows an alert naming the address and
	 * returns false.
	 */
	boolean sendEMail(String email, String subject, String body) {
		boolean result = true;

		Intent intent = new Intent(android.content.Intent.ACTION_SEND, Uri.parse("mailto:"));
    	String[] eMailList = new String[1];
    	eMailList[0] = email;
    	intent.putExtra(android.content.Intent.EXTRA_EMAIL, eMailList);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        // Intent.setType clears the data set by the constructor, so the mailto: URI is not part of
        // the final intent. Resolution then relies on the action and this type.
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);

		try {
			// With this flag, the mail screen is removed from the task when the task is reset, for
			// example when it is relaunched from the home screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    		activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(activity.getString(R.string.error_email) + "\n" + email);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			// The dialog cannot be dismissed by back or an outside tap, only by its Close button.
			dialog.setCancelable(false);
			dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
			result = false;
		}
		return result;
	}

	/**
	 * Uses only the first number of an SMS result, formatted, together with its body. With no
	 * numbers the recipient stays "". Returns false for a null or non-SMS result.
	 */
	boolean sendSMS(ParsedResult pResult) {
		boolean smsok = false;
		String tel = "";

    	if (pResult != null) {
    		if (pResult instanceof SMSParsedResult) {
    			SMSParsedResult smsResult = (SMSParsedResult)pResult;

    			if (smsResult != null) {
    				if (smsResult.getNumbers().length>= 1) {
    					tel = PhoneNumberUtils.formatNumber(smsResult.getNumbers()[0]);
    				}
    				String body = smsResult.getBody();

    				smsok = sendSMS(tel, body);    				
    			}
    		}
    	}		
    	
    	return smsok;
	}

	/**
	 * Opens a compose screen through SENDTO with an smsto: URI and the body in the sms_body extra.
	 * Returns true once the activity starts. If no handler exists, it returns false after showing
	 * an alert naming the number.
	 */
	boolean sendSMS(String tel, String body) {
		boolean result = false;

		Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("smsto:" + tel));

    	intent.putExtra("sms_body", body);

		try {
    		activity.startActivity(intent);
    		result = true;
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(activity.getString(R.string.error_sms) + "\n" + tel);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setCancelable(false);
			dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		return result;
	}

	/**
	 * Formats the raw text as a phone number and opens the dialer with a tel: URI. This only fills
	 * in the number and does not place the call. Returns false, with an alert, if no dialer can
	 * handle the intent.
	 */
	boolean dialCall(String contents)
	{
		boolean result = false;
		String tel = PhoneNumberUtils.formatNumber(contents);			
		Uri uri = Uri.parse("tel:" + tel);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        
		try {
    		activity.startActivity(intent);
            result = true;
		} catch (ActivityNotFoundException e) {
            
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(activity.getString(R.string.error_number) + "\n" + tel);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setCancelable(false);
			dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
        }    
        return result;
	}

	/**
	 * Parses the string as-is into a view intent, so the scheme in the string decides which app
	 * handles it. Returns false, with an alert naming the URL, when nothing can handle it.
	 */
	boolean openURL(String url)
	{
		boolean result = false;

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

		try {
    		activity.startActivity(intent);
    		result = true;
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(activity.getString(R.string.error_url) + "\n" + url);
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setCancelable(false);
			dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		return result;
	}

	/**
	 * Asks a maps app to search for free text through a geo: URI with 0,0 coordinates and a q
	 * query. For example, "1 Main St" becomes "geo:0,0?q=1%20Main%20St". Returns false, with an
	 * alert naming that URI, when no handler exists.
	 */
	boolean openGEO(String address)
	{
		boolean result = false;

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));

		try {
    		activity.startActivity(intent);
    		result = true;
		} catch (ActivityNotFoundException e) {
    
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setMessage(activity.getString(R.string.error_url)
					+ "\n" + "geo:0,0?q="
					+ Uri.encode(address));
			dialog.setIcon(android.R.drawable.ic_dialog_alert);
			dialog.setCancelable(false);
			dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		return result;
	}
	
	/**
	 * Adds the scanned network to the saved Wi-Fi list and asks the system to connect, on a new
	 * thread. Returns true as soon as that thread starts, so the result does not mean the
	 * connection succeeded. Only the encryption values "WPA", "WPA2" and "WEP" are handled; any
	 * other value, or null, leaves the thread doing nothing.
	 */
	boolean connectWIFI(ParsedResult pResult, String message)
	{
		boolean result = false;
		
    	if (pResult != null) {
    		if (pResult instanceof WifiParsedResult) {
    			final WifiParsedResult wifiResult = (WifiParsedResult)pResult;
    			
    			Thread th = new Thread(new Runnable() {
					public void run() {
						String ssid = wifiResult.getSsid();
						String pass = wifiResult.getPassword();
						String encType = wifiResult.getNetworkEncryption();
					    if (encType != null && (encType.equals("WPA") || encType.equals("WPA2"))) {
					        WifiConfiguration conf = new WifiConfiguration();
					        // WifiConfiguration expects the SSID and the passphrase wrapped in
					        // double quotes when they are plain text. Without the quotes they
					        // would be read as hex.
					        conf.SSID = "\"" + ssid + "\"";
					        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					        conf.preSharedKey = "\"" + pass + "\"";				        
					        WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);	        
					        // addNetwork returns the new network's id, or -1 on failure.
					        // enableNetwork with true uses that id and disables the other saved
					        // networks so this one is tried.
					        int res = wifiManager.addNetwork(conf);
					        wifiManager.saveConfiguration();
					        wifiManager.enableNetwork(res, true);
					    } else if (encType != null && encType.equals("WEP")) {
					        WifiConfiguration conf = new WifiConfiguration();
					        conf.SSID = "\"" + ssid + "\"";

					        // WEP uses key management NONE, with the key supplied through wepKeys
					        // rather than a pre-shared key.
					        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					        conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					        conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					        // A key that passes isHexKey goes into wepKeys[0] unquoted, because
					        // quotes around a WifiConfiguration string mark it as ASCII rather
					        // than hex; any other key goes in quoted, as ASCII.
					        if (isHexKey(pass)) {
					            conf.wepKeys[0] = pass;
					        } else {
					            conf.wepKeys[0] = "\"" + pass + "\"";
					        }
					        // Key slot 0 is the one filled above, so it is chosen as the transmit
					        // key.
					        conf.wepTxKeyIndex = 0;
					        conf.preSharedKey = "\"" + pass + "\"";
					        WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
					        int res = wifiManager.addNetwork(conf);
					        wifiManager.saveConfiguration();
					        wifiManager.enableNetwork(res, true);
						}							
					}	    			
    			});
    			th.start();
    			result = true;
    		}
   		}
		return result;
	}
	
    /**
     * Tests whether a WEP key is written as hex digits. It needs exactly 10, 26 or 58 characters
     * (40, 104 or 232 bits) and only 0-9, A-F or a-f. A null key is rejected.
     */
    private static boolean isHexKey(String hex) {
        if (hex == null) {
            return false;
        }

        int length = hex.length();
        if (length != 10 && length != 26 && length != 58) {
            return false;
        }

        // For example, "0123456789" passes, while "ABCDEFGHIJ" has the right length but fails at
        // 'G', and an 11-digit key fails the length check above.
        for (int i = 0; i < length; ++i) {
            char c = hex.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
                continue;
            }
            return false;
        }

        return true;
    }
}
