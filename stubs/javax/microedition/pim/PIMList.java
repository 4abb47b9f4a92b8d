// Stand-in for the phone's JSR-75 PIM API: the list type that PIM.openPIMList hands out.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    Enumeration items() throws PIMException;

    String[] getCategories() throws PIMException;

    boolean isSupportedField(int field);

    void close() throws PIMException;
}
