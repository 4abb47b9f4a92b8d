/*
 * Shows one shift as a list item labelled with its start date, with the shift's text below, and
 * keeps the shift for getData.
 */
package sc;

import javax.microedition.lcdui.StringItem;

public class ShiftStringItem extends StringItem
{
  private Shift _data;

  public ShiftStringItem(Shift shift)
  {
    super(null, null);
    _data = shift;
    String dat = G.FormatDateTimeString(shift.getStart(), "date");
    setLabel(dat);
    setText("\n " + shift.toString());
    setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
    setFont(Gs.FONT);
  }

  public Shift getData()
  {
    return _data;
  }
}
