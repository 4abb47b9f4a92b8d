/*
 * Checks the rules under the user jobs: how a template's times become a shift on a given day, how
 * repeat rules, free-day intervals and sequences pick days, how imports read the older record
 * layout, how settings round-trip through their record, and which inputs end in an error alert.
 * Most tests queue events through the same screens a user would, then read them with take, which
 * returns the preview and empties the pending list so the next step starts clean. Some tests call
 * the model classes directly to check a rule without the screens.
 */
package sc;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sc.Phone.alert;
import static sc.Phone.at;
import static sc.Phone.choose;
import static sc.Phone.current;
import static sc.Phone.date;
import static sc.Phone.describe;
import static sc.Phone.entries;
import static sc.Phone.fire;
import static sc.Phone.fireItem;
import static sc.Phone.form;
import static sc.Phone.highlight;
import static sc.Phone.menu;
import static sc.Phone.pick;
import static sc.Phone.template;
import static sc.Phone.text;
import static sc.Phone.workday;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.Config;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest {

    /**
     * Each test starts from a freshly installed MIDlet with empty stores, calendar and file
     * system.
     */
    @Before
    public void install() throws Exception {
        Phone.install();
    }

    /** The pending events, then an empty pending list. */
    private static List<String> take() throws Exception {
        List<String> shown = Phone.preview();
        // An empty preview form has no item 0 to carry "Delete all", so the clearing step is
        // skipped then.
        if (!shown.isEmpty()) {
            fireItem(form().get(0), "Delete all");
        }
        return shown;
    }

    /** New workday over a date range: the repeat rule form, its rule, OK. */
    private static void range(Date from, Date to, String shift, String rule) throws Exception {
        // An end date makes the date form lead to the "Repeat <name>" form instead of queueing one
        // day; item 0 holds the rule, and the caller fills the rest and fires Ok.
        workday(from, to, shift);
        assertEquals("Repeat " + shift, current().getTitle());
        pick(0, rule, true);
    }

    @Test
    public void overnightShiftEndsNextDayAndUserOffsetMovesStartAndEnd() {
        ShiftDef night = new ShiftDef();
        // End 06:00 lies before begin 22:00, so the shift ends at 06:00 on the next day.
        night.init(at(1970, 1, 1, 22, 0), at(1970, 1, 1, 6, 0), 0, 0, "Night", "", "");
        Settings settings = new Settings();
        assertEquals("Night Mon, Mar 2 2026 22:00-Tue, Mar 3 2026 06:00",
            describe(night.createShift(at(2026, 3, 2, 0, 0), settings)));
        // The user offset moves both ends by the same amount: -90 minutes turns 22:00-06:00 into
        // 20:30-04:30.
        settings.setTimeZoneOffset(-90 * 60000);
        assertEquals("Night Mon, Mar 2 2026 20:30-Tue, Mar 3 2026 04:30",
            describe(night.createShift(at(2026, 3, 2, 0, 0), settings)));
    }

    @Test
    public void aClockChangeKeepsEveryDayOnItsDate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // This zone has clock changes inside both ranges tested below; finally restores the
        // default so other tests keep the JVM's own zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        try {
            ShiftDef night = new ShiftDef();
            night.init(at(1970, 1, 1, 22, 0), at(1970, 1, 1, 6, 0), 0, 0, "Night", "", "");
            // On the day the clocks go back, the night shift still runs 22:00 to 06:00 on the next
            // date.
            assertEquals("Night Sun, Oct 25 2026 22:00-Mon, Oct 26 2026 06:00",
                describe(night.createShift(at(2026, 10, 25, 0, 0), new Settings())));

            // The MIDlet is started anew so its screens run under the changed default zone.
            Phone.start();
            template("Early", 6, 14, "0");
            // A four-day daily range across the change queues one event per date at 06:00, none
            // slipping onto a neighbouring day.
            range(at(2026, 10, 24, 0, 0), at(2026, 10, 27, 0, 0), "Early", "Daily");
            fire("Ok");
            assertEquals(asList("Early Sat, Oct 24 2026 06:00-Sat, Oct 24 2026 14:00",
                "Early Sun, Oct 25 2026 06:00-Sun, Oct 25 2026 14:00",
                "Early Mon, Oct 26 2026 06:00-Mon, Oct 26 2026 14:00",
                "Early Tue, Oct 27 2026 06:00-Tue, Oct 27 2026 14:00"), take());
            // Three days across the spring change still give three events, so the lost hour drops
            // no day.
            range(at(2026, 3, 28, 0, 0), at(2026, 3, 30, 0, 0), "Early", "Daily");
            fire("Ok");
            assertEquals(3, take().size());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void repeatRulesQueueOnlyTheMatchingDays() throws Exception {
        template("Early", 6, 14, "0");
        // Item 1 of the Daily rule holds one checkbox per weekday; clearing three of them over a
        // Monday-to-Sunday week leaves four days.
        range(at(2026, 3, 2, 0, 0), at(2026, 3, 8, 0, 0), "Early", "Daily");
        pick(1, "Tuesday", false);
        pick(1, "Saturday", false);
        pick(1, "Sunday", false);
        fire("Ok");
        assertEquals("Workdays marked: Shift Early", alert());
        assertEquals(asList("Early Mon, Mar 2 2026 06:00-Mon, Mar 2 2026 14:00",
            "Early Wed, Mar 4 2026 06:00-Wed, Mar 4 2026 14:00",
            "Early Thu, Mar 5 2026 06:00-Thu, Mar 5 2026 14:00",
            "Early Fri, Mar 6 2026 06:00-Fri, Mar 6 2026 14:00"), take());

        range(at(2026, 3, 2, 0, 0), at(2026, 3, 15, 0, 0), "Early", "Weekly");
        // Weekly over two weeks with Wednesday ticked queues that weekday once in each week.
        pick(1, "Wednesday", true);
        fire("Ok");
        assertEquals(asList("Early Wed, Mar 4 2026 06:00-Wed, Mar 4 2026 14:00",
            "Early Wed, Mar 11 2026 06:00-Wed, Mar 11 2026 14:00"), take());

        range(at(2026, 3, 1, 0, 0), at(2026, 4, 30, 0, 0), "Early", "Monthly");
        // For Monthly, item 1 is the day of the month as text; 15 over two months queues the 15th
        // of each.
        text(1, "15");
        fire("Ok");
        assertEquals(asList("Early Sun, Mar 15 2026 06:00-Sun, Mar 15 2026 14:00",
            "Early Wed, Apr 15 2026 06:00-Wed, Apr 15 2026 14:00"), take());

        // a single day takes no repeat rule, whatever the form held last
        workday(at(2026, 3, 16, 0, 0), null, "Early");
        assertEquals(asList("Early Mon, Mar 16 2026 06:00-Mon, Mar 16 2026 14:00"), take());
    }

    @Test
    public void freeDaysIntervalAndSequencesSpaceTheDays() throws Exception {
        menu();
        choose("Templates");
        fire("New");
        text(0, "Long");
        date(1, at(1970, 1, 1, 7, 0));
        date(2, at(1970, 1, 1, 19, 0));
        // Item 7 is the minimum number of free days after each shift; the other fields keep their
        // defaults.
        text(7, "2");
        fire("Ok");
        range(at(2026, 3, 2, 0, 0), at(2026, 3, 10, 0, 0), "Long", "Daily");
        fire("Ok");
        // With 2 free days after each shift, a nine-day daily range queues days 1, 4 and 7 only.
        assertEquals(asList("Long Mon, Mar 2 2026 07:00-Mon, Mar 2 2026 19:00",
            "Long Thu, Mar 5 2026 07:00-Thu, Mar 5 2026 19:00",
            "Long Sun, Mar 8 2026 07:00-Sun, Mar 8 2026 19:00"), take());

        template("Early", 6, 14, "0");
        // The sequence puts one entry per day from the start date: day 1 Early, day 2 free, day 3
        // Long, so the free entry leaves a one-day gap.
        JobsTest.sequence("Cycle", "Early", "<FREE>", "Long");
        workday(at(2026, 3, 2, 0, 0), null, "[Cycle]");
        assertEquals(asList("Early Mon, Mar 2 2026 06:00-Mon, Mar 2 2026 14:00",
            "Long Wed, Mar 4 2026 07:00-Wed, Mar 4 2026 19:00"), take());
    }

    @Test
    public void importReadsTheOldRecordFormatAndDeleteRemovesEveryCopy() throws Exception {
        File old = new File(Config.getConfigPath(), "filesystem/c/old.exp");
        old.getParentFile().mkdirs();
        // Old layout: each record is an int length, then name, begin and end as long milliseconds,
        // alert minutes, class, note and location, with no free-day or repeat fields.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(old))) {
            java.io.ByteArrayOutputStream record = new java.io.ByteArrayOutputStream();
            DataOutputStream r = new DataOutputStream(record);
            r.writeUTF("Night");
            r.writeLong(at(2001, 5, 7, 22, 0).getTime());
            r.writeLong(at(2001, 5, 8, 6, 30).getTime());
            r.writeInt(10);
            r.writeInt(2);
            r.writeUTF("Gate 4");
            r.writeUTF("Hall");
            // The length prefix must equal the record's byte count, so the record is built in its
            // own buffer first.
            out.writeInt(record.size());
            out.write(record.toByteArray());
        }
        menu();
        choose("Templates");
        fire("Import");
        choose("c/");
        highlight("old.exp");
        fire("Select");
        assertEquals(asList("Night", "<FREE>"), entries());
        ShiftDef night = (ShiftDef) new ShiftDefStorage("shifts").restore().get("Night");
        // Only the times of the stored begin and end count: 22:00 and 06:30 land on the given day
        // and the next.
        assertEquals("Night Mon, Mar 2 2026 22:00-Tue, Mar 3 2026 06:30",
            describe(night.createShift(at(2026, 3, 2, 0, 0), new Settings())));
        assertEquals(asList(10, 2, "Gate 4", "Hall"), asList(night.Alarm, night.Class, night.Note, night.Location));

        fire("Import");
        choose("c/");
        // After a second import of the same file, one Delete of Night still leaves the store
        // empty.
        choose("old.exp");
        highlight("Night");
        fire("Delete");
        fire("Ok");
        assertEquals("Shift deleted: Night", alert());
        assertTrue(new ShiftDefStorage("shifts").restore().isEmpty());
    }

    @Test
    public void settingsRecordRoundTrip() throws Exception {
        Settings s = new Settings();
        s.setNote("Team B");
        s.setTimeZoneOffset(-5400000);
        s.setAlarmFactor(1);
        s.setId(1);
        s.setAskOnExit(true);
        s.setUid("u-7");
        s.expertView = false;
        s.setFontSize(8);
        s.setFontFace(32);
        s.noGauge = true;
        s.autoIncrementDay = true;
        SettingsStorage storage = new SettingsStorage("scsettings");
        // Storing the defaults first and then s checks that a second store replaces the record,
        // since restore must return s's values.
        storage.store(new Settings());
        storage.store(s);
        for (int write = 0; write < 2; write++) {
            if (write == 1) {
                // the background save writes the same record
                storage._set = s;
                storage.run();
            }
            Settings r = storage.restore();
            // The offset comes back as a long, hence -5400000L for -90 minutes.
            assertEquals(asList("Team B", -5400000L, 1, 1, true, "u-7", false, 8, 32, true, true),
                asList(r.getNote(), r.getTimeZoneOffset(), r.getAlarmFactor(), r.getId(), r.getAskOnExit(), r.getUid(),
                    r.expertView, r.getFontSize(), r.getFontFace(), r.noGauge, r.autoIncrementDay));
        }
    }

    @Test
    public void errorPathsAlertAndQueueNothing() throws Exception {
        // With no templates, New workday and Find/Delete stop at an error alert instead of opening
        // their screens.
        choose("New workday");
        assertEquals("Error: No shifts defined yet. Please do it in 'Templates'.", alert());
        menu();
        choose("Find/Delete");
        assertEquals("Error: No templates defined, can not perform search.", alert());
        // An empty name is rejected with an alert and nothing is stored.
        template("", 6, 14, "0");
        assertEquals("Error: Check inputs. Name, begin and end must be set.", alert());
        assertTrue(new ShiftDefStorage("shifts").restore().isEmpty());

        template("Early", 6, 14, "0");
        template("Late", 14, 22, "0");
        menu();
        choose("Find/Delete");
        // Find/Delete with templates but an empty calendar reports that nothing matched.
        assertEquals("Info: No matching events found.", alert());
        // Without a start date the choice ends in an alert and queues nothing, as the final take
        // shows.
        workday(null, null, "Early");
        assertEquals("Error: No date defined", alert());

        JobsTest.sequence("Pair", "Early", "Late");
        menu();
        choose("Templates");
        // Deleting Late leaves the sequence naming a template that no longer exists.
        highlight("Late");
        fire("Delete");
        fire("Ok");
        workday(at(2026, 3, 2, 0, 0), null, "[Pair]");
        // Queueing the sequence alerts on the missing day but still queues the Early day.
        assertEquals("Error: invalid Shift definition Late", alert());
        assertEquals(asList("Early Mon, Mar 2 2026 06:00-Mon, Mar 2 2026 14:00"), take());
    }

    @Test
    public void germanLocaleGivesGermanTexts() throws Exception {
        System.setProperty("microedition.locale", "de-DE");
        G.Lang = 0;
        try {
            // The MIDlet is restarted after setting the locale so its texts follow it; finally
            // puts English back and restarts again.
            Phone.start();
            assertEquals("SchichtKalender", current().getTitle());
            assertEquals("Neuer Arbeitstag", entries().get(0));
        } finally {
            System.setProperty("microedition.locale", "en");
            Phone.start();
        }
    }
}
