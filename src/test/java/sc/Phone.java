package sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The MIDlet on MicroEmulator's headless phone in this JVM, driven as a user drives it: choose a
 * list entry, fill the current form, fire a command through the screen's own listener on the
 * emulator's event thread.
 */
final class Phone {

    /** What the emulator told the user: platformRequest URLs and errors. */
    static final List<String> messages = new Vector<String>();

    /**
     * The emulator boots once per JVM; later starts reuse it.
     */
    private static boolean started;
    /**
     * A Throwable caught on the event thread; settle rethrows it and clears it.
     */
    private static Throwable failure;

    private Phone() {
    }

    /** A freshly installed MIDlet: empty record stores, calendar and file system. */
    static void install() throws Exception {
        // The record stores exist only after the emulator has booted, so the first install has
        // nothing to clear.
        if (started) {
            ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        }
        // Removing the calendar file and the file system tree leaves the phone empty; missing
        // paths are ignored.
        delete(new File(Config.getConfigPath(), "calendar.properties"));
        delete(new File(Config.getConfigPath(), "filesystem"));
        messages.clear();
        start();
    }

    /** Starts the MIDlet, or starts it anew on the same phone. */
    static void start() throws Exception {
        if (!started) {
            // Registered only on the first boot, so each message is recorded once.
            Message.addListener((level, title, text, t) -> messages.add(text));
            // The three impl classes provide file access, the PIM calendar and the SMS network to
            // the MIDlet.
            Headless.main(new String[] {"--usesystemclassloader",
                "--propertiesjad", "src/main/midlet/MANIFEST.MF",
                "--impl", "org.microemu.cldc.file.FileSystem",
                "--impl", "phone.PhoneCalendar", "--impl", "phone.SmsNetwork",
                "sc.ShiftCalendar"});
            started = true;
        } else {
            // A restart goes through the emulator's single Common instance, which is reached by
            // reflection; record stores are kept.
            Field f = Common.class.getDeclaredField("instance");
            f.setAccessible(true);
            ((Common) f.get(null)).initMIDlet(true);
        }
        settle();
    }

