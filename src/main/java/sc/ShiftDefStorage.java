/*
 * Stores shift templates in a record store, one record per serialized template. remove() deletes
 * records by comparing the name at the start of each record, and restore() rebuilds every record
 * into a table keyed by template name.
 */
package sc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ShiftDefStorage extends Storage {

    public ShiftDefStorage(String n) {
        super(n);
    }

    protected byte[] createRecord(Serializable data) {
        try {
            // Uses the object's own serialize(), so the record layout is whatever that class
            // writes; any failure yields null.
            ByteArrayOutputStream os = data.serialize();
            byte[] ba = os.toByteArray();
            os.close();
            return ba;
        } catch (Exception ex) {
            System.err.print(ex);
        }

        return null;
    }

    public boolean remove(String name) {
        boolean result = false;

        final RecordStore rs = openStore(true);
        if (null != rs) {
            try {
                RecordEnumeration re = rs.enumerateRecords(null, null, false);
                while (re.hasNextElement()) {
                    int id = re.nextRecordId();
                    byte[] ba = rs.getRecord(id);
                    ByteArrayInputStream is = new ByteArrayInputStream(ba);
                    DataInputStream in = new DataInputStream(is);
                    // Reads only the leading UTF string, which ShiftDef.serialize() writes as the
                    // name.
                    String rName = in.readUTF();
                    // Every record with a matching name is deleted, not just the first; the result
                    // is true if at least one was.
                    if (rName.compareTo(name) == 0) {
                        rs.deleteRecord(id);
                        result = true;
                    }
                    in.close();
                    is.close();
                }

            } 
            catch (Exception ex) {
                System.err.print(ex);
            }
            finally {
                try {
                    rs.closeRecordStore();
                } 
                catch (Exception ex) {
                    System.err.print(ex);
                }
            }
        }
        return result;

    }

    public Hashtable restore() {
        Hashtable shifts = new Hashtable();

        // Opened with false, unlike remove(); if openStore returns null, an empty table is
        // returned.
        final RecordStore rs = openStore(false);
        if (null != rs) {
            try {
                RecordEnumeration re = rs.enumerateRecords(null, null, true);
                while (re.hasNextElement()) {
                    int id = re.nextRecordId();
                    byte[] ba = rs.getRecord(id);
                    ByteArrayInputStream is = new ByteArrayInputStream(ba);
                    DataInputStream in = new DataInputStream(is);
                    ShiftDef s = new ShiftDef();
                    s.deserialize(in);
                    // Keys on Name, so with duplicate names the record enumerated last replaces
                    // the earlier one.
                    shifts.put(s.Name, s);
                    in.close();
                    is.close();
                }
            } 
            catch (Exception ex) {
                // An error stops the loop; templates read before it are still returned.
                System.err.print(ex);
            }
            finally {
                try {
                    rs.closeRecordStore();
                } 
                catch (Exception ex) {
                    System.err.print(ex);
                }
            }
        }

        return shifts;
    }
}
