// Stand-in for the phone's JSR-75 PIM API: a repeat rule as a set of int fields, with JSR-75's
// field and value numbers. A field that was never set reads as 0.
package javax.microedition.pim;

import java.util.Hashtable;

public class RepeatRule {

    public static final int FREQUENCY = 0;
    public static final int DAY_IN_MONTH = 1;
    public static final int DAY_IN_WEEK = 2;
    public static final int DAY_IN_YEAR = 4;
    public static final int MONTH_IN_YEAR = 8;

    public static final int DAILY = 16;
    public static final int WEEKLY = 17;
    public static final int MONTHLY = 18;
    public static final int YEARLY = 19;

    public static final int SUNDAY = 0x10000;
    public static final int MONDAY = 0x8000;
    public static final int TUESDAY = 0x4000;
    public static final int WEDNESDAY = 0x2000;
    public static final int THURSDAY = 0x1000;
    public static final int FRIDAY = 0x800;
    public static final int SATURDAY = 0x400;

    private final Hashtable<Integer, Integer> fields = new Hashtable<Integer, Integer>();

    /**
     * Checks nothing; JSR-75 throws IllegalArgumentException for invalid fields or values.
     */
    public void setInt(int field, int value) {
        fields.put(field, value);
    }

    public int getInt(int field) {
        Integer value = fields.get(field);
        return value == null ? 0 : value;
    }
}
