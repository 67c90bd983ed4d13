/*
 * Each added contact is a raw contact with three data rows: display name, phone number and
 * membership in the group titled GROUP_TITLE. Its raw id is remembered in mRawIds. The group id
 * passed to insertContact comes from getGroupId, which finds or creates that group. deleteAll
 * removes each remembered raw contact as a sync adapter and then forgets them, so it knows only
 * contacts this instance inserted. Provider errors are logged and returned as -1 instead of being
 * thrown.
 */
package ru.rt.audioconference.tool;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the server phone book into the device contacts, in the app's own group, so that the contact
 * picker offers it; deleteAll removes what was added.
 */
public class ContactHelper {
  private static final String TAG = "ContactHelper";
  private static final String GROUP_TITLE = "Аудиоконференции";

  private ContentResolver mResolver;
  /**
   * Raw ids of contacts inserted by this instance, in insertion order; deleteAll removes only
   * these.
   */
  private List<Long> mRawIds = new ArrayList<Long>();

  public ContactHelper(Context context) {
    mResolver = context.getContentResolver();
  }

  /**
   * Finds the app's group or creates it; -1 when the provider can't do either.
   */
  public long getGroupId() {
    try {
      Cursor cursor = mResolver.query(Groups.CONTENT_URI, new String[] {Groups._ID},
          Groups.TITLE + " = ?", new String[] {GROUP_TITLE}, null);
      if (cursor != null) {
        try {
          // If several groups share the title, the first row returned wins.
          if (cursor.moveToFirst()) {
            return cursor.getLong(0);
          }
        } finally {
          cursor.close();
        }
      }
      ContentValues values = new ContentValues();
      values.put(Groups.TITLE, GROUP_TITLE);
      // Reached when the query returned null or found no row; parseId reads the new group's id
      // from the last path segment of the returned Uri.
      return ContentUris.parseId(mResolver.insert(Groups.CONTENT_URI, values));
    } catch (Exception e) {
      Log.e(TAG, e.toString());
      return -1;
    }
  }

  /**
   * Adds a raw contact with the name, the phone number and the group; returns its raw id, or -1.
   */
  public long insertContact(String number, String name, long groupId) {
    try {
      long rawId = ContentUris.parseId(mResolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
      // The id is recorded before the data rows are written, so a raw contact whose data inserts
      // throw is still removed by deleteAll, even though -1 is returned.
      mRawIds.add(rawId);
      insertData(rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name);
      insertData(rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number);
      insertData(rawId, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, String.valueOf(groupId));
      return rawId;
    } catch (Exception e) {
      Log.e(TAG, e.toString());
      return -1;
    }
  }

  private void insertData(long rawId, String mimeType, String column, String value) {
    ContentValues values = new ContentValues();
    values.put(Data.RAW_CONTACT_ID, rawId);
    values.put(Data.MIMETYPE, mimeType);
    values.put(column, value);
    mResolver.insert(Data.CONTENT_URI, values);
  }

  public void deleteAll() {
    for (long rawId : mRawIds) {
      // With CALLER_IS_SYNCADAPTER set to true, the provider deletes the raw contact outright
      // instead of only flagging it as deleted.
      Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId).buildUpon()
          .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
      mResolver.delete(uri, null, null);
    }
    mRawIds.clear();
  }
}
