/*
 * Drives each user job of the shift calendar MIDlet end to end on the emulated phone. Phone's
 * helpers open the main menu, choose list entries, fill forms and fire commands, and the test then
 * checks what the screen, the record stores or the PIM calendar hold. Every test starts from a
 * fresh install, so none depends on another's templates, pending events or files. Results are
 * sometimes read straight from the storage classes, to prove what was persisted and not only what
 * is displayed.
 */
package sc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static sc.Phone.alert;
import static sc.Phone.assertShown;
import static sc.Phone.at;
import static sc.Phone.calendar;
import static sc.Phone.choose;
import static sc.Phone.current;
import static sc.Phone.entries;
import static sc.Phone.fire;
import static sc.Phone.fireItem;
import static sc.Phone.form;
import static sc.Phone.highlight;
import static sc.Phone.menu;
import static sc.Phone.pick;
import static sc.Phone.preview;
import static sc.Phone.summary;
import static sc.Phone.template;
import static sc.Phone.text;
import static sc.Phone.workday;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.Event;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;

/** One test for each job of JOBS.md, through the MIDlet as the phone runs it. */
public class JobsTest {

    /**
     * Runs before each test: wipes the record stores, the calendar file and the emulated file
     * system, then starts the MIDlet, so every test sees the first-launch state.
     */
    @Before
    public void install() throws Exception {
        Phone.install();
    }

    /**
     * Reads the template table straight from the "shifts" record store, keyed by template name
     * with ShiftDef values, so tests can check what was saved independently of the list screen.
     */
    private static Hashtable templates() {
        return new ShiftDefStorage("shifts").restore();
    }

    @Test
    public void startOpensTheMenuAndWithTemplatesTheDateForm() throws Exception {
        // With no templates stored, launching lands on the main menu rather than the date form.
        assertShown("ShiftCalendar");
        assertEquals(asList("New workday", "Templates", "Preview", "Find/Delete", "Settings", "Help", "Save", "End"),
            entries());
        // Once a template exists, restarting the MIDlet skips the menu and opens the date form for
        // a new workday.
        template("Early", 6, 14, "0");
        Phone.start();
        assertShown("New workday");

        // a pause and resume, as minimising the window does, keeps the pending events
        workday(at(2026, 3, 2, 0, 0), null, "Early");
        // pauseApp then startApp is the lifecycle pair the emulator sends on minimise and restore;
        // the queued event must still be pending afterwards, so resuming must not rebuild the
        // pending list.
        MIDletAccess phone = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
        phone.pauseApp();
        phone.startApp();
        assertEquals(1, preview().size());
    }

    @Test
    public void templateIsStoredAndSurvivesARestart() throws Exception {
        // In expert view the form items are 0 name, 1 begin, 2 end, 3 alert minutes, 4 class, 5
        // note, 6 location, 7 minimum free days and 8 repeat.
        menu();
        choose("Templates");
        fire("New");
        text(0, "Early");
        Phone.date(1, at(1970, 1, 1, 6, 0));
        Phone.date(2, at(1970, 1, 1, 14, 30));
        text(3, "15");
        pick(4, "private", true);
        text(5, "Gate 4");
        text(6, "Hall");
        text(7, "2");
        pick(8, "Weekly", true);
        fire("Ok");
        assertEquals("Saved new shift: Early", alert());

        // Alarm keeps the minutes as typed (15), "private" is stored as Class 1 and "Weekly" as
        // RepeatInterval 1, so choice indices are what is saved.
        ShiftDef early = (ShiftDef) templates().get("Early");
        assertEquals(15, early.Alarm);
        assertEquals(1, early.Class);
        assertEquals("Gate 4", early.Note);
        assertEquals("Hall", early.Location);
        assertEquals(2, early.MinFreeDaysInterval);
        assertEquals(1, early.RepeatInterval);
        // Begin and end were set on a fixed day; createShift keeps only their times and places
        // them on the day passed, giving 06:00-14:30.
        assertEquals("Early Mon, Mar 2 2026 06:00-Mon, Mar 2 2026 14:30",
            Phone.describe(early.createShift(at(2026, 3, 2, 0, 0), new Settings())));

        // Restarting reads the templates back from the record store; the list shows the stored
        // name followed by the "<FREE>" entry.
        Phone.start();
        menu();
        choose("Templates");
        assertEquals(asList("Early", "<FREE>"), entries());
    }

