/*
 * Reads and writes contact rows in a local SQLite table through ChatDatabaseHelper, turning each
 * row into EntityJDO or Contact objects. Each method opens its own database handle and closes it
 * before returning, so calls do not depend on each other. The exception is the paged
 * getContactsByIds, which keeps its page position and end flag in instance fields between calls.
 * Writes take Contact lists (insert with replace, update, delete), while reads rebuild display
 * names, move http photo URLs to https and filter by user type and status. Customers can also be
 * streamed in pages to a ProgressForwarder, with rows from the contact-method table joined in.
 */
package com.dalsanix.anywhereworks.database;

import app.helpers.CommonHelper;
import app.helpers.PreferenceHelper;
import app.helpers.SentryLogger;
import app.ui.ProgressForwarder;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Readers take contact_table columns by position: 0 contact_id, 1 first_name, 2 last_name, 3
 * title, 4 status, 5 login (read as email), 6 photo_id, 7 account_id, 8 user_type, 9 is_verified,
 * 10 scope; changing the column order breaks every getString(n) call below.
 */
public final class ContactTable {

	/**
	 * Created once per instance; each method gets a fresh readable or writable handle from it and
	 * closes that handle in its own finally block.
	 */
	ChatDatabaseHelper dbHelper;
	Context context;
	/**
	 * Read for the user_login key so that getActiveStaff can leave the signed-in user out of its
	 * results.
	 */
	SharedPreferences prefs;
	/**
	 * Set to true by getContactsByIds once a query returns no rows; nothing in this class sets it
	 * back to false.
	 */
	public boolean endReached = false;
	/**
	 * Row offset for the next pageable getContactsByIds call; it grows by 30 on every such call,
	 * whether or not rows came back.
	 */
	private int pageOffset = 0;

	/**
	 * Kept private so every instance goes through the Context constructor and always has dbHelper
	 * and prefs set.
	 */
	private ContactTable() {
	}

	public ContactTable(Context context) {
		this.context = context;

		dbHelper = new ChatDatabaseHelper(this.context);
		prefs = new PreferenceHelper(this.context).getPreferences();

	}

