/*
 * Shows a list of shifts sorted by start time, one ShiftStringItem per shift, each carrying the
 * commands and listener passed to the constructor. fillAndShow stores the vector and shows a
 * progress alert when there are more than 10 shifts. It then runs the sort and build in a thread
 * that it joins at once, so the caller waits until the form is filled.
 */
package sc;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/*
 * Displays a list of ShiftStringItems
 */
public class WorkDaysList
    extends Form
    implements Runnable, ItemCommandListener
{
  private ItemCommandListener _cl = null;
  private Command _cmds[] = null;
  private Gauge _g;
  private Alert _al;
  private Vector shifts = null;
  private Font f = Gs.FONT;

  public WorkDaysList( ItemCommandListener listener, Command[] commands)
  {
    super(Gs.WdlTitle() + ":");
    _cl = listener;
    _cmds = commands;
  }

  /**
   * 
   * @return int
   */
  public int getSelectedIndex()
  {
    // No item is tracked as selected, so this always returns -1.
    return -1;
  }

  /**
   * SideEffects: _al is set to null.
   * 
   * @param display
   *          Display
   * @param shifts
   *          Vector
   */
  public void fillAndShow(Display display, Vector shifts)
  {
    this.shifts = shifts;
    try {
      if (this.shifts.size() > 10) {
        try {
          _g = new Gauge(null, false, shifts.size(), 0);
          _al = new Alert(Gs.CreatingPreview());
          _al.setIndicator(_g);
          // The alert is shown first, and the form follows once the alert is dismissed.
          display.setCurrent(_al, this);
        } catch (Exception ex) {
          System.out.print(ex);
        }
      } else {
        display.setCurrent(this);
      }
      Thread th = new Thread(this);
      th.start();
      th.join();
    } catch (Exception ex) {
      System.err.print(ex);
    }
    _al = null;
    _g = null;
  }

  /**
   * SideEffects: The vector shifts is re-ordered by start time.
   */
  public void run()
  {
    if (null != shifts) {
      boolean sorting = true;
      if (null != _al) {
        _al.setString(G.Sorting[G.Lang]);
      }
      // Each pass swaps neighbours that are out of start-time order, and passes repeat until one
      // makes no swap; equal start times keep their relative order.
      while (sorting) {
        sorting = false;
        for (int idx = 0; idx < shifts.size() - 1; idx++) {
          Shift s1 = (Shift) shifts.elementAt(idx);
          Shift s2 = (Shift) shifts.elementAt(idx + 1);
          if (s1.getStart().getTime() > s2.getStart().getTime()) {
            sorting = true;
            shifts.setElementAt(s2, idx);
            shifts.setElementAt(s1, idx + 1);
          }
        }
      }
    }
    deleteAll();
    int idx;
    int cIdx;
    int count = shifts.size();
    int cmdsl;
    Shift s = null;
    ShiftStringItem si = null;
    for (idx = 0; idx < count; idx++) {
      s = (Shift) shifts.elementAt(idx);
      if (null != _al) {
        // For the third of 12 shifts the alert reads "3/12 " followed by the name, and the gauge
        // is set to 3.
        _al.setString((idx + 1) + "/" + count + " " + s.getName());
      }
      if (null != _g) {
        _g.setValue(idx + 1);
      }
      si = new ShiftStringItem(s);
      // All items share the one listener; when there are no commands, no listener is set.
      if (null != _cmds) {
        cmdsl = _cmds.length;
        for (cIdx = 0; cIdx < cmdsl; cIdx++) {
          si.addCommand(_cmds[cIdx]);
        }
        si.setItemCommandListener(_cl);
      }
      si.setFont(f);
      this.append(si);
    }
  }

  public void commandAction(Command command, Item item)
  {
  }

  /**
   * 
   * @return Item
   */
  public Item GetSelectedItem()
  {
    return null;
  }
}
