/*
 * Reads, writes and deletes calendar events through the JSR 75 PIM API, showing progress in an
 * Alert. Each public entry method (CreateEvents, SearchEvents, DeleteEvents) stores its input in
 * _data, sets _action and builds the Alert with an optional Gauge. It then runs this TimerTask on
 * a new thread and joins it, so the caller blocks until the work is done. run dispatches on
 * _action to the matching private worker, which opens the event list, walks it and updates the
 * Alert text. SearchEvents and DeleteEvents read _set, so SetSettings or an earlier CreateEvents
 * must supply it first, and the entry methods must not overlap because they share these fields.
 */
package sc;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Gauge;
import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

public class PimAccess extends TimerTask {
	
	/**
	 * Holds the data of the current action: Shift objects to write, UID strings to delete, or the
	 * Shift objects a search has found.
	 */
	private Vector _data;
	/**
	 * Holds the write-only list only while createEvents runs.
	 */
	private EventList _el;
	private Gauge _g;
	private Settings _set;
	private Hashtable _searchCriteria;
	private Alert _al;
	
	
	private final static int ACTION_CREATE = 0;
	private final static int ACTION_DELETE = 1;
	private final static int ACTION_FIND = 2;
	/**
	 * Selects which worker run calls; each entry method sets it before starting the thread.
	 */
	private int _action = ACTION_CREATE;
	

	public void SetSettings(Settings s) {
		_set = s;
	}

    /**
     * Returns the default instance of the PIM class if supported by the platform. Otherwise null.
     */
    private PIM getPIM() {
    	PIM p = null;
        try {
            //Check to see whether the JSR service is available or not
            String v = System.getProperty("microedition.pim.version");
            // A missing microedition.pim.version property means no JSR 75 support, so null comes
            // back without calling PIM.getInstance.
            if (null != v) {
                p = PIM.getInstance();
            }
        } catch (Exception ex) {
        	System.out.print(ex);
        }
        return p;
    }

    /**
     * Reads the category labels available in the device.
     */
    public String[] getCategories() {
        String[] cats = null;
    	PIM p = getPIM();
    	if (null != p) {
            try {
            	// Opened read-only just to read the category labels and closed right after; any
            	// failure leaves the result null.
            	EventList el = (EventList)p.openPIMList(PIM.EVENT_LIST, PIM.READ_ONLY); 
                if (null != el) {
                	cats = el.getCategories();
                	closeEventList(el);
                }
            } catch (Exception ex) {
            	System.out.print(ex);
            }
    	}
    	return cats;
    }
    
    /**
     * Reads the summary of every event in the device calendar; always returns false.
     */
    public boolean export(int list) {
    	boolean result = false;
    	
    	PIM p = getPIM();
    	if (null != p) {
            try {
        		EventList el = null;
        		try {
        			el = (EventList)p.openPIMList(PIM.EVENT_LIST, PIM.READ_ONLY);
        		} catch (PIMException ex) {
        			System.out.print(ex);
        		}
        		if (null != el) {
		    		Enumeration en = el.items();
		    		while (en.hasMoreElements()) {
		    			Event ev = (Event)en.nextElement();
		    			// Each summary is read and then dropped; the loop collects nothing.
		    			getEventString(ev, el, Event.SUMMARY);
		    		}
		    		closeEventList(el);
        		}
            } catch (PIMException ex) {
            	System.out.print(ex);
            }
        }
        return result;
    }

    /**
     * Returns null when opening fails, so callers must check the result before use.
     */
    private EventList openEventList(PIM p, int permission) {
		EventList el = null;
		try {
			el = (EventList)p.openPIMList(PIM.EVENT_LIST, permission);
		} catch (PIMException ex) {
			System.out.print(ex);
		}
		return el;
    }

    private void closeEventList(EventList el) {
    	if (null != el) {
    		try{
    			el.close();
    		} catch (PIMException ex) {
    			System.out.print(ex);
    		}
    	}
    }

