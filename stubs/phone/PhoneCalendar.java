// Stand-in for the phone's calendar (a device): the JSR-75 PIM event list behind
// PIM.getInstance(). Events keep the field values they are committed with, get a unique UID at
// their first commit, and live in one plain file, calendar.properties in MicroEmulator's folder
// (~/.microemulator), one line per value: <uid>.<field number>.<value index>=<value>.
// Started with "--impl phone.PhoneCalendar", it sets microedition.pim.version for the MIDlet.
package phone;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

import org.microemu.app.Config;
import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.microedition.ImplementationInitialization;

public class PhoneCalendar extends PIM implements ImplementationInitialization {

    private static final int[] FIELDS = {Event.ALARM, Event.CLASS, Event.END, Event.LOCATION,
        Event.NOTE, Event.START, Event.SUMMARY, Event.UID};

    public void registerImplementation(Map parameters) {
        MIDletSystemProperties.setProperty("microedition.pim.version", "1.0");
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    private static File file() {
        return new File(Config.getConfigPath(), "calendar.properties");
    }

    /**
     * The mode argument is ignored, so a list opened READ_ONLY still takes commits and removals,
     * unlike JSR-75, which refuses writes the mode does not allow.
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != EVENT_LIST) {
            throw new PIMException("only the event list is kept");
        }
        return new Events();
    }

    /** The calendar file as it is read at open; every commit and remove writes it anew. */
    static class Events implements EventList {

        private final TreeMap<Integer, Entry> entries = new TreeMap<Integer, Entry>();

        Events() throws PIMException {
            Properties p = new Properties();
            if (file().exists()) {
                try (InputStream in = new FileInputStream(file())) {
                    p.load(in);
                } catch (IOException ex) {
                    throw new PIMException(ex.toString());
                }
            }
            for (String key : p.stringPropertyNames()) {
                String[] k = key.split("\\.");
                int uid = Integer.parseInt(k[0]);
                Entry e = entries.get(uid);
                if (e == null) {
                    e = new Entry(this);
                    entries.put(uid, e);
                }
                e.set(Integer.parseInt(k[1]), Integer.parseInt(k[2]), p.getProperty(key));
            }
        }

        public Event createEvent() {
            return new Entry(this);
        }

        public Enumeration items() {
            return Collections.enumeration(new ArrayList<Entry>(entries.values()));
        }

        public void removeEvent(Event item) throws PIMException {
            if (item.countValues(Event.UID) == 0
                    || entries.remove(Integer.valueOf(item.getString(Event.UID, 0))) == null) {
                throw new PIMException("not in the calendar");
            }
            save();
        }

        /**
         * A fixed empty array: this calendar keeps no categories.
         */
        public String[] getCategories() {
            return new String[0];
        }

        public boolean isSupportedField(int field) {
            for (int f : FIELDS) {
                if (f == field) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Empty: the list keeps working after close, unlike JSR-75, where operations on a closed
         * list throw PIMException.
         */
        public void close() {
        }

        void commit(Entry e) throws PIMException {
            if (e.countValues(Event.UID) == 0) {
                int uid = entries.isEmpty() ? 1 : entries.lastKey() + 1;
                e.addString(Event.UID, Event.ATTR_NONE, String.valueOf(uid));
            }
            entries.put(Integer.valueOf(e.getString(Event.UID, 0)), e);
            save();
        }

        private void save() throws PIMException {
            Properties p = new Properties();
            for (Map.Entry<Integer, Entry> e : entries.entrySet()) {
                for (Map.Entry<Integer, List<String>> f : e.getValue().values.entrySet()) {
                    for (int i = 0; i < f.getValue().size(); i++) {
                        p.setProperty(e.getKey() + "." + f.getKey() + "." + i, f.getValue().get(i));
                    }
                }
            }
            file().getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file())) {
                p.store(out, "phone calendar stand-in: <uid>.<field>.<index>=<value>");
            } catch (IOException ex) {
                throw new PIMException(ex.toString());
            }
        }
    }

    /** One event: each field holds its values in the order they were added. */
    static class Entry implements Event {

        private final Events list;
        private final TreeMap<Integer, List<String>> values = new TreeMap<Integer, List<String>>();

        Entry(Events list) {
            this.list = list;
        }

        void set(int field, int index, String value) {
            List<String> v = values.get(field);
            if (v == null) {
                v = new ArrayList<String>();
                values.put(field, v);
            }
            while (v.size() <= index) {
                v.add("");
            }
            v.set(index, value);
        }

        /**
         * No check of field number, value type or value count: any field takes any number of
         * values, unlike JSR-75, which throws UnsupportedFieldException or FieldFullException.
         */
        private void add(int field, String value) {
            set(field, countValues(field), value);
        }

        private String get(int field, int index) {
            if (index < 0 || index >= countValues(field)) {
                throw new IndexOutOfBoundsException("field " + field + " has no value " + index);
            }
            return values.get(field).get(index);
        }

        /**
         * The attributes argument is ignored here and in addDate and addInt; nothing of it is
         * stored.
         */
        public void addString(int field, int attributes, String value) {
            add(field, value);
        }

        public void addDate(int field, int attributes, long value) {
            add(field, String.valueOf(value));
        }

        public void addInt(int field, int attributes, int value) {
            add(field, String.valueOf(value));
        }

        public String getString(int field, int index) {
            return get(field, index);
        }

        public long getDate(int field, int index) {
            return Long.parseLong(get(field, index));
        }

        public int getInt(int field, int index) {
            return Integer.parseInt(get(field, index));
        }

        public int countValues(int field) {
            List<String> v = values.get(field);
            return v == null ? 0 : v.size();
        }

        public void commit() throws PIMException {
            list.commit(this);
        }
    }
}
