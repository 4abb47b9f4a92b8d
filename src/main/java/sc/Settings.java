/*
 * Keeps user preferences as plain fields with accessors. PimAccess reads noGauge, the id and the
 * alarm factor when it writes and searches calendar events. The selected category is stored as an
 * index into the category array and resolved by getSelectedCategory.
 */
package sc;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds the settings information.
 */
public class Settings implements Serializable {

	private long timeZoneOffset = 0;
	private int id = 0;
	/**
	 * Multiplies a shift's alarm when writing and divides the stored alarm when searching. A value
	 * of 0 or less makes writes use an absolute alarm time instead.
	 */
	private int alarmFactor = 60;
	private String[] _categories = null;
	private int _categoryIndex = -1;
	private String note = "";
	private int _uiLang = 0;
	private boolean _askOnExit;
	private boolean _useSeriesAsSingleEvents = true;
	private String _uid = "";
	public boolean expertView = true;
	private int _fontSize = -1;
	private int _fontFace = -1;
	public boolean noGauge = false;
	public boolean autoIncrementDay = false;

	
	public String getSelectedCategory() {
		String s = "";
		// An empty string comes back when no category is selected (index -1).
		if ((null != _categories) && (_categories.length > _categoryIndex) && (0 <= _categoryIndex)) {
			s = _categories[_categoryIndex];
		}
		return s;
	}
	
	
	public boolean getUseSeriesAsSingleEvents() {
		return _useSeriesAsSingleEvents;
	}
	public void setUseSeriesAsSingleEvents(boolean value) {
	    _useSeriesAsSingleEvents = value;
	}
	
	public boolean getAskOnExit() {
		return _askOnExit;
	}
	public void setAskOnExit(boolean value) {
	    _askOnExit = value;
	}
	public int getUiLang() {
		return _uiLang;
	}
	public void setUiLang(int value) {
	    _uiLang = value;
	}
	public String[] getCategories() {
		return _categories;
	}
	public void setCategories(String[] value) {
	    _categories = value;
	}
	public int getCategoryIndex() {
		return _categoryIndex;
	}
	public void setCategoryIndex(int value) {
	    _categoryIndex = value;
	}
	
	public int getId() {
		return id;
	}
	public void setId(int i) {
		// setId(Integer.MAX_VALUE) stores 0; any other value, negatives included, is kept as
		// given. An id of 0 makes PimAccess append the version tag to notes.
		if (i == Integer.MAX_VALUE) {
			i = 0;
		}
		id = i;
	}
	
	public int getAlarmFactor() {
		return alarmFactor;
	}
	public void setAlarmFactor(int alf) {
		alarmFactor = alf;
	}

	public long getTimeZoneOffset() {
		return timeZoneOffset;
	}
	public void setTimeZoneOffset(long tz) {
		timeZoneOffset = tz;
	}

	public String getNote() {
		return note;
	}
	public void setNote(String n) {
		note = n;
	}
	
	public String getUid() {
		return _uid;
	}
	public void setUid(String uid) {
		_uid = uid;
	}
	
    public int getFontSize() {
        return _fontSize;
    }
    public void setFontSize(int s) {
        _fontSize = s;
    }
    
    public int getFontFace() {
        return _fontFace;
    }
    public void setFontFace(int s) {
        _fontFace = s;
    }

    public void deserialize(DataInputStream in) throws IOException {
    }

    public ByteArrayOutputStream serialize() throws IOException {
    	ByteArrayOutputStream os = new ByteArrayOutputStream();
    	DataOutputStream out = new DataOutputStream(os);
    	out.close();
    	
        return os;
    }
}
