/*
 * Provides the form for entering or editing a shift definition. The field items are created once
 * in the constructor, and updateView only rearranges them, so their contents survive switching
 * between the basic and expert views. setShift copies a ShiftDef into the fields and remembers its
 * name. getShiftDef builds a fresh ShiftDef from whatever the fields hold.
 */
package sc;

import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ShiftTemplates extends Form
{
  private TextField name;
  private DateField start;
  private DateField end;
  private TextField alarm;
  private TextField note;
  private TextField location;
  private ChoiceGroup cgClass;
  private TimeZone _tz = TimeZone.getDefault();
  private String _previousName;
  private TextField freeDaysInt;
  private ChoiceGroup _cgRrMode;

  public ShiftTemplates(final String title, Settings set)
  {
    super(title);
    this.name = new TextField(Gs.Name(), "", 100, TextField.ANY);
    this.note = new TextField(Gs.Note(), "", 100, TextField.ANY);
    this.location = new TextField(Gs.Location(), "", 100, TextField.ANY);
    this.start = new DateField(Gs.Begin(), DateField.TIME, _tz);
    this.end = new DateField(Gs.End(), DateField.TIME, _tz);
    this.alarm = new TextField(Gs.Alert(), "", 100, TextField.NUMERIC);
    this.alarm.setString("0");
    this.cgClass = new ChoiceGroup(Gs.EventClass(), ChoiceGroup.EXCLUSIVE, new String[] {
        G.EventClassPublic[G.Lang],
        G.EventClassPrivate[G.Lang],
        G.EventClassConfidential[G.Lang] }, null);
    this.cgClass.setSelectedIndex(0, true);
    this.freeDaysInt = new TextField(Gs.MinFreeDays(), "0", 100, TextField.NUMERIC);
    this._cgRrMode = new ChoiceGroup(G.RrfSelRule[G.Lang], ChoiceGroup.POPUP, new String[] {
        G.RrfDaily[G.Lang],
        G.RrfWeekly[G.Lang],
        G.RrfMonthly[G.Lang] }, null);
    updateView(set);
  }

  public void updateView(Settings settings)
  {
    // Without expert view only name, begin, end and alert are shown; the hidden fields still keep
    // and return their values.
    deleteAll();
    append(name);
    append(start);
    append(end);
    append(alarm);
    if (settings.expertView) {
      append(cgClass);
      append(note);
      append(location);
      append(freeDaysInt);
      append(_cgRrMode);
    }
  }

  public void setShift(ShiftDef shiftDef)
  {
    name.setString(shiftDef.Name);
    // Kept so getPreviousName returns the name as loaded, even after the name field is edited.
    _previousName = shiftDef.Name;
    Date sd = new Date();
    // Only the remainder after dividing by Gs.DAY is given to the time fields, so any whole
    // multiples of it in the stored value are dropped.
    long st = shiftDef.getStart().getTime() % Gs.DAY;
    sd.setTime(st);
    start.setDate(sd);
    Date ed = new Date();
    long et = shiftDef.getEnd().getTime() % Gs.DAY;
    ed.setTime(et);
    end.setDate(ed);
    alarm.setString(String.valueOf(shiftDef.Alarm));
    // Class and RepeatInterval must be valid indexes, 0 to 2, for the three choices in each group.
    cgClass.setSelectedIndex(shiftDef.Class, true);
    note.setString(shiftDef.Note);
    location.setString(shiftDef.Location);
    freeDaysInt.setString(String.valueOf(shiftDef.MinFreeDaysInterval));
    _cgRrMode.setSelectedIndex(shiftDef.RepeatInterval, true);
  }

  public String getPreviousName()
  {
    return _previousName;
  }

  /**
   * Returns null if the constructor throws or a number field fails to parse.
   */
  public ShiftDef getShiftDef()
  {
    ShiftDef result = null;
    try {
      result = new ShiftDef();
      result.init(
          start.getDate(),
          end.getDate(),
          Integer.parseInt(alarm.getString()),
          cgClass.getSelectedIndex(),
          name.getString(),
          note.getString(),
          location.getString());
      result.MinFreeDaysInterval = Integer.parseInt(freeDaysInt.getString());
      // The index follows the order in which the rule choices were given in the constructor.
      result.RepeatInterval = _cgRrMode.getSelectedIndex();
    } catch (Exception ex) {
      System.err.print(ex);
      result = null;
    }
    return result;
  }

}
