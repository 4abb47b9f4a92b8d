/*
 * Keeps ShiftSequence objects as records in a record store through the Storage base class. remove
 * scans every record for a matching leading name, and restore rebuilds all sequences into a table
 * keyed by name. Both open the store, walk all records and close the store in a finally block.
 */
package sc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ShiftSequenceStorage extends Storage
{
  /**
   * 
   * @param n
   *          String
   */
  public ShiftSequenceStorage(String n)
  {
    super(n);
  }

  /**
   * Same as the base version, but it prints the error before returning null.
   */
  protected byte[] createRecord(Serializable s)
  {
    try {
      ByteArrayOutputStream os = s.serialize();
      byte ba[] = os.toByteArray();
      os.close();
      return ba;
    } catch (Exception ex) {
      System.err.print(ex);
      return null;
    }
  }

  /**
   * 
   * @param name
   *          String
   * @return boolean
   */
  public boolean remove(String name)
  {
    boolean result = false;
    RecordStore rs = openStore(true);
    if (null != rs) {
      try {
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        int id;
        byte[] ba;
        String rName;
        ByteArrayInputStream is;
        DataInputStream in;
        while (re.hasNextElement()) {
          id = re.nextRecordId();
          ba = rs.getRecord(id);
          is = new ByteArrayInputStream(ba);
          in = new DataInputStream(is);
          // Only the first field is read; for a ShiftSequence record that is the name, which
          // serialize writes first.
          rName = in.readUTF();
          // Matching continues after a hit, so every record with that name is deleted, and the
          // result is true if at least one was.
          if (rName.compareTo(name) == 0) {
            rs.deleteRecord(id);
            result = true;
          }
          in.close();
          is.close();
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
    return result;
  }

  /**
   * 
   * @return Hashtable
   */
  public Hashtable restore()
  {
    Hashtable seqs = new Hashtable();
    RecordStore rs = openStore(false);
    if (null != rs) {
      try {
        RecordEnumeration re = rs.enumerateRecords(null, null, true);
        int id;
        byte[] ba;
        ByteArrayInputStream is;
        DataInputStream in;
        ShiftSequence s;
        while (re.hasNextElement()) {
          id = re.nextRecordId();
          ba = rs.getRecord(id);
          is = new ByteArrayInputStream(ba);
          in = new DataInputStream(is);
          s = new ShiftSequence();
          s.deserialize(in);
          // Sequences sharing a name collapse to one entry; the record enumerated later replaces
          // the earlier one.
          seqs.put(s.Name, s);
          in.close();
          is.close();
        }
      } catch (Exception ex) {
        // An exception ends the scan, and the table built so far is returned.
        System.err.print(ex);
      } finally {
        try {
          rs.closeRecordStore();
        } catch (Exception ex) {
          System.err.print(ex);
        }
      }
    }
    return seqs;
  }

}
