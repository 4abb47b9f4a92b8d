// Stand-in for the phone's JSR-75 PIM API: one calendar event, with JSR-75's field numbers.
package javax.microedition.pim;

/**
 * Unlike JSR-75's Event, it extends no PIMItem and lacks REVISION.
 */
public interface Event {

    int ALARM = 100;
    int CLASS = 101;
    int END = 102;
    int LOCATION = 103;
    int NOTE = 104;
    int START = 106;
    int SUMMARY = 107;
    int UID = 108;

    int ATTR_NONE = 0;

    int CLASS_CONFIDENTIAL = 200;
    int CLASS_PRIVATE = 201;
    int CLASS_PUBLIC = 202;

    void addString(int field, int attributes, String value);

    void addDate(int field, int attributes, long value);

    void addInt(int field, int attributes, int value);

    String getString(int field, int index);

    long getDate(int field, int index);

    int getInt(int field, int index);

    int countValues(int field);

    void commit() throws PIMException;
}