    @Test
    public void editStoresUnderTheNewName() throws Exception {
        template("Early", 6, 14, "0");
        menu();
        choose("Templates");
        choose("Early");
        assertShown("Edit");
        text(0, "Morning");
        fire("Ok");
        assertEquals("Shift changed: Morning", alert());
        // The key set holds only "Morning", so an edit under a new name moves the template rather
        // than keeping it under both names.
        assertEquals(asList("Morning"), asList(templates().keySet().toArray()));
    }

    @Test
    public void deleteRemovesATemplateAndASequence() throws Exception {
        template("Early", 6, 14, "0");
        sequence("Week", "Early", "<FREE>");
        menu();
        choose("Templates");
        // Sequences appear in the templates list with their name in square brackets, which is also
        // their key in the "shSeq" store.
        highlight("[Week]");
        fire("Delete");
        // Delete first asks for confirmation; nothing is removed until Ok on that alert.
        assertEquals("Delete shift?: [Week]", alert());
        fire("Ok");
        assertEquals("Shift sequence deleted: [Week]", alert());
        assertTrue(new ShiftSequenceStorage("shSeq").restore().isEmpty());

        // "OK" in upper case dismisses the result alert and returns to the templates list; it is a
        // different label from the forms' "Ok".
        fire("OK");
        highlight("Early");
        fire("Delete");
        fire("Ok");
        assertEquals("Shift deleted: Early", alert());
        assertTrue(templates().isEmpty());
    }

    /** Templates -> New shift sequence: name, count, Apply, one choice a day, OK. */
    static void sequence(String name, String... days) throws Exception {
        menu();
        choose("Templates");
        fire("New shift sequence");
        text(0, name);
        text(1, String.valueOf(days.length));
        // "Apply" is an item command on the count field that rebuilds the form with one choice
        // group per day, so the picks below fail without it.
        fireItem(form().get(1), "Apply");
        for (int i = 0; i < days.length; i++) {
            // Day i sits at item 2 + i, after the name and count fields; three days use items 2, 3
            // and 4.
            pick(2 + i, days[i], true);
        }
        fire("Ok");
    }

    @Test
    public void sequenceIsStoredAndEditReopensItsDays() throws Exception {
        template("Early", 6, 14, "0");
        template("Late", 14, 22, "0");
        sequence("Week", "Early", "Late", "<FREE>");
        ShiftSequence week = (ShiftSequence) new ShiftSequenceStorage("shSeq").restore().get("[Week]");
        assertEquals(asList("Early", "Late", "<FREE>"), asList(week.shifts));

        assertEquals(asList("Early", "Late", "<FREE>", "[Week]"), entries());
        choose("[Week]");
        assertEquals("Week", ((TextField) form().get(0)).getString());
        // Reopening shows the name without brackets, the count and one preselected choice group
        // per stored day: 2 + 3 = 5 items.
        assertEquals(5, form().size());
        ChoiceGroup third = (ChoiceGroup) form().get(4);
        assertEquals("<FREE>", third.getString(third.getSelectedIndex()));

        // Apply and Back leave the stored sequence as it was
        text(1, "4");
        // Apply with count 4 only changes the form and Back discards it, so the stored three days
        // still yield two events, since "<FREE>" queues nothing.
        fireItem(form().get(1), "Apply");
        fire("Back");
        workday(at(2026, 3, 2, 0, 0), null, "[Week]");
        assertEquals(2, preview().size());

        // Apply keeps an edited name and takes an empty count as 2; OK takes the days shown
        menu();
        choose("Templates");
        choose("[Week]");
        text(0, "Pair");
        text(1, "");
        fireItem(form().get(1), "Apply");
        assertEquals("Pair", ((TextField) form().get(0)).getString());
        // An empty count builds two day groups, 2 + 2 = 4 items, and Apply keeps the typed name
        // instead of reloading the stored one.
        assertEquals(4, form().size());
        // The count now says 5, but without Apply the form still has two day groups, and Ok stores
        // those two days under the new key "[Pair]".
        text(1, "5");
        fire("Ok");
        ShiftSequence pair = (ShiftSequence) new ShiftSequenceStorage("shSeq").restore().get("[Pair]");
        assertEquals(asList("Early", "Late"), asList(pair.shifts));
    }

    @Test
    public void newWorkdayQueuesTheDayAndMovesTheDateOn() throws Exception {
        template("Early", 6, 14, "0");
        workday(at(2026, 3, 2, 0, 0), null, "Early");
        assertEquals("Workdays marked: Shift Early", alert());
        fire("OK");
        assertShown("New workday");
        // The date field has moved one day past the queued day, ready for the next entry.
        assertEquals(at(2026, 3, 3, 0, 0), ((DateField) form().get(0)).getDate());
        assertEquals(asList("Early Mon, Mar 2 2026 06:00-Mon, Mar 2 2026 14:00"), preview());
    }