	/**
	 * Renames a contact to its phone number: the first method in list order whose status is ACTIVE
	 * (case-insensitive), whose value is non-empty and whose type is exactly "phone" becomes both
	 * first name and display name. Contacts with no such method keep their name.
	 */
	private static void applyPhoneAsName(ArrayList<EntityJDO> contacts) {
		for (EntityJDO contactlib : contacts) {
			for (ContactMethod contactMethod : contactlib.getContactMethods()) {
				if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE")
						&& contactMethod.getValue() != null
						&& !contactMethod.getValue().equals("")
						&& contactMethod.getType().equals("phone")) {
					contactlib.setFirstName(contactMethod.getValue());
					contactlib.setName(contactMethod.getValue());
					break;
				}
			}
		}
	}

	/**
	 * Returns true when at least one row has this contact_id, checked by whether the cursor can
	 * move to a first row; any exception is reported and the result stays false.
	 */
	public boolean hasContact(String contactId) {

		SQLiteDatabase db = null;
		boolean selectTerm = false;
		try {
			db = dbHelper.getReadableDatabase();
			if (db.isOpen()) {
				Log.d("ContactTable", "is database is open " + db.isOpen());
			} else {
				Log.d("ContactTable", "id database is not open " + db.isOpen());
			}

			String selectQuery = "Select * from contact_table where contact_id = ?";
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contactId)});
			// moveToFirst is enough here because only existence matters, so the rows are never
			// read.
			selectTerm = cursor.moveToFirst();
			cursor.close();
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		} finally {
			db.close();
		}

		return selectTerm;
	}

	/**
	 * Removes every row whose user_type equals the text "Customer", leaving staff and other types
	 * alone; failures are reported and swallowed.
	 */
	public void deleteCustomers() {
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			String where = "user_type=?";

			String[] whereArgs = {"Customer"};
			db.delete("contact_table", where, whereArgs);
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Runs all deletes in one transaction, so if any delete throws, setTransactionSuccessful is
	 * skipped and endTransaction rolls back every delete in the list.
	 */
	public void deleteContacts(List<Contact> contactList) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();

		try {
			for (Contact contact : contactList) {
				String query = "DELETE From contact_table where contact_id = ?";
				db.execSQL(query, new Object[]{String.valueOf(contact.getId())});
			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Deletes the single row for this id outside any transaction; a missing id is not an error and
	 * simply deletes nothing.
	 */
	public void deleteContact(String contactId) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String query = "DELETE From contact_table where contact_id = ?";
		try {

			db.execSQL(query, new Object[]{String.valueOf(contactId)});
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		} finally {
			db.close();
		}

	}

	/**
	 * Streams ACTIVE customers to the callback in pages, instead of building one list. The join
	 * yields one row per contact method, so LIMIT and OFFSET count joined rows, not contacts. The
	 * offset grows by the rows each page returned. The loop ends only through the break when a
	 * page comes back empty, because offSet never drops back to 0.
	 */
	public void loadCustomersInBatches(ProgressForwarder fragmentCallBacks) {

		// Holds the contacts of the current page plus, after each page, the one contact carried
		// over from the page before.
		ArrayList<EntityJDO> contactlibs = new ArrayList<>();
		// Collects every customer built, but nothing in this method reads it afterwards.
		ArrayList<EntityJDO> customerValues = new ArrayList<>();
		// Contacts whose first name is "unknown"; they are renamed from their phone only after
		// their rows have been read, because their contact methods arrive row by row.
		ArrayList<EntityJDO> unknownSubList = new ArrayList<>();

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int limit = 500;
		Cursor cursorNew = null;
		EntityJDO latestUser;

		try {
			int offSet = 0;
			do {
				String query = "SELECT * " +
						"FROM contact_table contact " +
						"LEFT JOIN contact_method_table phone " +
						"ON contact.contact_id=phone.contact_id " +
						"WHERE contact.user_type = 'customer'" +
						"AND contact.status = 'ACTIVE' " +
						"ORDER BY first_name COLLATE NOCASE asc, contact.contact_id asc, phone.id asc  LIMIT " + limit + " OFFSET " + offSet;

				if (cursorNew != null) {
					cursorNew.close();
				}
				cursorNew = db.rawQuery(query, null);
				// Adds the rows this page returned, not the limit. For example, pages of 500, 500
				// and 120 rows give offsets 500, 1000 and 1120, and the next query at 1120 comes
				// back empty.
				offSet = offSet + cursorNew.getCount();
				Log.d("ContactTable", "Query for Customer " + query);
				Log.d("ContactTable", "Query for Customer Offset " + offSet);

				// loop through the cursor; one row per contact method of a contact
				if (cursorNew.moveToFirst()) {
					do {
						EntityJDO contactlibTemp = new EntityJDO();

						// contains and indexOf below use EntityJDO.equals, so rows are merged into
						// one contact only if that comparison matches on the id set here.
						contactlibTemp.setID(cursorNew.getString(0));
						if (!contactlibs.contains(contactlibTemp)) {
							contactlibTemp.setFirstName(cursorNew.getString(1));
							contactlibTemp.setLastName(cursorNew.getString(2));

							contactlibTemp.setName(cursorNew.getString(1) + " " + (cursorNew.getString(2) == null ||
									"null".equals(cursorNew.getString(2)) ? "" : cursorNew.getString(2)).trim());
							contactlibTemp.setCustomerTitle(cursorNew.getString(3));
							contactlibTemp.setContactActiveStatus(cursorNew.getString(4));
							contactlibTemp.setEmailID(cursorNew.getString(5));
							String photoUrlpicasso = cursorNew.getString(6);
							if (photoUrlpicasso != null && photoUrlpicasso.startsWith("http://")) {
								photoUrlpicasso = photoUrlpicasso.replace("http://", "https://");
							}
							contactlibTemp.setPhotoID(photoUrlpicasso);
							contactlibTemp.setAccountID(cursorNew.getString(7));
							// Only the exact text "1" in is_verified counts as verified.
							contactlibTemp.setCustomerVerified("1".equals(cursorNew.getString(9)));
							contactlibTemp.setScope(cursorNew.getString(10));

							contactlibTemp.setType(EntityJDO.EntityType.CONTACT);
							contactlibTemp.setUserType(EntityJDO.ContactType.CUSTOMER);
							contactlibs.add(contactlibTemp);
							customerValues.add(contactlibTemp);
							// Only the word "unknown" counts here; unlike getCustomers, an empty
							// or "null" first name is not renamed from a phone.
							if (contactlibTemp.getFirstName().trim().equalsIgnoreCase("unknown")) {
								unknownSubList.add(contactlibTemp);
							}
						} else {
							// A later row of a contact already built adds its contact method to
							// that existing object.
							contactlibTemp = contactlibs.get(contactlibs.indexOf(contactlibTemp));
						}
						ContactMethod contactMethod = new ContactMethod();

						// Column 11 is the joined contact-method id; the LEFT JOIN leaves it null
						// for a contact with no methods, so no ContactMethod is added for that
						// row.
						contactMethod.setId(cursorNew.getString(11));
						if (contactMethod.getId() != null) {
							contactMethod.setContactId(cursorNew.getString(12));
							contactMethod.setType(cursorNew.getString(13));

							contactMethod.setValue(cursorNew.getString(14));

							contactMethod.setScope(cursorNew.getString(15));

							contactMethod.setStatus(cursorNew.getString(16));

							contactMethod.setSubType(cursorNew.getString(17));
							contactMethod.setSubTypeId(cursorNew.getString(18));

							// Boolean.valueOf on the text yields true only for "true" in any case;
							// null or other values give false.
							contactMethod.setIsPrimary(Boolean.valueOf(cursorNew.getString(19)));

							// Methods of sub-type "callerid" are dropped, so they can never be
							// used as a replacement name.
							if (contactMethod.getSubType() == null
									|| !contactMethod.getSubType().equalsIgnoreCase("callerid")) {
								contactlibTemp.getContactMethods().add(contactMethod);
							}

						}

					} while (cursorNew.moveToNext());
					// replace "unknown" first names with the contact's phone number
					applyPhoneAsName(unknownSubList);
					// the last contact may have more contact methods in the next page, so it is carried over
					latestUser = contactlibs.get(contactlibs.size() - 1);
					// Contacts in this page have already been renamed, so the list restarts with
					// just the carried-over contact when its name is "unknown"; it is checked
					// again once its later rows arrive.
					unknownSubList.clear();
					if (latestUser.getFirstName().trim().equalsIgnoreCase("unknown")) {
						unknownSubList.add(latestUser);
					}
					contactlibs.remove(latestUser);

					// A copy is forwarded so that clearing contactlibs right after does not empty
					// the list the callback received.
					fragmentCallBacks.forwardResults(new ArrayList<>(contactlibs));
					contactlibs.clear();
					contactlibs.add(latestUser);
				} else {
					break;
				}

			} while (offSet > 0);
			// Runs after the empty page ends the loop, on the held-back contact. At that point
			// contactlibs holds only that one contact, or nothing if the first page was empty, and
			// this final call forwards it.
			applyPhoneAsName(unknownSubList);
			fragmentCallBacks.forwardResults(new ArrayList<>(contactlibs));
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();

		} finally {
			if (cursorNew != null) {
				cursorNew.close();
			}
			db.close();
		}
	}

	/**
	 * Removes from the caller's own list every id that already has a row, so afterwards idList
	 * holds only ids not yet stored. On failure the list is left as it was, because removeAll runs
	 * on whatever was found before the exception.
	 */
	public void removeExistingIds(List  idList)  {
		// Turns the list's toString into a quoted SQL list, doubling single quotes first. For
		// example, [a, o'b] becomes [a, o''b], then 'a, o''b', then 'a','o''b'. An empty list
		// gives '', which matches no contact_id that is not empty.
		String contactIdsToClip = idList.toString().replace("'", "''").replace("[","'").replace("]","'").replace(", ","','");
		ArrayList contactFoundList = new ArrayList();
		try {
			try (SQLiteDatabase db = dbHelper.getWritableDatabase();
				 Cursor foundContactCursor = db.rawQuery("SELECT contact_id FROM contact_table WHERE contact_id IN (" + contactIdsToClip + ")", null)) {
				if (foundContactCursor.moveToFirst()) {
					do {
						// The column is looked up by name, since this query returns only
						// contact_id.
						contactFoundList.add(foundContactCursor.getString(foundContactCursor.getColumnIndex("contact_id")));
					}
					while (foundContactCursor.moveToNext());
				}
			}
		}
		catch(Exception ex){
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		}
		idList.removeAll(contactFoundList);
	}

	/**
	 * Builds one EntityJDO for the id, with its contact methods loaded through
	 * ContactMethodDatabase and an empty PresenceJDO attached. It returns null when no row exists
	 * or when the first row fails to parse before the object is created.
	 */
	public EntityJDO getContactDetails(String contactID) {

		EntityJDO contactDetailsJDO = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "Select * from contact_table where contact_id = ?";
		Cursor cursortemp = db.rawQuery(selectQuery, new String[]{String.valueOf(contactID)});
		try {
			if (cursortemp.moveToFirst()) {
				contactDetailsJDO   = new EntityJDO();
				do {
					contactDetailsJDO.setID(cursortemp.getString(0));
					contactDetailsJDO.setFirstName(cursortemp.getString(1));
					contactDetailsJDO.setLastName(cursortemp.getString(2));

					// The display name is the first name, a space, then the trimmed last name; a
					// null or "null" last name becomes empty, so "Ana" with no last name gives
					// "Ana ".
					contactDetailsJDO.setName(cursortemp.getString(1)
							+ " "
							+((cursortemp.getString(2) == null || "null".equals(cursortemp.getString(2))) ? "":cursortemp.getString(2)).trim());
					contactDetailsJDO.setContactActiveStatus(cursortemp.getString(4));
					contactDetailsJDO.setEmailID(cursortemp.getString(5));
					String photoUrlPicasso = cursortemp.getString(6);
					if (photoUrlPicasso != null && photoUrlPicasso.startsWith("http://")) {
						photoUrlPicasso = photoUrlPicasso.replace("http://", "https://");
					}
					contactDetailsJDO.setPhotoID(photoUrlPicasso);
					contactDetailsJDO.setAccountID(cursortemp.getString(7));
					// valueOf needs user_type to match a ContactType constant once upper-cased; an
					// unknown or null value throws and is caught below, so the partly filled
					// object is still returned.
					contactDetailsJDO
							.setUserType(EntityJDO.ContactType.valueOf(cursortemp.getString(8).toUpperCase()));
					contactDetailsJDO
							.setScope(cursortemp.getString(10));
					contactDetailsJDO.setPresencePriority(4);
					contactDetailsJDO.setType(EntityJDO.EntityType.CONTACT);
					ContactMethodDatabase contactMethodDatabase = new ContactMethodDatabase(
						context);
					contactDetailsJDO.setContactMethods(contactMethodDatabase.getContactMethods(contactID));
					contactDetailsJDO.setPresenceJDO(new PresenceJDO());


				} while (cursortemp.moveToNext());
			}

			cursortemp.close();


		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		} finally {
			db.close();
		}

		return contactDetailsJDO;
	}


	/**
	 * Loads contacts whose ids are in the list. With isPagable it returns one page of up to 30
	 * rows starting at pageOffset, so repeated calls on the same instance walk the set forward.
	 * Rows with no first name, or with status deleted or inactive, are left out.
	 */
	public ArrayList getContactsByIds(List<String> contactIds,boolean isPagable) {
		ArrayList contactLibs = new ArrayList<EntityJDO>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		StringBuilder contactQueryIds = new StringBuilder();

		for (int i = 0; i < contactIds.size(); i++) {
			String contactId = contactIds.get(i);
			if (i == (contactIds.size() - 1)) {
				// Each id is trimmed, stripped of brackets and all whitespace, and gets its single
				// quotes doubled before quoting. For example, " [ab c] " becomes 'abc'. Only the
				// last id has no trailing comma.
				contactQueryIds.append("'" + contactId.trim().replace("[", "").replace("]", "").replaceAll("\\s+", "").replace("'", "''") + "'");
			} else {
				contactQueryIds.append("'" + contactId.trim().replace("[", "").replace("]", "").replaceAll("\\s+", "").replace("'", "''") + "',");
			}
		}
		String selectQuery ="";
		if(isPagable) {
			 selectQuery = "SELECT * FROM contact_table WHERE CONTACT_ID IN ( " + contactQueryIds + " ) limit 30 offset "+pageOffset;
			 pageOffset = pageOffset+30;
		}else{
			selectQuery = "SELECT * FROM contact_table WHERE CONTACT_ID IN ( " + contactQueryIds + " )";
		}

		Cursor cursortemp = db.rawQuery(selectQuery, null);
		// endReached depends on the raw row count before filtering, so a page whose rows are all
		// filtered out returns an empty list without setting it.
		if(cursortemp.getCount() == 0){
			endReached = true;
		}
		try {
			try {

				if (cursortemp.moveToFirst()) {
					do {
						EntityJDO contactlibTemp = new EntityJDO();

						contactlibTemp.setID(cursortemp.getString(0));
						contactlibTemp.setFirstName(cursortemp.getString(1));
						contactlibTemp.setLastName(cursortemp.getString(2));
						contactlibTemp.setName(cursortemp.getString(1)
								+ " " + ((cursortemp.getString(2) == null || "null".equals(cursortemp.getString(2))) ? "" : cursortemp.getString(2)).trim());
						contactlibTemp.setContactActiveStatus(cursortemp.getString(4));
						contactlibTemp.setEmailID(cursortemp.getString(5));
						String photoUrlPicasso = cursortemp.getString(6);
						if (photoUrlPicasso != null && photoUrlPicasso.startsWith("http://")) {
							photoUrlPicasso = photoUrlPicasso.replace("http://", "https://");
						}
						contactlibTemp.setPhotoID(photoUrlPicasso);
						contactlibTemp.setAccountID(cursortemp.getString(7));
						contactlibTemp.setUserType(EntityJDO.ContactType.valueOf(cursortemp.getString(8).toUpperCase()));
						contactlibTemp.setScope(cursortemp.getString(10));
						contactlibTemp.setPresencePriority(4);
						contactlibTemp.setType(EntityJDO.EntityType.CONTACT);
						PresenceJDO presenceJDO = new PresenceJDO();
						contactlibTemp.setPresenceJDO(presenceJDO);

						// The status is read without a null check, so a row with null status
						// throws. The catch below then keeps only the contacts added so far and
						// skips setTransactionSuccessful.
						if (cursortemp.getString(1) != null && !"null".equals(cursortemp.getString(1)) && !contactlibTemp.getContactActiveStatus().equalsIgnoreCase("deleted") && !contactlibTemp.getContactActiveStatus().equalsIgnoreCase("INACTIVE")) {
							contactLibs.add(contactlibTemp);
						}
					} while (cursortemp.moveToNext());
				}

				if(!cursortemp.isClosed()) {
					cursortemp.close();
				}

				db.setTransactionSuccessful();


			} catch (Exception ex) {
				SentryLogger.captureException(ex);
				ex.printStackTrace();
			}
		} finally {
			cursortemp.close();
			db.endTransaction();
			db.close();
		}

		return contactLibs;
	}

	/**
	 * Counts staff rows whose status is not exactly 'deleted' by the cursor's row count; any
	 * exception gives 0.
	 */
	public Long countStaff() {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selectQuery = "Select * from contact_table WHERE " + "status".toLowerCase() + " != 'deleted'"
				+ " AND user_type == '" + EntityJDO.ContactType.STAFF.getValue() + "' ORDER BY first_name COLLATE NOCASE asc ";
		try (Cursor cursor = db.rawQuery(selectQuery, null)) {
			Log.d("ContactTable", "the lresult " + cursor.getCount());

			return Long.parseLong(String.valueOf(cursor.getCount()));
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		} finally {
			db.close();
		}
		return 0L;
	}

	/**
	 * Maps contact id to EntityJDO for every non-customer row that has a first name and a login,
	 * leaving out the signed-in user by a case-insensitive compare with the user_login preference.
	 * Rows that share an id keep the last one read.
	 */
	public HashMap<String, EntityJDO> getNonCustomerContactMap() {

		HashMap<String, EntityJDO> nonCustomerMap = new HashMap<>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		db.beginTransaction();
		String selectQuery = "Select * from contact_table WHERE user_type" +
				" != '" + EntityJDO.ContactType.CUSTOMER.getValue() + "' ORDER BY first_name COLLATE NOCASE";
		Cursor cursortemp = db.rawQuery(selectQuery, null);
		try {
			try {

				if (cursortemp.moveToFirst()) {
					do {
						EntityJDO contactlibTemp = new EntityJDO();
						PresenceJDO presenceJDO = new PresenceJDO();

						contactlibTemp.setID(cursortemp.getString(0));
						contactlibTemp.setFirstName(cursortemp.getString(1));
						contactlibTemp.setLastName(cursortemp.getString(2));
						contactlibTemp.setName(cursortemp.getString(1)
								+ " " + ((cursortemp.getString(2) == null || "null".equals(cursortemp.getString(2))) ? "" : cursortemp.getString(2)).trim());
						contactlibTemp.setContactActiveStatus(cursortemp.getString(4));
						contactlibTemp.setEmailID(cursortemp.getString(5));
						String photoUrlPicasso = cursortemp.getString(6);
						if (photoUrlPicasso != null && photoUrlPicasso.startsWith("http://")) {
							photoUrlPicasso = photoUrlPicasso.replace("http://", "https://");
						}
						contactlibTemp.setPhotoID(photoUrlPicasso);
						contactlibTemp.setAccountID(cursortemp.getString(7));
						contactlibTemp.setUserType(EntityJDO.ContactType.valueOf(cursortemp.getString(8).toUpperCase()));
						contactlibTemp.setScope(cursortemp.getString(10));
						contactlibTemp.setPresencePriority(4);
						contactlibTemp.setType(EntityJDO.EntityType.CONTACT);
						contactlibTemp.setPresenceJDO(presenceJDO);

						if (cursortemp.getString(1) != null && !"null".equals(cursortemp.getString(1))
								&& cursortemp.getString(5) != null && !"null".equals(cursortemp.getString(5))
								&& !new PreferenceHelper(context).getPreferences().getString("user_login","")
								.equalsIgnoreCase(contactlibTemp.getEmailID())) {
							nonCustomerMap.put(contactlibTemp.getID(), contactlibTemp);
						}
					} while (cursortemp.moveToNext());
				}
				cursortemp.close();

				db.setTransactionSuccessful();

			} catch (Exception ex) {
				SentryLogger.captureException(ex);
				ex.printStackTrace();
			}
		} finally {
			db.endTransaction();
			db.close();
		}
		return nonCustomerMap;
	}
	/**
	 * Returns non-customer contacts in first-name order, leaving out the awbot id, rows missing a
	 * first name or login, and the signed-in user. Of the rest, only those with status active or
	 * pending (case-insensitive) are kept.
	 */
	public ArrayList getActiveStaff() {

		ArrayList contactLibs = new ArrayList<EntityJDO>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		String selectQuery = "Select * from contact_table WHERE user_type" +
				" != '" + EntityJDO.ContactType.CUSTOMER.getValue() + "' AND contact_id != 'awbot' ORDER BY first_name COLLATE NOCASE asc ";
		Cursor cursortemp = db.rawQuery(selectQuery, null);
		EntityJDO contactlibTemp = null;

		try {
			try {

				if (cursortemp.moveToFirst()) {
					do {
						contactlibTemp = new EntityJDO();
						PresenceJDO presenceJDO = new PresenceJDO();

						contactlibTemp.setID(cursortemp.getString(0));
						contactlibTemp.setFirstName(cursortemp.getString(1));
						contactlibTemp.setLastName(cursortemp.getString(2));
						contactlibTemp.setName(cursortemp.getString(1)
								+ " " + ((cursortemp.getString(2) == null || "null".equals(cursortemp.getString(2))) ? "" : cursortemp.getString(2)).trim());
						contactlibTemp.setContactActiveStatus(cursortemp.getString(4));
						contactlibTemp.setEmailID(cursortemp.getString(5));
						String photoUrlPicasso = cursortemp.getString(6);
						if (photoUrlPicasso != null && photoUrlPicasso.startsWith("http://")) {
							photoUrlPicasso = photoUrlPicasso.replace("http://", "https://");
						}
						contactlibTemp.setPhotoID(photoUrlPicasso);
						contactlibTemp.setAccountID(cursortemp.getString(7));
						contactlibTemp.setUserType(EntityJDO.ContactType.valueOf(cursortemp.getString(8).toUpperCase()));
						contactlibTemp.setScope(cursortemp.getString(10));
						contactlibTemp.setPresencePriority(4);
						contactlibTemp.setType(EntityJDO.EntityType.CONTACT);
						contactlibTemp.setPresenceJDO(presenceJDO);

						if (cursortemp.getString(1) != null && !"null".equals(cursortemp.getString(1))
								&& cursortemp.getString(5) != null && !"null".equals(cursortemp.getString(5))
								&& !prefs.getString("user_login", "").equalsIgnoreCase(contactlibTemp.getEmailID())) {
							if(contactlibTemp.getContactActiveStatus() != null && (contactlibTemp.getContactActiveStatus().equalsIgnoreCase("active") || contactlibTemp.getContactActiveStatus().equalsIgnoreCase("pending"))) {
								contactLibs.add(contactlibTemp);
							}
						}
					} while (cursortemp.moveToNext());
				}
				cursortemp.close();

				db.setTransactionSuccessful();

			} catch (Exception ex) {
				SentryLogger.captureException(ex);
				// contactlibTemp is the last row started, or null if the failure came before the
				// first row.
				Log.e("ContactTable", "Error CONTACT :" + contactlibTemp.toString(), ex);
				ex.printStackTrace();
			}
		} finally {
			db.endTransaction();
			db.close();
		}
		return contactLibs;
	}

	/**
	 * Returns every customer in first-name order. Names that are "unknown", empty or "null" are
	 * then replaced with a phone number in a second pass, which runs after the cursor and database
	 * are closed.
	 */
	public ArrayList getCustomers() {

		ArrayList<EntityJDO> contactlibs = new ArrayList<>();

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		String selectQuery = "Select * from contact_table WHERE user_type" +
				" = '" + EntityJDO.ContactType.CUSTOMER.getValue() + "' ORDER BY first_name COLLATE NOCASE asc ";
		Cursor cursor = db.rawQuery(selectQuery, null);
		EntityJDO contactlibTemp;
		ArrayList<EntityJDO> unknownContactList =new ArrayList<>();

		try {

			if (cursor.moveToFirst()) {
				do {
					contactlibTemp = new EntityJDO();

					contactlibTemp.setID(cursor.getString(0));
					contactlibTemp.setFirstName(cursor.getString(1));
					contactlibTemp.setLastName(cursor.getString(2));

					contactlibTemp.setName(cursor.getString(1) + " " +
							(cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
					contactlibTemp.setCustomerTitle(cursor.getString(3));
					contactlibTemp.setContactActiveStatus(cursor.getString(4));
					contactlibTemp.setEmailID(cursor.getString(5));
					String photoUrlPicasso = cursor.getString(6);
					if (photoUrlPicasso != null && photoUrlPicasso.startsWith("http://")) {
						photoUrlPicasso = photoUrlPicasso.replace("http://", "https://");
					}
					contactlibTemp.setPhotoID(photoUrlPicasso);
					contactlibTemp.setAccountID(cursor.getString(7));
					contactlibTemp.setCustomerVerified("1".equals(cursor.getString(9)));
					contactlibTemp.setScope(cursor.getString(10));

					contactlibTemp.setType(EntityJDO.EntityType.CONTACT);

					contactlibTemp.setUserType(EntityJDO.ContactType.CUSTOMER);
					contactlibs.add(contactlibTemp);
					// getFirstName is trimmed without a null check, so a null first name throws
					// here and the customers read so far are still returned.
					if(contactlibTemp.getFirstName().trim().equalsIgnoreCase("unknown") ||
														contactlibTemp.getFirstName().trim().isEmpty() ||
									contactlibTemp.getFirstName().trim().equalsIgnoreCase("null")) {
						unknownContactList.add(contactlibTemp);
					}

				} while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		} finally {
			cursor.close();
			db.close();
		}

		// contacts without a usable name are shown by their active phone number
		try {
			// Contact methods are fetched only for the unnamed contacts, so named customers come
			// back with whatever method list a new EntityJDO starts with.
			ContactMethodDatabase contactMethodDatabase = new ContactMethodDatabase(context);
			for (EntityJDO unknownContact : unknownContactList ){
				unknownContact.setContactMethods(contactMethodDatabase.getContactMethods(unknownContact.getID()));
				for (ContactMethod contactMethod : unknownContact.getContactMethods()) {
					if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE")
							&& contactMethod.getValue() != null
							&& !contactMethod.getValue().equals("")
							&& contactMethod.getType().equals("phone")) {
						unknownContact.setFirstName(contactMethod.getValue());
						unknownContact.setName(contactMethod.getValue());
						break;
					}
				}
			}
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		}
		return contactlibs;
	}

	/**
	 * Returns a Contact for the id, or null when no row exists; the count check closes both cursor
	 * and database before that early return.
	 */
	public Contact getContactRecord(String contactID) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String selectQuery = "Select * from contact_table WHERE contact_id = ? ";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contactID)});
        if(cursor.getCount()<=0)     {
            cursor.close();
            db.close();
            return null;}
		Contact contact = null;
		try {
			if (cursor.moveToFirst()) {
				do {
					contact = new Contact();
					contact.setId(cursor.getString(0));
					contact.setFirstName(cursor.getString(1));
					contact.setLastName(cursor.getString(2));
					contact.setTitle(cursor.getString(3));
					contact.setStatus(cursor.getString(4));
					contact.setLogin(cursor.getString(5));
					String photoIdPicasso = cursor.getString(6);
					if (photoIdPicasso != null && photoIdPicasso.startsWith("http://")) {
						photoIdPicasso = photoIdPicasso.replace("http://", "https://");
					}
					contact.setPhotoID(photoIdPicasso);
					contact.setAccountId(cursor.getString(7));
					contact.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
					// Any value other than "0" marks the contact verified, while getContactById
					// checks for "1"; a null is_verified throws here and the catch returns the
					// contact built so far.
					if (cursor.getString(9).equals("0")) {
						contact.setContactIsVerifiedOrNot(false);
					} else {
						contact.setContactIsVerifiedOrNot(true);
					}
					contact.setScope(cursor.getString(10));
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		} finally {
			db.close();
		}

		return contact;
	}

	/**
	 * Same lookup as getContactRecord, but builds the EntityJDO used in lists, with presence
	 * priority 4 and an empty PresenceJDO; it returns null for a missing id.
	 */
	public EntityJDO getContactById(String contactID) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String selectQuery = "Select * from contact_table WHERE contact_id = ? ";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(contactID)});
        if(cursor.getCount()<=0) {
            cursor.close(); db.close(); return null;
        }
		EntityJDO contactlibTemp = null;
		try {

			if (cursor.moveToFirst()) {
				do {
					contactlibTemp = new EntityJDO();

					contactlibTemp.setID(cursor.getString(0));
					contactlibTemp.setFirstName(cursor.getString(1));
					contactlibTemp.setLastName(cursor.getString(2));
					contactlibTemp.setCustomerTitle(cursor.getString(3));
					contactlibTemp.setName(cursor.getString(1) + " " + (cursor.getString(2) == null || "null".equals(cursor.getString(2)) ? "" : cursor.getString(2)).trim());
					contactlibTemp.setContactActiveStatus(cursor.getString(4));
					contactlibTemp.setEmailID(cursor.getString(5));
					String photoUrlPicasso = cursor.getString(6);
					if (photoUrlPicasso != null && photoUrlPicasso.startsWith("http://")) {
						photoUrlPicasso = photoUrlPicasso.replace("http://", "https://");
					}
					contactlibTemp.setPhotoID(photoUrlPicasso);
					contactlibTemp.setAccountID(cursor.getString(7));
					contactlibTemp.setUserType(EntityJDO.ContactType.valueOf(cursor.getString(8).toUpperCase()));
					contactlibTemp.setCustomerVerified("1".equals(cursor.getString(9)));
					contactlibTemp.setScope(cursor.getString(10));
					contactlibTemp.setPresencePriority(4);
					contactlibTemp.setType(EntityJDO.EntityType.CONTACT);
					PresenceJDO presenceJDO = new PresenceJDO();

					contactlibTemp.setPresenceJDO(presenceJDO);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		} finally {
			db.close();
		}
		return contactlibTemp;
	}

	/**
	 * Upserts each contact in one transaction; CONFLICT_REPLACE replaces any row that clashes on a
	 * unique constraint instead of failing. An exception skips setTransactionSuccessful, so none
	 * of the list is kept.
	 */
	public void insertContacts(List<Contact> contactList) {

		SQLiteDatabase db = null;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			CommonHelper commonHelper = new CommonHelper();

			for (Contact contact : contactList) {

				ContentValues cv = new ContentValues();
				cv.put("contact_id", contact.getId());
				String C_firstname = CommonHelper.toTitleCase(contact.getFirstName());
				String C_lastname = CommonHelper.toTitleCase(contact.getLastName());
				String photoIdPicasso = contact.getPhotoID();

				// A blank or "null" first name falls back to the login, and to "" when there is no
				// login, so first_name is never stored as null.
				if (C_firstname == null || C_firstname.equalsIgnoreCase("null") || "".equals(C_firstname)) {
					if (contact.getLogin() != null) {
						C_firstname = contact.getLogin();
					} else {
						C_firstname = "";
					}
				}

				if (C_lastname == null || C_lastname.equalsIgnoreCase("null")) {
					C_lastname = "";
				}

				if (photoIdPicasso != null && !photoIdPicasso.equalsIgnoreCase("null") && !photoIdPicasso.startsWith("http")) {
					photoIdPicasso = "https:" + photoIdPicasso;
				}


				cv.put("first_name", C_firstname);
				cv.put("last_name", C_lastname);
				cv.put("title", contact.getTitle());
				cv.put("status", contact.getStatus());
				cv.put("login", contact.getLogin());
				String photoIdUri = photoIdPicasso;

				if (photoIdUri != null && photoIdUri.startsWith("http://")) {
					photoIdUri = photoIdUri.replace("http://", "https://");
				}
				cv.put("photo_id", photoIdUri);
				cv.put("account_id", contact.getAccountId());
				// getUserType is used without a null check, so a contact without a user type
				// throws and the whole batch is rolled back.
				cv.put("user_type", contact.getUserType().getValue());
				cv.put("is_verified", Boolean.valueOf(contact.getContactIsVerifiedOrNot()));
				cv.put("scope", contact.getScope());
				db.insertWithOnConflict("contact_table", null, cv, SQLiteDatabase.CONFLICT_REPLACE);

			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		} finally {
			// endTransaction runs only while the handle is open; db is null when
			// getWritableDatabase itself threw, and then there is nothing to end.
			if(db != null && db.isOpen()){
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * Every contact in the list updates the row matched by the contactId argument, not by its own
	 * id, so with several contacts the last one's values win. contact_id itself is set to
	 * contact.getId(), which can move the row to a new id.
	 */
	public void updateContacts(String contactId, List<Contact> contactList) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		CommonHelper commonHelper = new CommonHelper();

		try {
			for (Contact contact : contactList) {
				ContentValues cv = new ContentValues();
				cv.put("contact_id", contact.getId());

				String C_firstname = CommonHelper.toTitleCase(contact.getFirstName());
				Log.d("ContactTable", "the first name : " + C_firstname);
				String C_lastname = CommonHelper.toTitleCase(contact.getLastName());
				String photoIdPicasso = contact.getPhotoID();
				if (C_firstname == null || C_firstname.equalsIgnoreCase("null") || "".equals(C_firstname)) {
					// Unlike insertContacts there is no "" fallback here, so a contact with no
					// name and no login writes a null first_name.
					C_firstname = contact.getLogin();
				}

				if (C_lastname == null || C_lastname.equalsIgnoreCase("null")) {
					C_lastname = "";
				}

				if (photoIdPicasso != null && !photoIdPicasso.equalsIgnoreCase("null") && !photoIdPicasso.startsWith("http")) {
					photoIdPicasso = "https:" + photoIdPicasso;
				}
				cv.put("first_name", C_firstname);
				cv.put("last_name", C_lastname);
				cv.put("title", contact.getTitle());
				cv.put("status", contact.getStatus());
				cv.put("login", contact.getLogin());
				String photoUrlUri = photoIdPicasso;
				if (photoUrlUri != null && photoUrlUri.startsWith("http://")) {
					photoUrlUri = photoUrlUri.replace("http://", "https://");
				}
				cv.put("photo_id", photoUrlUri);
				cv.put("account_id", contact.getAccountId());
				cv.put("user_type", contact.getUserType().getValue());
				cv.put("is_verified", Boolean.valueOf(contact.getContactIsVerifiedOrNot()));
				cv.put("scope", contact.getScope());

				int rowUpdated = db.update("contact_table", cv, "contact_id=?", new String[]{contactId});
				Log.d("ContactTable", "the rows updated is " + rowUpdated);

			}
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Sets only is_verified on the matching row; it also writes contact_id with the same value,
	 * and an unknown id updates nothing.
	 */
	public void setVerified(String contactId, boolean status) {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("contact_id", contactId);
		cv.put("is_verified", Boolean.valueOf(status));

		try {
			db.update("contact_table", cv, "contact_id=?", new String[]{contactId});
		} catch (Exception ex) {
			SentryLogger.captureException(ex);
			ex.printStackTrace();
		} finally {
			db.close();
		}
	}


}
