/*
 * Holds a named sequence of shift names and converts it to and from bytes: serialize writes the
 * name, the count and then count strings with DataOutputStream, and deserialize reads them back in
 * the same order.
 */
package sc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShiftSequence implements Serializable
{
  String Name;
  int count;
  String shifts[];

  /*
   * (non-Javadoc)
   * 
   * @see sc.Serializable#serialize()
   */
  public ByteArrayOutputStream serialize() throws java.io.IOException
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(os);
    out.writeUTF(Name);
    out.writeInt(count);
    for (int idx = 0; idx < count; idx++) {
      out.writeUTF(shifts[idx]);
    }
    out.close();
    return os;
  }

  /**
   * 
   * @param in
   *          InputStream
   */
  public void deserialize(DataInputStream in) throws java.io.IOException
  {
    try {
      Name = in.readUTF();
      count = in.readInt();
      // Each writeUTF string takes at least two bytes for its length prefix, so a count above half
      // the remaining bytes cannot match the data and is rejected before the array is sized.
      if (count < 0 || count > in.available() / 2) {
        throw new IOException("Invalid shift count: " + count);
      }
      shifts = new String[count];
      for (int idx = 0; idx < count; idx++) {
        shifts[idx] = in.readUTF();
      }
    } catch (Exception ex) {
      System.err.print(ex);
    }
  }

}
