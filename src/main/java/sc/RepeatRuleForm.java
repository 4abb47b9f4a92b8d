/*
 * Builds a JSR 75 RepeatRule from a form whose items change with the chosen repeat mode. The mode
 * popup is always the first item. updateForm clears the form and appends after it the seven-day
 * multiple choice for daily, the single-day popup for weekly, or the day-number field for monthly.
 * itemStateChanged rebuilds the form when the mode changes, and getRepeatRule reads whichever item
 * belongs to the current mode.
 */
package sc;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;
import javax.microedition.pim.RepeatRule;

public class RepeatRuleForm extends Form 
                            implements ItemStateListener {
	private ChoiceGroup _cgWeekDaysMultiple;
	private ChoiceGroup _cgWeekDay;
	private ChoiceGroup _cgRrMode;
	private TextField _tfDay;
	/**
	 * Repeat-rule day constants in the same Monday-to-Sunday order as both day choice groups, so a
	 * choice index maps directly to its constant.
	 */
	private int[] _rrWds = new int[] {
			RepeatRule.MONDAY, 
			RepeatRule.TUESDAY, 
			RepeatRule.WEDNESDAY, 
			RepeatRule.THURSDAY, 
			RepeatRule.FRIDAY, 
			RepeatRule.SATURDAY, 
			RepeatRule.SUNDAY 
	};
	int _mrSelection=1;
	/**
	 * Derived from the mode popup by updateForm and read by getRepeatRule.
	 */
	private int _rrMode=RepeatRule.DAILY;
	private ShiftDef _sd=null;
	
    public RepeatRuleForm() {
        super(G.RrfTitle[G.Lang]);
        super.setItemStateListener(this);
    	_cgRrMode = new ChoiceGroup(
    			G.RrfSelRule[G.Lang],
    			Choice.POPUP, 
    			new String[] {
    				G.RrfDaily[G.Lang],
    				G.RrfWeekly[G.Lang],
    				G.RrfMonthly[G.Lang]
    			},
    			null
    	);
    	_cgWeekDaysMultiple = new ChoiceGroup(
    			Gs.SelectWeekDays(), 
    			Choice.MULTIPLE, 
    			new String[] {
    				G.DowMo[G.Lang],
    				G.DowDi[G.Lang], 
    				G.DowMi[G.Lang], 
    				G.DowDo[G.Lang], 
    				G.DowFr[G.Lang],
    				G.DowSa[G.Lang], 
    				G.DowSo[G.Lang]
    			}, 
    			null
    	);
    	_cgWeekDay = new ChoiceGroup(
    			G.SelectWeekDay[G.Lang], 
    			Choice.POPUP, 
    			new String[] {
    				G.DowMo[G.Lang],
    				G.DowDi[G.Lang], 
    				G.DowMi[G.Lang], 
    				G.DowDo[G.Lang], 
    				G.DowFr[G.Lang],
    				G.DowSa[G.Lang], 
    				G.DowSo[G.Lang]
    			}, 
    			null
    	);
    	_tfDay = new TextField(G.RrfDay[G.Lang], "", 100, TextField.NUMERIC);

        // Builds the initial daily layout; no shift is set yet, so the title stays plain.
        updateForm(true);
    }

    public void setShift(ShiftDef sd) {
    	_sd = sd;
    }
    
    /**
     * With internal true, the current popup selection is kept. With false, the shift's
     * RepeatInterval is loaded first, and it must be 0, 1 or 2 to match the popup entries.
     */
    public void updateForm(boolean internal) {
    	deleteAll();
    	if (null != _sd) {
    		setTitle(G.RrfTitle[G.Lang] + " " + _sd.Name);
    		if (!internal) {
    			_cgRrMode.setSelectedIndex(_sd.RepeatInterval, true);
    		}
    	}
    	append(_cgRrMode);
    	switch (_cgRrMode.getSelectedIndex()) {
    		case 0:
    			_rrMode = RepeatRule.DAILY;
    			break;
    		case 1:
    			_rrMode = RepeatRule.WEEKLY;
    			break;
    		case 2:
    			_rrMode = RepeatRule.MONTHLY;
    			break;
    		default:
    			break;
    	}
    	if (_rrMode == RepeatRule.DAILY) {
			// Daily mode resets all seven days to selected on every rebuild, discarding earlier
			// choices.
			_cgWeekDaysMultiple.setSelectedFlags(new boolean[] {true, true, true, true, true, true, true});
            append(_cgWeekDaysMultiple);
		}
        else if (_rrMode == RepeatRule.WEEKLY) {
            append(_cgWeekDay);
		}
        else {
            append(_tfDay);
		}
    }

    public void commandAction(Command cmd, Item i) {
        if (i == _cgRrMode) {
            updateForm(true);
        }
    }
    
	public void itemStateChanged(Item i) {
        if (i == _cgRrMode) {
            updateForm(true);
        }
	}

	public RepeatRule getRepeatRule() {
		RepeatRule rr = new RepeatRule();
		String v = _tfDay.getString();
		rr.setInt(RepeatRule.FREQUENCY, _rrMode);
		// Selected days are OR-ed into one mask, e.g. Monday plus Friday gives MONDAY |
		// FRIDAY.
		if (_rrMode == RepeatRule.DAILY) {
			boolean[] weekdays = new boolean[_cgWeekDaysMultiple.size()];
     	    _cgWeekDaysMultiple.getSelectedFlags(weekdays);
			int daysInWeek = 0;
			for (int idx = 0; idx < weekdays.length; idx++){
				if (weekdays[idx]) {
					daysInWeek |= _rrWds[idx];
					weekdays[idx] = false;
				}
			}
			rr.setInt(RepeatRule.DAY_IN_WEEK, daysInWeek);
		}
		else if (_rrMode == RepeatRule.WEEKLY) {
			// The weekly popup allows one selection, so the mask holds a single day; for example,
			// Wednesday gives WEDNESDAY.
			boolean[] weekdays = new boolean[_cgWeekDay.size()];
			_cgWeekDay.getSelectedFlags(weekdays);
			int daysInWeek = 0;
			for (int idx = 0; idx < weekdays.length; idx++){
				if (weekdays[idx]) {
					daysInWeek |= _rrWds[idx];
					weekdays[idx] = false;
				}
			}
			rr.setInt(RepeatRule.DAY_IN_WEEK, daysInWeek);
    	}
		else if (_rrMode == RepeatRule.MONTHLY) {
			try {
     			// Empty or non-numeric text is caught, and DAY_IN_MONTH is left unset.
     			rr.setInt(RepeatRule.DAY_IN_MONTH, Integer.parseInt(v));
     		} catch (Exception ex) {
     			ex.printStackTrace();
     		}
    	}
		else if (_rrMode == RepeatRule.YEARLY) {
			try {
     			rr.setInt(RepeatRule.DAY_IN_YEAR, Integer.parseInt(v));
     			rr.setInt(RepeatRule.MONTH_IN_YEAR, 0);
     		} catch (Exception ex) {
     			ex.printStackTrace();
     		}
		}
		return rr;
	}
    
}
