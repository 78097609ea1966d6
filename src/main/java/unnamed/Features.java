/*
 * Keeps numbered and named options as string pairs in record 1 of the "options" store. The first
 * lookup loads the whole table, and later reads and writes work on the table in memory. Nothing
 * reaches storage until save runs. Numbered options use their number as a decimal key, so option 5
 * is stored under "5". Storage errors are swallowed.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * The numbered options, kept in RMS. Options 1 to 4 are the account (JID, password, host,
 * port) and 5 the folder where received files go. Settings reads named values from the same
 * table.
 */
final class Features {
    /**
     * Null until the first lookup loads it. After that it holds every key and value, including
     * ones set but not yet saved.
     */
    private static Hashtable values;

    static String get(String key) {
        if (null == values) {
            values = new Hashtable();
            try {
                RecordStore rs = RecordStore.openRecordStore("options", true);
                // A missing record throws and is ignored, which leaves an empty table.
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                // Reads key and value pairs until the record runs out.
                while (0 < in.available()) {
                    values.put(in.readUTF(), in.readUTF());
                }
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return (String) values.get(key);
    }

    static String getString(int n) {
        return get(String.valueOf(n));
    }

    static int getInt(int n) {
        try {
            return Integer.parseInt(getString(n));
        } catch (Exception e) {
            return 0;
        }
    }

    static boolean getBoolean(int n) {
        // Only the exact string "true" counts as true, and a missing value is false.
        return "true".equals(getString(n));
    }

    static boolean isEnabled(int n) {
        return getBoolean(n);
    }

    static void setString(int n, String value) {
        get("");
        values.put(String.valueOf(n), value);
    }

    static void setBoolean(int n, boolean on) {
        setString(n, String.valueOf(on));
    }

    static void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (Enumeration e = values.keys(); e.hasMoreElements();) {
                String key = (String) e.nextElement();
                out.writeUTF(key);
                // Every value must be non-null for writeUTF.
                out.writeUTF((String) values.get(key));
            }
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("options", true);
            // A fresh store gets record 1 added, and an existing one has record 1 overwritten.
            if (0 == rs.getNumRecords()) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