    /**
     * Write the given shift into the supplied device calendar.
     */
    private int writeEvent(Shift s, EventList el) {
    	// The result is 1 after a successful commit, -4 for a null shift, and another negative
    	// code for an unsupported field or an error. Because the finally block sets 1 whenever
    	// commit succeeds, a negative code is returned only when commit throws.
    	int result = 0;
    	if (null != s) {
		    Event ev = el.createEvent();
		    try {
		    	if (el.isSupportedField(Event.SUMMARY))  {
		    		ev.addString(Event.SUMMARY, Event.ATTR_NONE, s.getName());
		    	}
		    	else {
		    		result = -5;
		    	}
		    	if (el.isSupportedField(Event.START)) {
		    		ev.addDate(Event.START, 2, s.getStart().getTime());
		    	}
		    	else {
		    		result = -7;
		    	}
		    	if (el.isSupportedField(Event.END)) {
		    		ev.addDate(Event.END, 2, s.getEnd().getTime());
		    	}
		    	else {
		    		result = -8;
		    	}
		    	if (el.isSupportedField(Event.NOTE)) {
		    		String tst = s.getNote();
		    		// The version tag is appended to the note only when the settings id is 0.
		    		if (_set.getId() == 0) {
		    			tst += "\nShCal " + Gs.VERSION;
		    		}
		    		ev.addString(Event.NOTE, Event.ATTR_NONE, tst);
		    	}
		    	else {
		    		result = -9;
		    	}
		    	if (el.isSupportedField(Event.LOCATION)) {
		    		ev.addString(Event.LOCATION, Event.ATTR_NONE, s.getLocation());
		    	}
		    	else {
		    		result = -10;
		    	}
		    	if (el.isSupportedField(Event.CLASS)) {
		    		int cl = s.getEventClass();
		    		// Shift event classes 0, 1 and 2 map to public, private and confidential; any
		    		// other value leaves CLASS unset.
		    		switch (cl) {
		    			case 0:
		    				ev.addInt(Event.CLASS, 3, Event.CLASS_PUBLIC);
		    				break;
		    			case 1:
		    				ev.addInt(Event.CLASS, 3, Event.CLASS_PRIVATE);
		    				break;
		    			case 2:
		    				ev.addInt(Event.CLASS, 3, Event.CLASS_CONFIDENTIAL);
		    				break;
		    			default:
		    				break;
		    		}
		    	}
		    	else {
		    		result = -12;
		    	}
		    	int alarm = s.getAlarm();
		    	if (alarm > 0) {
		    		if (el.isSupportedField(Event.ALARM)) {
		    			try {
		    				// A positive factor stores a relative alarm; for example, alarm 15
		    				// with factor 60 gives 900. With a factor of 0 or less, the shift's
		    				// absolute alarm time is stored as a date instead.
		    				if (0 < _set.getAlarmFactor()) {
		    					ev.addInt(Event.ALARM, 3, alarm * _set.getAlarmFactor());
		    				}
		    				else {
		    					ev.addDate(Event.ALARM, 2, s.getAlarmTime().getTime());
		    				}
		    			} catch (Exception ex) {
		    				System.out.print(ex);
		    				result = -12;
		    			}
		    		}
		    		else {
		    			result = -13;
		    		}
		    	}
		    } catch (Exception ex) {
		    	result = -14;
		    	System.out.print(ex);
		    }
		    finally {
                try {
             	   ev.commit();
             	   result = 1;
                } catch (PIMException ex) {
                	System.out.print(ex);
                }
		    }
    	}
    	else {
    		result = -4;
    	}
    	return result;
    }

    /**
     * Search for shifts in the supplied device calendar using the given criteria
     */
	public Vector SearchEvents(Display d, Hashtable shiftDefs) {
 		try {
			// A fresh Vector collects the results. The gauge is created with a maximum of 1 and is
			// never advanced, so only the alert text changes.
			_data = new Vector();
			_action = ACTION_FIND;
			_searchCriteria = shiftDefs;
			try {
				_al = new Alert(Gs.SearchingEvents());
				if (!_set.noGauge) {
					_g = new Gauge(null, false, 1, 0);
					_al.setIndicator(_g);
				}
				d.setCurrent(_al);
			} catch (Exception ex) {
				System.out.print(ex);
			}
			Thread th = new Thread(this); 
			th.start(); 

			// join blocks the caller until searchEvents finishes, so _data is complete when it is
			// returned. An interrupt lands in the catch, and whatever was collected so far is
			// returned.
			th.join();
		} catch (Exception ex) {
			System.out.print(ex);
		}
		return _data;
	}

