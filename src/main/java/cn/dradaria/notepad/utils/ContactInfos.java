/*
 * Caches contact data rows in memory, grouped by contact id into web URL, email and phone lists,
 * for lookups by exact value. getContactInfos must run first to fill the cache from the contacts
 * provider. Each isXExistInDataBase call then scans the groups and leaves the matching contact's
 * id in mCurContactId, which getCurContactId reads, so a lookup and its getCurContactId call
 * belong together. The single instance is shared through getInstance.
 */
package cn.dradaria.notepad.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

public class ContactInfos {
    private static ContactInfos mContactInfos;
    private LongSparseArray<Contact> mContacts;
    private long mCurContactId;
    /**
     * Column indexes follow the projection order below: DATA1 first, CONTACT_ID second.
     */
    private final int PHONE_NUMBER_COLUMN = 0;
    private final int CONTACT_ID_COLUMN = 1;
    private final String[] INSERT_CONTACT_CALLER_ID_PROJECTION = new String[]{
            ContactsContract.Data.DATA1, ContactsContract.Data.CONTACT_ID
    };

    private ContactInfos() {
        mContacts = new LongSparseArray<Contact>();
    }

    private class Contact {
        private long mContactId;
        private List<String> mPhoneNum = new ArrayList<String>();
        private List<String> mEmail = new ArrayList<String>();
        private List<String> mWebUrl = new ArrayList<String>();
    }

    public synchronized static ContactInfos getInstance() {
        if (mContactInfos == null) {
            mContactInfos = new ContactInfos();
        }
        return mContactInfos;
    }

    public void getContactInfos(Context mContext) {
        Cursor cursor = null;
        try {
            // Clearing first makes each call a full reload. If the query has no rows the cache
            // stays empty, and an exception, such as a SecurityException when contacts access is
            // not granted, is printed, leaving whatever rows were read before it.
            mContacts.clear();
            cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    INSERT_CONTACT_CALLER_ID_PROJECTION, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    return;
                }
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(CONTACT_ID_COLUMN);
                    String matchString = cursor.getString(PHONE_NUMBER_COLUMN);
                    if (matchString != null && !TextUtils.isEmpty(matchString)) {
                        Contact contact = getContact(contactId);
                        contact.mContactId = contactId;
                        // DATA1 holds the value of every data kind, so each value is tested as a
                        // URL, then an email, then a phone number, and goes to the first list it
                        // matches; values matching none are dropped. Phone numbers are stored with
                        // separators stripped, so 12-3456-7890 becomes 1234567890.
                        if (Patterns.WEB_URL.matcher(matchString).matches()) {
                            contact.mWebUrl.add(matchString);
                        } else if (Patterns.EMAIL_ADDRESS.matcher(matchString).matches()) {
                            contact.mEmail.add(matchString);
                        } else if (Patterns.PHONE.matcher(matchString).matches()) {
                            contact.mPhoneNum.add(PhoneNumberUtils.stripSeparators(matchString));
                        }
                        // getContact may return a new, unstored Contact, so putting it back is
                        // what adds it to the cache.
                        mContacts.put(contactId, contact);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Contact getContact(long contactId) {
        if (mContacts.get(contactId) != null) {
            return mContacts.get(contactId);
        }
        return new Contact();
    }

    public boolean isEmailExistInDataBase(String key) {
        mCurContactId = 0;
        if (key == null || TextUtils.isEmpty(key)) {
            return false;
        }
        for (int i = 0; i < mContacts.size(); i++) {
            Contact contact = mContacts.valueAt(i);
            // Matching is exact List.contains on the stored strings; LongSparseArray keeps keys in
            // ascending order, so the lowest contact id holding the value wins.
            if (contact.mEmail.contains(key)) {
                mCurContactId = contact.mContactId;
                return true;
            }
        }
        return false;
    }

    public boolean isPhoneExistInDataBase(String key) {
        mCurContactId = 0;
        if (key == null || TextUtils.isEmpty(key)) {
            return false;
        }
        for (int i = 0; i < mContacts.size(); i++) {
            Contact contact = mContacts.valueAt(i);
            // Keys are compared to separator-stripped numbers, so a caller passing 12-3456-7890
            // finds nothing unless it strips separators too.
            if (contact.mPhoneNum.contains(key)) {
                mCurContactId = contact.mContactId;
                return true;
            }
        }
        return false;
    }

    public boolean isWebUrlExistInDataBase(String key) {
        mCurContactId = 0;
        if (key == null || TextUtils.isEmpty(key)) {
            return false;
        }
        for (int i = 0; i < mContacts.size(); i++) {
            Contact contact = mContacts.valueAt(i);
            if (contact.mWebUrl.contains(key)) {
                mCurContactId = contact.mContactId;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 until a lookup succeeds, and again after any lookup that fails.
     */
    public long getCurContactId() {
        return mCurContactId;
    }
    public void clearContacts() {
        if (mContacts != null) {
            mContacts.clear();
        }
    }
}
