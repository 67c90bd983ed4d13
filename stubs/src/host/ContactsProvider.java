/*
 * Plain stand-in for the host's contacts provider (com.android.contacts): groups, raw contacts and
 * their data rows; a data row reads with the display name of its raw contact.
 */
package host;

public class ContactsProvider extends SqlProvider {

    @Override
    String[] schema() {
        return new String[]{
                "CREATE TABLE groups (_id INTEGER PRIMARY KEY, title TEXT)",
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)",
                "CREATE TRIGGER raw_contact_deleted AFTER DELETE ON raw_contacts"
                        + " BEGIN DELETE FROM data WHERE raw_contact_id = old._id; END",
                "CREATE VIEW data_view AS SELECT d.*, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id"
                        + " AND n.mimetype = 'vnd.android.cursor.item/name') AS display_name FROM data d"};
    }

    @Override
    String queryTable(String table) {
        return table.equals("data") ? "data_view" : table;
    }
}