    @Test
    public void previewSortsAndItsCommandsRemovePendingEvents() throws Exception {
        template("Early", 6, 14, "0");
        template("Late", 14, 22, "0");
        workday(at(2026, 3, 4, 0, 0), null, "Early");
        workday(at(2026, 3, 2, 0, 0), null, "Late");
        workday(at(2026, 3, 3, 0, 0), null, "Early");
        workday(at(2026, 3, 5, 0, 0), null, "Late");
        assertEquals(asList("Late Mon, Mar 2 2026 14:00-Mon, Mar 2 2026 22:00",
            "Early Tue, Mar 3 2026 06:00-Tue, Mar 3 2026 14:00",
            "Early Wed, Mar 4 2026 06:00-Wed, Mar 4 2026 14:00",
            "Late Thu, Mar 5 2026 14:00-Thu, Mar 5 2026 22:00"), preview());

        // Delete on the first item removes only its event, the earliest Late, leaving three.
        fireItem(form().get(0), "Delete");
        assertEquals(3, preview().size());
        // The first item is now an Early, and removing all of its type takes both Early events.
        fireItem(form().get(0), "Delete all of type");
        assertEquals(asList("Late Thu, Mar 5 2026 14:00-Thu, Mar 5 2026 22:00"), preview());
        fireItem(form().get(0), "Delete all");
        assertEquals(0, form().size());
        fire("Ok");
        assertShown("ShiftCalendar");
    }

    @Test
    public void saveWritesThePendingEventsIntoTheCalendar() throws Exception {
        template("Early", 6, 14, "15");
        workday(at(2026, 3, 2, 0, 0), null, "Early");
        menu();
        choose("Save");
        // After Save the pending list is empty, so saving moves the events rather than copying
        // them.
        assertEquals(0, preview().size());

        List<Event> events = calendar();
        assertEquals(1, events.size());
        Event e = events.get(0);
        assertEquals("Early Mon, Mar 2 2026 06:00-Mon, Mar 2 2026 14:00", summary(e));
        // The note is the settings note, empty here, then a newline and the app's name and version
        // line.
        assertEquals("\nShCal 1.0.0", e.getString(Event.NOTE, 0));
        // The template's 15 alert minutes become 900 seconds in the PIM ALARM field.
        assertEquals(900, e.getInt(Event.ALARM, 0));
        assertEquals(Event.CLASS_PUBLIC, e.getInt(Event.CLASS, 0));
        assertEquals(1, e.countValues(Event.UID));
    }

    @Test
    public void findListsTemplateEventsAndDeletesThemFromTheCalendar() throws Exception {
        template("Early", 6, 14, "15");
        template("Late", 14, 22, "0");
        workday(at(2026, 3, 2, 0, 0), null, "Early");
        workday(at(2026, 3, 3, 0, 0), null, "Early");
        workday(at(2026, 3, 4, 0, 0), null, "Late");
        workday(at(2026, 3, 5, 0, 0), null, "Late");
        workday(at(2026, 3, 6, 0, 0), null, "Late");
        // The events are saved first, since Find/Delete searches the phone calendar, not the
        // pending list.
        menu();
        choose("Save");
        menu();
        choose("Find/Delete");
        assertShown("Find/Delete");
        assertEquals(5, form().size());
        assertEquals(15, ((ShiftStringItem) form().get(0)).getData().getAlarm());

        // Each command deletes from the phone calendar: one event, then the other Early, leaving
        // three Late events, then everything.
        fireItem(form().get(0), "Delete");
        assertEquals(4, calendar().size());
        fireItem(form().get(0), "Delete all of type");
        assertEquals(3, calendar().size());
        assertEquals("Late", calendar().get(0).getString(Event.SUMMARY, 0));
        fireItem(form().get(0), "Delete all");
        assertEquals(0, calendar().size());
    }

    @Test
    public void exportWritesTheTemplatesAndImportAddsThemBack() throws Exception {
        template("Early", 6, 14, "15");
        menu();
        choose("Templates");
        fire("Export");
        assertEquals(asList("c/", "e/"), entries());
        choose("c/");
        fire("Select");
        // The export lands in the emulator's file-system directory under the configuration path,
        // which install empties before each test.
        assertTrue(new File(Config.getConfigPath(), "filesystem/c/ShCal.exp").isFile());

        highlight("Early");
        fire("Delete");
        fire("Ok");
        fire("OK");
        fire("Import");
        choose("c/");
        choose("ShCal.exp");
        assertEquals(asList("Early", "<FREE>"), entries());
        assertEquals(15, ((ShiftDef) templates().get("Early")).Alarm);
    }

