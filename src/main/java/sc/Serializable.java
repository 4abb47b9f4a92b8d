/*
 * Contract for objects that write themselves to a byte stream and read themselves back from a data
 * stream.
 */
package sc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public interface Serializable {
	abstract public void deserialize(DataInputStream is) throws IOException;
	abstract public ByteArrayOutputStream serialize() throws IOException;
}
