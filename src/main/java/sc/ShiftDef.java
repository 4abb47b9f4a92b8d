/*
 * Describes a reusable shift template by clock times rather than dates: start and end hour and
 * minute, a day span, alarm, class, name, note, location and two interval values. init() extracts
 * the times from two Dates in the default time zone captured at construction. createShift() places
 * the template on a given day, moved by the user offset from Settings. serialize() and
 * deserialize() write and read the fields in one fixed order.
 */
package sc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ShiftDef implements Serializable {

    private int StartHour = 0;
    private int StartMin = 0;
    private int EndHour = 0;
    private int EndMin = 0;
    /**
     * 0 when the shift ends on its start day, 1 when it crosses midnight.
     */
    private int Days = 0;

    public int Alarm = 0;
    public String Name = "";
    public String Note = "";
    public String Location = "";
    public int Class = 0;
    public int MinFreeDaysInterval = 0;
    public int RepeatInterval = 0;
    /**
     * Default time zone at construction, used for every conversion between Dates and hours and
     * minutes.
     */
    private TimeZone _tz;

    public ShiftDef() {
        _tz = TimeZone.getDefault();
    }


    public void init(Date start, Date end, int al, int cl, String name, String note, String loc) {
        if (null != start && null != end) {
            Calendar c = Calendar.getInstance(_tz);

            c.setTime(start);
            StartHour = c.get(Calendar.HOUR_OF_DAY);
            StartMin = c.get(Calendar.MINUTE);
            c.setTime(end);
            EndHour = c.get(Calendar.HOUR_OF_DAY);
            EndMin = c.get(Calendar.MINUTE);
            // An end at or before the start on the clock means the next day, e.g. 22:00 to 06:00,
            // or 08:00 to 08:00, gives Days 1.
            if (StartHour > EndHour)
                Days = 1;
            else if (StartHour == EndHour && StartMin >= EndMin)
                Days = 1;
        }
        Alarm = al;
        Class = cl;
        Name = name;
        Note = note;
        Location = loc;
    }

    public Date getStart() {
        // Uses today's date in _tz with the stored hour and minute and zero seconds and
        // milliseconds.
        Calendar s = Calendar.getInstance(_tz);
        s.set(Calendar.HOUR_OF_DAY, StartHour);
        s.set(Calendar.MINUTE, StartMin);
        s.set(Calendar.SECOND, 0);
        s.set(Calendar.MILLISECOND, 0);
        return s.getTime();
    }

    public Date getEnd() {
        // Days is not applied here, so for an overnight template this end is earlier than
        // getStart().
        Calendar e = Calendar.getInstance(_tz);
        e.set(Calendar.HOUR_OF_DAY, EndHour);
        e.set(Calendar.MINUTE, EndMin);
        e.set(Calendar.SECOND, 0);
        e.set(Calendar.MILLISECOND, 0);
        return e.getTime();
    }

    public Shift createShift(Date day, Settings set) {
        long offs = set.getTimeZoneOffset();
        // The offset is split into whole Gs.HOUR units and leftover minutes, both keeping the
        // offset's sign, and each is added to the template's hour and minute fields.
        int hro = (int) (offs / Gs.HOUR);
        int mno = (int) (offs % Gs.HOUR) / 60000;

        Calendar s = Calendar.getInstance(_tz);
        s.setTime(day);
        s.set(Calendar.HOUR_OF_DAY, StartHour + hro);
        s.set(Calendar.MINUTE, StartMin + mno);
        s.set(Calendar.SECOND, 0);
        s.set(Calendar.MILLISECOND, 0);

        // The end date is moved by Days calendar days before its hour is set, so a day of 23 or
        // 25 hours still ends on the next date.
        Calendar e = Calendar.getInstance(_tz);
        e.setTime(day);
        e.set(Calendar.DAY_OF_MONTH, e.get(Calendar.DAY_OF_MONTH) + Days);
        e.set(Calendar.HOUR_OF_DAY, EndHour + hro);
        e.set(Calendar.MINUTE, EndMin + mno);
        e.set(Calendar.SECOND, 0);
        e.set(Calendar.MILLISECOND, 0);
        // The note joins the settings note with the template note, e.g. "Work" and "Early" give
        // "Work - Early"; an empty template note adds nothing. The uid is empty.
        return new Shift(Name, s.getTime(), e.getTime(), Alarm, set.getNote() + ((Note.length() > 0) ? (" - " + Note) : ""), "", Class, Location);
    }

    public void deserialize(DataInputStream in) throws IOException {
        try {
            // The order must match serialize() exactly, and Name must stay first because
            // ShiftDefStorage.remove() reads only the leading string to find a record.
            Name = in.readUTF();
            StartHour = in.readInt();
            StartMin = in.readInt();
            EndHour = in.readInt();
            EndMin = in.readInt();
            Days = in.readInt();
            Alarm = in.readInt();
            Class = in.readInt();
            Note = in.readUTF();
            Location = in.readUTF();
            MinFreeDaysInterval = in.readInt();
            RepeatInterval = in.readInt();
        } 
        catch (Exception ex) {
            // A read error is only printed; fields already read keep their new values and the rest
            // keep their old ones.
            System.err.print(ex);
        }
    }

    public ByteArrayOutputStream serialize() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(os);
        out.writeUTF(Name);
        out.writeInt(StartHour);
        out.writeInt(StartMin);
        out.writeInt(EndHour);
        out.writeInt(EndMin);
        out.writeInt(Days);
        out.writeInt(Alarm);
        out.writeInt(Class);
        out.writeUTF(Note);
        out.writeUTF(Location);
        out.writeInt(MinFreeDaysInterval);
        out.writeInt(RepeatInterval);
        out.close();
        return os;
    }
}
