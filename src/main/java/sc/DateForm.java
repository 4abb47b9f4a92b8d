/*
 * Builds a form with two date fields: a start date preset to the current time in the default time
 * zone, and an empty end date. Each field's label is kept in step with its date through
 * changeDate. The form is its own item listener, so user edits flow through itemStateChanged.
 * setTomorrow moves the start date past the later of both dates and resets the end date. The
 * shared Calendar is only a scratch value for deriving labels.
 */
package sc;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.pim.RepeatRule;

//Date selector form, lets user choose date and or end date for a standard JME form
public class DateForm extends Form implements ItemStateListener {
    
    private DateField _startDate, _endDate;
    /**
     * Scratch calendar reused by changeDate, which sets its time before reading it, so no other
     * state depends on its value.
     */
    private Calendar _cal;
    private StringItem _okBtn;
    private ChoiceGroup _weekDays;
    //week day flags, monday to sunday
    private int[] _rrWds = {RepeatRule.MONDAY, RepeatRule.TUESDAY, RepeatRule.WEDNESDAY, RepeatRule.THURSDAY,
        RepeatRule.FRIDAY, RepeatRule.SATURDAY, RepeatRule.SUNDAY};
    
    public DateForm(String title)
    {
        super(title);
        
        TimeZone tz = TimeZone.getDefault(); 
        _cal = Calendar.getInstance(tz); 
        
        _startDate = new DateField(G.GetDayOfWeek(_cal), 
                                   DateField.DATE, tz);
        _startDate.setDate(_cal.getTime());
        _startDate.setLayout(Item.LAYOUT_CENTER);
        
        _endDate = new DateField(Gs.To(), DateField.DATE, tz);
        _endDate.setLayout(Item.LAYOUT_CENTER);
        
        setItemStateListener(this);
        
        //week day selector choice group
        _weekDays = new ChoiceGroup(Gs.SelectWeekDays(), ChoiceGroup.MULTIPLE, 
                                    new String[]{
                                        G.DowMo[G.Lang], G.DowDi[G.Lang], G.DowMi[G.Lang], G.DowDo[G.Lang],
                                        G.DowFr[G.Lang], G.DowSa[G.Lang], G.DowSo[G.Lang]}, null);
        
        append(_startDate);
        append(_endDate);
    }
    
    public Date getStartDate()
    {
        return _startDate.getDate();
    }
    
    public Date getEndDate()
    {
        return _endDate.getDate();
    }
    
    public void setTomorrow()
    {
        // The start date must be set here, since getTime is called on it below. If the end date is
        // later, the step counts from the end date: start on the 10th and end on the 12th gives a
        // new start of the 12th plus Gs.DAY.
        Date newDate = _startDate.getDate();
        
        //take old end date if any
        Date lastEndDate = _endDate.getDate();
        
        if (null != lastEndDate && lastEndDate.getTime() > newDate.getTime()) {
        	newDate = lastEndDate;
        }
        
        newDate.setTime(newDate.getTime() + Gs.DAY);
        changeDate(_startDate, newDate);
        
        //clear end date
        _endDate.setDate(null);
        
        //remove any item beyond the two date fields
        if (size() > 2) {
            delete(2);
        }
        
        _endDate.setLabel(Gs.To());
    }
    
    /**
     * A null date is ignored, so a cleared field keeps its current label.
     */
    private void changeDate(DateField df, Date dt)
    {
        if(null != dt)
        {
            _cal.setTime(dt);
            df.setLabel(G.GetDayOfWeek(_cal));
            df.setDate(dt);
        }
    }
    
    public void itemStateChanged(Item item) {
        if(item == _startDate)
        {
            changeDate(_startDate, _startDate.getDate());  
        }
        else if(item == _endDate)
        {
            changeDate(_endDate, _endDate.getDate());
            // changeDate has just replaced the label, so Gs.To() is prefixed once per edit. A null
            // end date leaves the label untouched.
            if (null != _endDate.getDate())
            	_endDate.setLabel(Gs.To() + " " + _endDate.getLabel());
        }
        else if(item == _okBtn)
        {        
            
        } 
    }
}
