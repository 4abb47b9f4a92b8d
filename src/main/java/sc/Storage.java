/*
 * Wraps a named record store for the subclasses that keep serialized objects in it. Every
 * operation opens the store with openStore, gives up quietly when that returns null, and closes
 * the store in a finally block. store adds records one at a time, and deleteAllRecords clears
 * them. saveToFile writes a marker and length-prefixed records to a file, and readFromFile appends
 * records from such a file or converts an older file of shift definitions.
 */
package sc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Storage
{
  protected String _name; //record store name

  public Storage(String name)
  {
    _name = name;
  }

  protected RecordStore openStore(boolean writable)
  {
    RecordStore rs = null;
    try {
      // The store is created if it does not exist yet; a failure is printed and null is returned,
      // which callers treat as nothing to do.
      rs = RecordStore.openRecordStore(_name, true, RecordStore.AUTHMODE_PRIVATE, writable);
    } catch (RecordStoreException ex) {
      System.err.print(ex);
    }
    return rs;
  }

  /**
   * Delete all records
   */
  protected void deleteAllRecords()
  {
    RecordStore rs = openStore(true);
    if (null != rs) {
      try {
        RecordEnumeration re = rs.enumerateRecords(null, null, false);
        while (re.hasNextElement()) {
          int id = re.nextRecordId();
          rs.deleteRecord(id);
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

  /**
   * 
   * @param data
   *          Serializable
   * @return byte[]
   */
  protected byte[] createRecord(Serializable data)
  {
    // Unlike the override in ShiftSequenceStorage, a failure here returns null without printing
    // anything.
    try {
      ByteArrayOutputStream os = data.serialize();
      byte[] ba = os.toByteArray();
      os.close();
      return ba;
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Writes a marker followed by length-prefixed records to the file.
   */
  public void saveToFile(String path)
  {
    RecordStore rs = openStore(true);
    if (null != rs) {
      try {
        FileConnection fc = (FileConnection) Connector.open(path);
        if (fc.exists()) {
          // An existing file is deleted and recreated, so the output holds only the current
          // records.
          fc.delete();
        }
        fc.create();
        DataOutputStream os = fc.openDataOutputStream();
        os.writeInt(0xAAAAAAAA);
        RecordEnumeration re = rs.enumerateRecords(null, null, true);
        int id;
        byte[] rec;
        while (re.hasNextElement()) {
          id = re.nextRecordId();
          rec = rs.getRecord(id);
          // Each record is written as its int length, then its bytes; two records of 10 and 20
          // bytes after the 4-byte marker give 4 + 4 + 10 + 4 + 20 = 42 bytes.
          os.writeInt(rec.length);
          os.write(rec);
        }
        os.flush();
        os.close();
        fc.close();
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

  /**
   * Reads records from the file; files without the marker are read in the old shift format.
   */
  public void readFromFile(String path)
  {
    RecordStore rs = openStore(true);
    if (null != rs) {
      try {
        FileConnection fc = (FileConnection) Connector.open(path);
        if (fc.exists()) {
          long size = fc.fileSize();
          DataInputStream in = fc.openDataInputStream();
          int len = in.readInt();
          // As an int the marker is negative, and the old-format loop only accepts lengths above
          // zero, so a marker file cannot be read as an old one.
          if (len == 0xAAAAAAAA) {
            len = in.readInt();
            // A length of zero, a negative length, or one larger than the whole file stops
            // reading; records already added stay in the store.
            while (len > 0 && len <= size) {
              byte[] ba = new byte[len];
              // readFully waits for all len bytes, and a file that ends early ends the read.
              in.readFully(ba, 0, len);
              // Records are appended to whatever the store already holds; nothing is deleted
              // first.
              rs.addRecord(ba, 0, ba.length);
              try {
                len = in.readInt();
              } catch (Exception ex) {
                break;
              }
            }
          } else {
            // In this format the first int was already the first record's length.
            try {
              while (len > 0 && len <= size) {
                ShiftDef shift = new ShiftDef();
                byte[] ba = new byte[len];
                in.readFully(ba, 0, len);
                ByteArrayInputStream bais = new ByteArrayInputStream(ba);
                DataInputStream din = new DataInputStream(bais);
                String name = "";
                Date start = new Date();
                Date end = new Date();
                int alarm = 0;
                int cl = 0;
                String note = "";
                String loc = "";
                // A record that ends early keeps the defaults for the fields not reached: empty
                // strings, zeros and the current time.
                try {
                  name = din.readUTF();
                  start.setTime(din.readLong());
                  end.setTime(din.readLong());
                  alarm = din.readInt();
                  cl = din.readInt();
                  note = din.readUTF();
                  loc = din.readUTF();
                } catch (Exception ex) {
                  System.err.print(ex);
                }
                shift.init(start, end, alarm, cl, name, note, loc);
                // Each old record is rebuilt through ShiftDef so it is stored in ShiftDef's own
                // serialized form.
                byte br[] = createRecord(shift);
                rs.addRecord(br, 0, br.length);
                try {
                  // Running out of data here is the normal end of the file.
                  len = in.readInt();
                } catch (Exception ex) {
                  break;
                }
              }
            } catch (Exception ex) {
              System.err.print(ex);
            }
          }
          in.close();
        }
        fc.close();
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

  /**
   * 
   * @param data
   *          Serializable
   */
  public void store(Serializable data)
  {
    RecordStore rs = openStore(true);
    if (null != rs) {
      try {
        byte[] ba = createRecord(data);
        rs.addRecord(ba, 0, ba.length);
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