	private void searchEvents() {
		PIM p = getPIM();
		if (null != p) {
			EventList el = null;
        	try {
        		el = (EventList)p.openPIMList(PIM.EVENT_LIST, PIM.READ_ONLY);
        	} catch (PIMException ex) {
        		System.out.print(ex);
        	}
        	if (null != el) {
        		Enumeration en = null;
		    	try {
		    		en = el.items();
		    		while (null != en && en.hasMoreElements()) {
		    			Event ev = (Event)en.nextElement();
		    			if (null != ev) {
		    				String summ = getEventString(ev, el, Event.SUMMARY);

		    				// An empty criteria table matches every event; otherwise the summary
		    				// must equal a key exactly.
		    				if ((_searchCriteria.isEmpty()) || (_searchCriteria.containsKey(summ))) {
		    					// The stored alarm is divided by the alarm factor, reversing
		    					// writeEvent: 900 / 60 gives 15. A factor of 0 throws
		    					// ArithmeticException, which ends the loop through the outer
		    					// catch. A missing START or END gives a null date.
		    					Shift s = new Shift(
		    							summ,
		    							getEventDate( ev, el, Event.START),
		    							getEventDate( ev, el, Event.END),
		    							(getEventInt(ev, el, Event.ALARM) / _set.getAlarmFactor())
		    					);

		    					// The UID is kept so that DeleteEvents can find the event later.
		    					s.setUid(getEventString(ev, el, Event.UID));

		    					_data.addElement(s);

		    					_al.setString(G.FormatDateTimeString(s.getStart(), "date") + " " + s.getName());
		    					if (Gs.DEBUG) {
		    						Thread.sleep(100);
		    					}
		    				}
		    			}
		    		}
		    	} catch (Exception ex) {
		    		System.out.print(ex);
		    	}
           		// The list is closed even after an exception in the loop.
           		try {
           			el.close();
	    		}
	    		catch (PIMException ex2) {
	    			System.out.print(ex2);
	    		}
        	}
		}
	}
	
    /**
     * Delete the shifts with the given UIDs in the supplied device calendar
     */
    public void DeleteEvents(Display d, Vector uids) {
 		try {
 			_action = ACTION_DELETE;
 			// _data refers to the caller's Vector itself, so deleteEvents removes each matched UID
 			// from it. Afterwards the Vector holds only the UIDs that were not found.
 			_data = uids;
 				
			try {
				_al = new Alert(Gs.DeletingEvents());
				if (!_set.noGauge) {
					_g = new Gauge(null, false, _data.size(), 0);
					_al.setIndicator(_g);
				}
				d.setCurrent(_al);
			} catch (Exception ex) {
				System.out.print(ex);
			}

			Thread th = new Thread(this); 
			th.start(); 

			th.join();
		} catch (Exception ex) {
			System.out.print(ex);
		}
    }

	private void deleteEvents() {
    	PIM p = getPIM();
    	if (null != p) {
    		EventList el = null;
    		try {
    			el = (EventList)p.openPIMList(PIM.EVENT_LIST, PIM.READ_WRITE);
    		} catch (PIMException ex) {
    			System.out.print(ex);
    		}
    		if (null != el) {
    			Enumeration en = null;
    			try {
    				en = el.items();
    				// count is taken before any removal, so the alert shows progress as idx/count,
    				// for example 2/5.
    				int count = _data.size();
    				int idx = 0;
    				while ((null != en) && (en.hasMoreElements())) {
    					Event ev = (Event)en.nextElement();
    					if (null != ev) {
    						String uid = getEventString(ev, el, Event.UID);
                			
    						// Vector.contains compares with equals, so the UID text must match
    						// exactly; removeElement then drops only the first occurrence.
    						if (_data.contains(uid)) {
    							idx++;
    							_data.removeElement(uid);
    							el.removeEvent(ev);
            					_al.setString(String.valueOf(idx) + "/" + String.valueOf(count));
            					if (Gs.DEBUG) {
            						Thread.sleep(100);
            					}
    						}
    					}
    				}
    			} catch (Exception ex ) {
    				System.out.print(ex);
    			}
    			try {
    				el.close();
    			} catch (PIMException ex) {
    				System.out.print(ex);
    			}
    		}
    	}
	}

