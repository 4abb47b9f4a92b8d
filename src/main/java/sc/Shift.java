/*
 * Holds one scheduled shift: name, start and end times, alarm minutes, note, location, uid and an
 * event class value. Constructors chain down to init(), which deserialize() also uses to replace
 * every field at once. formatString() builds display text from the times, the alarm, the uid in
 * debug mode and a localized class label. serialize() and deserialize() write and read the same
 * field sequence, leaving the uid out.
 */
package sc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.microedition.pim.Event;

public class Shift {
    private Date _start;
    private Date _end;
    /**
     * Minutes before the start at which the alarm fires; 0 or less adds no alarm text in
     * formatString().
     */
    private int _alarm;
    private String _name;
    private String _note;
    private String _location;
    private String _uid;
    /**
     * Compared against the PIM Event class constants in formatString().
     */
    private int _class;

    public Shift() {
        // The default shift has a null name and times and an alarm of 0.
        this(null,null,null,0);
    }
    /**
     * Constructor
     * @param name
     * @param start start time
     * @param end end time
     * @param alarm
     */
    public Shift(String name, Date start,Date end,int alarm){
        this(name,start,end,alarm,"");
    }

    public Shift(String name, Date start,Date end,int alarm,String note) {
        this(name,start,end,alarm,note,null);
    }

    public Shift(String name, Date start,Date end,int alarm,String note,String uid) {
        // Defaults to class 0 and an empty location.
        this(name,start,end,alarm,note,uid,0,"");
    }
    
    public Shift(String name, Date start, Date end, int alarm, String note, String uid, int cl, String location)
    {
        init (name, start, end, alarm, note, uid, cl, location);
    }

    private void init(String name, Date start,Date end,int alarm,String note,String uid,int cl,String location) {
        _start = start;
        _end = end;
        _alarm = alarm;
        _name = name;
        _note = note;
        _location = location;
        _uid = uid;
        _class = cl;
    }

    public void setUid(String uid) {
        _uid = uid;
    }

    public String getUid() {
        return _uid;
    }

    public Date getStart() {
        return _start;
    }
    public Date getEnd()
    {
        return _end;
    }

    public String getName() {
        return _name;
    }
    public int getAlarm() {
        return _alarm;
    }
    public Date getAlarmTime() {
        Date alarm = new Date();
        // Subtracts _alarm minutes from the start, e.g. an alarm of 15 gives 15 minutes before start.
        alarm.setTime(_start.getTime() - (_alarm*60000));
        return alarm;
    }
    public String getNote() {
        return _note;
    }
    public String getLocation() {
        return _location;
    }
    public int getEventClass() {
        return _class;
    }

    public String toString() {
        return _name+" "+formatString("time");
    }

    public String formatString(String format) {

        // Both times use the same format string, joined by a dash; e.g. an alarm of 15 appends the
        // localized alert word, a colon and 15.
        String out = G.FormatDateTimeString(_start,format)+"-"+G.FormatDateTimeString(_end,format);
        if (_alarm > 0)
            out = out+" "+Gs.Alert()+":"+String.valueOf(_alarm);
        if (Gs.DEBUG)
            if (null != _uid && _uid.length() > 0)
                out = out+"\n"+_uid;
        
        // Only the confidential, private and public Event classes add a label line; any other
        // class value adds nothing.
        String cl = null;
        switch (_class) {
            case Event.CLASS_CONFIDENTIAL:
                cl = G.EventClassConfidential[G.Lang];
                break;
            case Event.CLASS_PRIVATE:
                cl = G.EventClassPrivate[G.Lang];
                break;
            case Event.CLASS_PUBLIC:
                cl = G.EventClassPublic[G.Lang];
                break;
        }
        if (null != cl)
            out = out+"\n"+cl;

        return out;
    }

    public void deserialize(DataInputStream in) throws IOException {
        String name = null;
        Date start = null;
        Date end = null;
        int alarm = 0;
        int cl = 0;
        String note = "";
        String loc = "";
        // Reads in the order serialize() writes; if reading fails partway, fields not yet read
        // keep the defaults above, and start or end may be left at the current time or null.
        try {
            name = in.readUTF();
            start = new Date();
            start.setTime(in.readLong());
            end = new Date();
            end.setTime(in.readLong());
            alarm = in.readInt();
            cl = in.readInt();
            note = in.readUTF();
            loc = in.readUTF();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // The uid is not part of the record, so a deserialized shift always has a null uid.
        init(name, start, end, alarm, note, null, cl, loc);
    }

    public ByteArrayOutputStream serialize() throws IOException {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(os);
            // writeUTF needs non-null name, note and location, and start and end must be set,
            // otherwise this throws.
            out.writeUTF(_name);
            out.writeLong(_start.getTime());
            out.writeLong(_end.getTime());
            out.writeInt(_alarm);
            out.writeInt(_class);
            out.writeUTF(_note);
            out.writeUTF(_location);
            out.close();
            return os;
    }
}