    /**
     * Deletes children first, because a directory must be empty before it can be deleted;
     * listFiles gives null for plain files and missing paths.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    static Display display() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet());
    }

    /** Waits until the emulator's event queue has run what was put in it so far, or the MIDlet is gone. */
    static void settle() throws Exception {
        // Three rounds, because a run can queue further work behind the marker.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            display().callSerially(done::countDown);
            // Gives up after 200 waits of 100 ms, i.e. 20 s, with "event queue stuck".
            for (int wait = 0; !done.await(100, TimeUnit.MILLISECONDS); wait++) {
                assertTrue("event queue stuck", wait < 200);
                // Once End has closed the MIDlet nothing serves the queue, so this stops waiting
                // instead of failing.
                if (!(MIDletBridge.getCurrentMIDlet() instanceof ShiftCalendar)) {
                    break;
                }
            }
        }
        // Cleared before throwing, so one failure is reported once and does not spill into the
        // next test.
        if (failure != null) {
            Throwable t = failure;
            failure = null;
            throw new AssertionError("the MIDlet threw", t);
        }
    }

    static Displayable current() throws Exception {
        settle();
        return display().getCurrent();
    }

    static Form form() throws Exception {
        return (Form) current();
    }

    static String alert() throws Exception {
        Alert a = (Alert) current();
        return a.getTitle() + ": " + a.getString();
    }

    private static void onEventThread(Runnable r) throws Exception {
        // Everything is caught so the emulator's event thread survives and the failure reaches the
        // test through settle.
        display().callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                failure = t;
            }
        });
        settle();
    }

    /**
     * Calls a no-argument method by reflection, whatever its access.
     */
    private static Object call(Class<?> type, String method, Object target) throws Exception {
        Method m = type.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(target);
    }

    private static Command find(Vector<?> commands, String label) {
        for (Object c : commands) {
            if (((Command) c).getLabel().equals(label)) {
                return (Command) c;
            }
        }
        throw new AssertionError("no command " + label + " in " + labels(commands));
    }

    /** Fires the current screen's command with this label. */
    static void fire(String label) throws Exception {
        Displayable d = current();
        // The command is looked up by label among the screen's own commands and handed to its own
        // listener, as a key press would be.
        Command c = find((Vector<?>) call(Displayable.class, "getCommands", d), label);
        CommandListener l = (CommandListener) call(Displayable.class, "getCommandListener", d);
        onEventThread(() -> l.commandAction(c, d));
    }

    /** Fires an item's command with this label, as the focused item's menu does. */
    static void fireItem(Item item, String label) throws Exception {
        // Item commands are read from Item's "commands" field.
        Field f = Item.class.getDeclaredField("commands");
        f.setAccessible(true);
        Command c = find((Vector<?>) f.get(item), label);
        ItemCommandListener l = (ItemCommandListener) call(Item.class, "getItemCommandListener", item);
        onEventThread(() -> l.commandAction(c, item));
    }

    /** Highlights the entry of the current list. */
    static void highlight(String entry) throws Exception {
        List<String> entries = entries();
        assertTrue(entry + " not in " + entries, entries.contains(entry));
        ((javax.microedition.lcdui.List) current()).setSelectedIndex(entries.indexOf(entry), true);
    }

    /** Highlights the entry of the current list and fires its select command. */
    static void choose(String entry) throws Exception {
        highlight(entry);
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        // The list's select command is what pressing select sends, so the listener sees the same
        // command.
        Field f = javax.microedition.lcdui.List.class.getDeclaredField("selCommand");
        f.setAccessible(true);
        Command c = (Command) f.get(list);
        CommandListener l = (CommandListener) call(Displayable.class, "getCommandListener", list);
        onEventThread(() -> l.commandAction(c, list));
    }

    static List<String> entries() throws Exception {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        List<String> entries = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            entries.add(list.getString(i));
        }
        return entries;
    }

    static void text(int item, String value) throws Exception {
        ((TextField) form().get(item)).setString(value);
    }

    static void date(int item, Date value) throws Exception {
        ((DateField) form().get(item)).setDate(value);
    }

    /** Picks a choice of the current form's choice group, as the user changes it. */
    static void pick(int item, String choice, boolean selected) throws Exception {
        // Only the first choice with this label is used; no match fails the test.
        ChoiceGroup cg = (ChoiceGroup) form().get(item);
        for (int i = 0; i < cg.size(); i++) {
            if (cg.getString(i).equals(choice)) {
                int index = i;
                onEventThread(() -> {
                    cg.setSelectedIndex(index, selected);
                    // The form's listener runs as it would for a change made by the user.
                    cg.notifyStateChanged();
                });
                return;
            }
        }
        throw new AssertionError("no choice " + choice);
    }

    /**
     * clear() zeroes seconds and milliseconds so equal times compare equal; month is 1-based here,
     * e.g. 3 → March. The default time zone applies.
     */
    static Date at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTime();
    }

    /** Back on the main menu, from wherever an alert or screen leaves the user. */
    static void menu() throws Exception {
        // Backs out with "Back" if the screen has it, otherwise with its first command, until the
        // main menu shows.
        while (!"ShiftCalendar".equals(current().getTitle())) {
            Vector<?> commands = (Vector<?>) call(Displayable.class, "getCommands", current());
            fire(labels(commands).contains("Back") ? "Back" : ((Command) commands.get(0)).getLabel());
        }
    }

    private static List<String> labels(Vector<?> commands) {
        List<String> labels = new ArrayList<String>();
        for (Object c : commands) {
            labels.add(((Command) c).getLabel());
        }
        return labels;
    }

    /** Templates -> New: name, begin, end, alert minutes, OK. */
    static void template(String name, int beginHour, int endHour, String alarm) throws Exception {
        menu();
        choose("Templates");
        fire("New");
        text(0, name);
        // Only the time of day counts, so both times use 1 Jan 1970.
        date(1, at(1970, 1, 1, beginHour, 0));
        date(2, at(1970, 1, 1, endHour, 0));
        text(3, alarm);
        fire("Ok");
    }

    /** New workday: the dates on the date form, OK, then the template, sequence or free day. */
    static void workday(Date from, Date to, String shift) throws Exception {
        menu();
        choose("New workday");
        date(0, from);
        // A null end date queues a single day.
        date(1, to);
        fire("Ok");
        choose(shift);
    }

    /** The pending events as the preview shows them: "name start-end" in time order. */
    static List<String> preview() throws Exception {
        menu();
        choose("Preview");
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < form().size(); i++) {
            shown.add(describe(((ShiftStringItem) form().get(i)).getData()));
        }
        return shown;
    }

    static String describe(Shift s) {
        return s.getName() + " " + G.FormatDateTimeString(s.getStart(), "") + "-"
            + G.FormatDateTimeString(s.getEnd(), "");
    }

    /** The phone calendar's events, read through the PIM API. */
    static List<Event> calendar() throws Exception {
        // Opened read only and closed after the items are copied.
        EventList el = (EventList) PIM.getInstance().openPIMList(PIM.EVENT_LIST, PIM.READ_ONLY);
        List<Event> events = new ArrayList<Event>();
        for (Enumeration<?> e = el.items(); e.hasMoreElements();) {
            events.add((Event) e.nextElement());
        }
        el.close();
        return events;
    }

    static String summary(Event e) {
        // START and END are milliseconds, formatted like the preview.
        return e.getString(Event.SUMMARY, 0) + " " + G.FormatDateTimeString(new Date(e.getDate(Event.START, 0)), "")
            + "-" + G.FormatDateTimeString(new Date(e.getDate(Event.END, 0)), "");
    }

    static void assertShown(String title) throws Exception {
        assertEquals(title, current().getTitle());
    }
}
