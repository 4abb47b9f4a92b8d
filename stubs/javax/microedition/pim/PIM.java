// Stand-in for the phone's JSR-75 PIM API: only the members that ShiftCalendar calls. The
// calendar behind it is phone.PhoneCalendar.
package javax.microedition.pim;

public abstract class PIM {

    public static final int EVENT_LIST = 2;
    public static final int READ_ONLY = 1;
    public static final int WRITE_ONLY = 2;
    public static final int READ_WRITE = 3;

    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            // Always a PhoneCalendar, not the device's.
            instance = new phone.PhoneCalendar();
        }
        return instance;
    }

    public abstract PIMList openPIMList(int pimListType, int mode) throws PIMException;
}
