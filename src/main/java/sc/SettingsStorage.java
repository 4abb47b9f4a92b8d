/*
 * Keeps one Settings record in a record store, writing it as a fixed sequence of data-stream
 * fields and reading it back in the same order. store() and run() both clear the store before
 * writing, and restore() reads only the first record it enumerates into a fresh Settings.
 * restore() also keeps that object in _set, which run() later writes, so run() persists the
 * settings last returned by restore() together with any changes made to that object.
 */
package sc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class SettingsStorage extends Storage implements Runnable {

    /**
     * Set by restore() and written by run(); null until restore() has been called.
     */
    Settings _set;

    public SettingsStorage(String name) {
        super(name);
    }

    public void store(Serializable data) {
        // delete all other settings first...we store only one setting
        super.deleteAllRecords();
        super.store(data);
    }

    public Settings restore() {
        _set = new Settings();
        final RecordStore rs = openStore(true);
        // If the store cannot be opened, a Settings with its default values is returned.
        if (null != rs) {
            try {
                RecordEnumeration re = rs.enumerateRecords(null, null, true);
                // only the first record holds the settings
                if (re.hasNextElement()) {
                    int id = re.nextRecordId();
                    byte[] ba = rs.getRecord(id);
                    ByteArrayInputStream is = new ByteArrayInputStream(ba);
                    DataInputStream in = new DataInputStream(is);
                    // Fields are read in exactly the order createRecord() writes them; adding or
                    // reordering a field means changing both methods, and a record that ends early
                    // leaves the remaining fields at their Settings defaults.
                    _set.setNote(in.readUTF());
                    _set.setTimeZoneOffset(in.readLong());
                    _set.setAlarmFactor(in.readInt());
                    _set.setId(in.readInt());
                    _set.setAskOnExit(in.readBoolean());
                    _set.setUid(in.readUTF());
                    _set.expertView = in.readBoolean();
                    _set.setFontSize(in.readInt());
                    _set.setFontFace(in.readInt());
                    _set.noGauge = in.readBoolean();
                    _set.autoIncrementDay = in.readBoolean();

                    in.close();
                    is.close();
                }
            } catch (Exception ex) {
                // Any read error is only printed, so the caller still gets the partly filled
                // Settings.
                System.err.print(ex);
            } finally {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    System.err.print(ex);
                }
            }
        }

        return _set;
    }

    protected byte[] createRecord(Serializable data) {
        try {
            // Casts to Settings, so any other Serializable ends in the catch and yields null.
            Settings set = (Settings) data;
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(os);
            out.writeUTF(set.getNote());
            out.writeLong(set.getTimeZoneOffset());
            out.writeInt(set.getAlarmFactor());
            out.writeInt(set.getId());
            out.writeBoolean(set.getAskOnExit());
            out.writeUTF(set.getUid());
            out.writeBoolean(set.expertView);
            out.writeInt(set.getFontSize());
            out.writeInt(set.getFontFace());
            out.writeBoolean(set.noGauge);
            out.writeBoolean(set.autoIncrementDay);
            
            out.close();
            byte[] ba = os.toByteArray();
            os.close();
            return ba;
        } catch (Exception ex) {
            // On any failure, including a null note or uid that writeUTF cannot write, null is
            // returned.
            System.err.print(ex);
        }

        return null;
    }

    /**
     * Writes the same record as store(), built by createRecord().
     */
    public void run() {
        // delete all other settings first...we store only one setting
        super.deleteAllRecords();

        final RecordStore rs = openStore(true);
        if (null != rs) {
            try {
                // Writes _set, so restore() must have run first for there to be settings to write.
                byte[] ba = createRecord(_set);
                if (rs.getNumRecords() == 0) {
                    rs.addRecord(ba, 0, ba.length);
                } 
                else {
                    rs.setRecord(rs.getNextRecordID(), ba, 0, ba.length);
                }
            } catch (Exception ex) {
                System.err.print(ex);
            } finally {
                try {
                    rs.closeRecordStore();
                } catch (Exception ex) {
                    System.err.print(ex);
                }
            }
        }
    }
}
