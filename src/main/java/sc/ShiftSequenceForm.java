/*
 * Builds the form for editing a shift sequence: a name field, a count field and one popup choice
 * per day of the sequence, each offering the given day names plus a free-day entry. fillAndShow
 * loads the choices and any existing sequence, then calls fill. The Apply command on the count
 * field calls fill again to resize the form. getSequence reads the selections back into a new
 * ShiftSequence, so fill needs the choices vector from fillAndShow, and getSequence needs the
 * groups built by fill.
 */
package sc;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextField;

public class ShiftSequenceForm extends Form implements ItemCommandListener
{
  private TextField tfSsqName=new TextField(Gs.Name(),"",100,TextField.ANY);
  private TextField tfSsqCount=new TextField(Gs.Count(),"2",100,TextField.NUMERIC);

  /**
   * Built by fill, one group per day; getSequence takes its length as the count.
   */
  private ChoiceGroup cgaShifts[]=null;
  public Command cmdApply=new Command(Gs.Apply(),Command.ITEM,0);
  private Vector choices;
  private ShiftSequence ssq;

  public ShiftSequenceForm()
  {
    super(Gs.SsfTitle() + ":");
    tfSsqCount.addCommand(cmdApply);
    append(tfSsqName);
    append(tfSsqCount);
  }

  /**
   * Rebuilds the shift choice groups from the current count.
   */
  public void fill()
  {
    // Items 0 and 1 are the name and count fields; everything after them is a choice group from an
    // earlier fill.
    while (2 < this.size()) {
      delete(2);
    }
    // The count field is numeric; an empty field counts as below the minimum of 2.
    int cnt = 0;
    try {
      cnt = Integer.parseInt(tfSsqCount.getString());
    } catch (NumberFormatException ex) {
    }
    if (cnt < 2) {
      cnt = 2;
      tfSsqCount.setString("2");
    }
    if (null != ssq) {
      // The stored sequence keeps its count until getSequence replaces it.
      cgaShifts = new ChoiceGroup[cnt];
      String tmp;
      for (int i = 0; i < cnt; i++) {
        // Labels are zero-based: index 9 gives week 1, day 2.
        cgaShifts[i] = new ChoiceGroup(Gs.Week() + " " + (i / 7) + ", " + Gs.Day() + " " + (i % 7),
            ChoiceGroup.POPUP);
        for (int idx = 0; idx < choices.size(); idx++) {
          tmp = (String) choices.elementAt(idx);
          cgaShifts[i].append(tmp, null);
          // Days beyond the stored sequence, and days whose name matches no choice, keep the
          // popup's default selection, the first choice.
          if ((ssq.shifts.length > i) && (ssq.shifts[i].equalsIgnoreCase(tmp))) {
            cgaShifts[i].setSelectedIndex(idx, true);
          }
        }
        G.SetCgFont(cgaShifts[i], Gs.FONT);
      }
    } else {
      cgaShifts = new ChoiceGroup[cnt];
      String tmp;
      for (int i = 0; i < cnt; i++) {
        cgaShifts[i] = new ChoiceGroup(Gs.Week() + " " + (i / 7) + ", " + Gs.Day() + " " + (i % 7),
            ChoiceGroup.POPUP);
        for (int idx = 0; idx < choices.size(); idx++) {
          tmp = (String) choices.elementAt(idx);
          cgaShifts[i].append(tmp, null);
        }
        G.SetCgFont(cgaShifts[i], Gs.FONT);
      }
    }
    for (int ii = 0; ii < cgaShifts.length; ii++) {
      this.append(cgaShifts[ii]);
    }
  }

  /**
   * 
   * @param display
   *          Display
   * @param seq
   *          ShiftSequence
   * @param days
   *          Enumeration
   * @SideEffects ssq is set to seq
   */
  public void fillAndShow(Display display, ShiftSequence seq, Enumeration days)
  {
    ssq = seq;
    choices = new Vector();
    if (null != days) {
      while (days.hasMoreElements()) {
        choices.addElement(days.nextElement());
      }
    }
    // The free-day entry is always the last choice, after any day names.
    choices.addElement(Gs.FreeDay());
    if (null != seq) {
      // Strips the first and last characters, the brackets that getSequence wraps around the name.
      tfSsqName.setString(ssq.Name.substring(1, ssq.Name.length() - 1));
      tfSsqCount.setString(String.valueOf(ssq.count));
    }
    fill();
    tfSsqCount.setItemCommandListener(this);
    display.setCurrent(this);
  }

  /**
   * 
   * @return ShiftSequence
   */
  public ShiftSequence getSequence()
  {
    ssq = new ShiftSequence();
    // Brackets are added here and removed again when the sequence is loaded into the form.
    ssq.Name = "[" + tfSsqName.getString() + "]";
    ssq.count = cgaShifts.length;
    ssq.shifts = new String[ssq.count];
    // Takes one day from each group built by the last fill, whatever the count field holds now.
    for (int idx = 0; idx < ssq.count; idx++) {
      ssq.shifts[idx] = cgaShifts[idx].getString(cgaShifts[idx].getSelectedIndex());
    }
    return ssq;
  }

  /**
   * Apply on the count field is the only item command this listener is attached to, so any call
   * rebuilds the groups from the count.
   */
  public void commandAction(Command c, Item item)
  {
    fill();
  }
}