    @Test
    public void settingsAreStoredAndChangeTheEvents() throws Exception {
        template("Early", 6, 14, "0");
        menu();
        choose("Settings");
        text(0, "Team B");
        // The offset is typed in minutes and stored in milliseconds: 60.5 x 60000 = 3630000.
        text(4, "60.5");
        pick(2, "Show additional features.", false);
        fire("Ok");
        assertShown("ShiftCalendar");
        Settings stored = new SettingsStorage("scsettings").restore();
        assertEquals("Team B", stored.getNote());
        assertEquals(3630000, stored.getTimeZoneOffset());
        assertFalse(stored.expertView);

        choose("Templates");
        fire("New");
        // With expertView off, the new-template form has only four items, name, begin, end and
        // alert minutes.
        assertEquals(4, form().size());

        workday(at(2026, 3, 2, 0, 0), null, "Early");
        // The positive offset moves both ends later: the 06:00-14:00 template shows as
        // 07:00-15:00.
        assertEquals(asList("Early Mon, Mar 2 2026 07:00-Mon, Mar 2 2026 15:00"), preview());
        menu();
        choose("Save");
        assertEquals("Team B\nShCal 1.0.0", calendar().get(0).getString(Event.NOTE, 0));
    }

    @Test
    public void helpHandsUrlsToThePhoneAndSendsTheSms() throws Exception {
        menu();
        choose("Help");
        choose("Donate/PayPal");
        choose("Donate/ZayPay");
        choose("Instructions");
        choose("E-Mail to author");
        // platformRequest URLs reach the message listener on another thread, so this polls up to
        // 50 times at 100 ms until all four arrive.
        for (int i = 0; i < 50 && Phone.messages.size() < 4; i++) {
            Thread.sleep(100);
        }
        // Arrival order is not fixed, so each message is cut after its first ": " and the list is
        // sorted before comparing.
        assertEquals(asList("http://shiftcal.example/sc/index.html", "http://shiftcal.example/sc/sc_donpp.html",
            "http://shiftcal.example/sc/sc_donzp.html", "mailto:author@shiftcal.example?subject=ShCal 1.0.0 MicroEmulator-2.0 en"),
            Phone.messages.stream().map(m -> m.substring(m.indexOf(": ") + 2)).sorted().collect(java.util.stream.Collectors.toList()));

        choose("Quick instructions");
        assertTrue(alert().startsWith("Quick instructions: Define templates"));
        fire("Ok");

        menu();
        choose("Help");
        choose("SMS to author");
        assertEquals("ShCal 1.0.0 MicroEmulator-2.0 en <add your message>", ((TextBox) current()).getString());
        PrintStream out = System.out;
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        // The SMS connection prints the sent message to standard output, so output is captured and
        // polled; finally restores the real stream even if waiting fails.
        System.setOut(new PrintStream(sent, true));
        try {
            fire("Ok");
            for (int i = 0; i < 50 && sent.size() == 0; i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(out);
        }
        assertEquals("SMS to sms://+15550100000:50099: ShCal 1.0.0 MicroEmulator-2.0 en <add your message>",
            sent.toString().trim());
        assertShown("ShiftCalendar");

        // a long platform string still fits the text box
        String platform = System.getProperty("microedition.platform");
        // A much longer platform string must still leave the locale at the end of the prefilled
        // text; finally restores the property for later tests.
        System.setProperty("microedition.platform", platform + " Series 40 6th Edition FP1 (model RM-999)");
        try {
            Phone.start();
            menu();
            choose("Help");
            choose("SMS to author");
            assertTrue(((TextBox) current()).getString().contains("(model RM-999) en"));
        } finally {
            System.setProperty("microedition.platform", platform);
        }
    }

    @Test
    public void endWritesThePendingEventsAndCloses() throws Exception {
        template("Early", 6, 14, "0");
        workday(at(2026, 3, 2, 0, 0), null, "Early");
        menu();
        choose("End");
        // End writes the pending event to the calendar and then destroys the MIDlet.
        assertEquals(1, calendar().size());
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ShiftCalendar);

        Phone.start();
        menu();
        choose("Settings");
        // With this option ticked, End shows the preview first and writes nothing until Ok there.
        pick(1, "Show preview before saving events.", true);
        fire("Ok");
        workday(at(2026, 3, 3, 0, 0), null, "Early");
        menu();
        choose("End");
        assertShown("Preview:");
        assertEquals(1, calendar().size());
        fire("Ok");
        assertEquals(2, calendar().size());
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof ShiftCalendar);
    }
}
