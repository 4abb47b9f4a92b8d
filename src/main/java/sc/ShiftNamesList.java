/*
 * Shows an implicit list of shift names for picking one; setShifts() rebuilds it from two
 * enumerations, and getName() returns the selected entry's text.
 */
package sc;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.List;

public class ShiftNamesList extends List {

    public ShiftNamesList() {
        super(Gs.SelectSh() + ":", List.IMPLICIT);
    }

    public void setShifts(Enumeration es, Enumeration esq) {
        // Remembers the selected position, not the name, to reselect after rebuilding.
        int li = this.getSelectedIndex();

        deleteAll();
        Vector v = new Vector();
        while (es.hasMoreElements()) {
            v.addElement(es.nextElement());
        }

        String[] sort = new String[v.size()];
        // Elements of es must be Strings, since copyInto stores them in a String array.
        v.copyInto(sort);

// sort array..
        boolean sorting = false;
        // Bubble sort by compareTo until a pass makes no swap, e.g. Night, Early, Late becomes
        // Early, Late, Night.
        do {
            sorting = false;
            for (int i = 0; i < sort.length - 1; i++) {
                String curr = sort[i];
                String next = sort[i + 1];

                if (curr.compareTo(next) > 0) {
                    sort[i] = next;
                    sort[i + 1] = curr;
                    sorting = true;
                }
            }
        } while (sorting);

        for (int ii = 0; ii < sort.length; ii++) {
            try {
                this.append(sort[ii], null);
                setFont(ii, Gs.FONT); 
            } catch (Exception ex) {
                System.err.print(ex);
            }
        }
        // append free day
        try {
        	// The free-day entry follows the sorted names, and the esq entries follow it in their
        	// given order.
        	this.append(Gs.FreeDay(), null);
        	setFont(this.size() - 1, Gs.FONT); 
        } catch (Exception ex) {
            System.err.print(ex);
        }
        while (esq.hasMoreElements()) {
            this.append((String) esq.nextElement(), null);
            setFont(this.size() - 1, Gs.FONT); 
        }
        // The old index is reselected only if it still fits, so it may now point to a different
        // name.
        if (li >= 0 && li < size())
            this.setSelectedIndex(li, true);
    }

    public String getName() {
        String s = "";
        int idx = this.getSelectedIndex();

        // With no selection the index is -1 and an empty string is returned.
        if (idx > -1 && idx < this.size()) {
            s = getString(idx);
        }
        return s;
    }
    
}
