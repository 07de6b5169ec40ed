/*
 * Reads phone-number rows from the system contacts provider into Contact objects, and writes such
 * a list out as a JSON array string with name, mobile, address and company fields.
 */
package com.android.ignite.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.android.ignite.model.entity.Contact;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ContactUtil
{
    /**
     * 获取设备的联系人
     */
    public static List<Contact> getContacts(Context context)
    {
        List<Contact> mAllContactList = new ArrayList<Contact>();
        ContentResolver resolver = context.getContentResolver();
        // Any failure, such as a denied contacts permission, is swallowed, and the contacts read
        // so far are returned.
        try
        {
            // Each row is one phone number, so a person with two numbers yields two Contacts. Rows
            // come ordered by the provider's sort_key column.
            Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone._ID }, null,
                    null, "sort_key");

            if (phoneCursor != null)
            {
                while (phoneCursor.moveToNext())
                {
                    Contact contact = new Contact();
                    String name = phoneCursor.getString(0);
                    String mobile = phoneCursor.getString(1);
                    String id = phoneCursor.getString(2);
                    // The id is the phone row's _ID, not the contact's. An _ID beyond int range
                    // throws and ends the scan.
                    contact.setId(Integer.parseInt(id));
                    contact.setMobile(mobile);
                    contact.setName(name);
                    // Address and company are set empty because this query does not read them.
                    contact.setAddress("");
                    contact.setCompany("");
                    mAllContactList.add(contact);
                }
                phoneCursor.close();
            }
        }
        catch (Exception e)
        {

        }
        return mAllContactList;
    }

    /**
     * List<Contact> 转 JSON字符串
     */
    public static String contacts2Json(List<Contact> contacts)
    {
        StringBuilder json = new StringBuilder();
        json.append("[");
        StringBuilder contact = null;
        for (Contact cont : contacts)
        {
            contact = new StringBuilder();
            contact.append("{");
            contact.append("\"name\":");
            // quote escapes the text and adds the surrounding quotes. A null name becomes the text
            // "null", while a null mobile, address or company becomes an empty string.
            contact.append(JSONObject.quote(String.valueOf(cont.getName())));
            contact.append(",");
            contact.append("\"mobile\":");
            contact.append(JSONObject.quote(cont.getMobile() == null ? "" : cont.getMobile()));
            contact.append(",");
            contact.append("\"address\":");
            contact.append(JSONObject.quote(cont.getAddress() == null ? "" : cont.getAddress()));
            contact.append(",");
            contact.append("\"company\":");
            contact.append(JSONObject.quote(cont.getCompany() == null ? "" : cont.getCompany()));
            contact.append("}");
            contact.append(",");
            json.append(contact);
        }
        // drop the trailing comma, but never the opening bracket
        if (json.length() > 1)
        {
            json.deleteCharAt(json.length() - 1);
        }
        // One contact gives [{"name":"A","mobile":"1","address":"","company":""}], and an empty
        // list gives [].
        json.append("]");
        return json.toString();
    }
}