    /**
     * Returns a string value of the specified field in the given entry
     * @param ev - The entry representing the event
     * @param el - The EventList
     * @param field - The field which should be extracted
     * @return the extracted string (concatenated if necessary)
     */
    private String getEventString(Event ev, EventList el, int field) {
    	// An unsupported field or an exception yields "".
    	String val = "";
    	try {
    		if (el.isSupportedField(field)) {
    			for (int idx = 0; idx < ev.countValues(field); idx++) {
    				val += ev.getString(field, idx);
    			}
    		}
    	} catch (Exception ex) {
    		System.out.print(ex);
    		val = "";
    	}
    	return val;
    }

    private Date getEventDate(Event ev, EventList el, int field) {
    	Date d = null;
    	try {
    		if (el.isSupportedField(field)) {
    			if(ev.countValues(field) > 0){
    				// Only the first value is used; null comes back if the field is unsupported or
    				// empty.
    				d = new Date(ev.getDate(field, 0));
    			 }
    		}
    	} catch (Exception ex) {
    		System.out.print(ex);
    	}
    	return d;
    }

    private int getEventInt(Event ev, EventList el, int field) {
    	int i = 0;
    	try {
    		if (el.isSupportedField(field)) {
    			if(ev.countValues(field) > 0){
    				// Returns 0 for an unsupported or empty field, which searchEvents turns into
    				// an alarm of 0.
    				i = ev.getInt(field, 0);
    			 }
    		}
    	} catch (Exception ex) {
    		System.out.print(ex);
    	}
    	return i;
    }

    /**
     * Write all given shifts into the device calendar
     */
    public void CreateEvents(Display d, Vector shifts, Settings set) {
	 	try {
 			_data = shifts;
 			// CreateEvents also replaces _set, so later calls share these settings.
 			_set = set;
 			_action = ACTION_CREATE;
 				
			try {
				_al = new Alert(Gs.WritingEvents());
				if (!_set.noGauge) {
					_g = new Gauge(null, false, _data.size(), 0);
					_al.setIndicator(_g);
				}
				d.setCurrent(_al);
			} catch (Exception ex) {
				System.out.print(ex);
			}
			
			Thread th = new Thread(this); 
			th.start(); 

			th.join();
		} catch (Exception ex) {
			System.out.print(ex);
		}
    }

	private void createEvents() {
    	PIM p = getPIM();
    	if (null != p) {
    		// The list is opened write-only once for all shifts and closed after the loop.
    		_el = openEventList(p, PIM.WRITE_ONLY);
    		int size = _data.size();

    		// Shifts are written in list order. The gauge step is idx + 1, so the last step equals
    		// the gauge maximum set in CreateEvents.
    		for (int idx = 0; idx < size; idx++) {
    			Shift s = (Shift)_data.elementAt(idx);
    			writeEvent(s, _el);
    			updateGauge(G.FormatDateTimeString(s.getStart(), "date") + " " + s.getName(), idx + 1);
    		}
    		
    		closeEventList(_el);
    	}
	}
    	
	/**
	 * The gauge is touched only when noGauge is false, matching when it was created. Failures are
	 * ignored, so the progress display cannot stop the write loop.
	 */
	private void updateGauge(String text, int step) {
		try {
			if (!_set.noGauge) {
				_g.setValue(step);
			}
			_al.setString(text);
		} catch (Exception ex) {
			ex.toString();
		}
	}	
	
	public void run() {
		// An unknown action value does nothing.
		switch (_action) {
			case ACTION_CREATE:
				createEvents();
				break;
			case ACTION_FIND:
				searchEvents();
				break;
			case ACTION_DELETE:
				deleteEvents();
				break;
			default:
				break;
		}		
	}
}
