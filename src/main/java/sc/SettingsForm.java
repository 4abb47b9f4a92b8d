/*
 * Builds a settings screen that shows user options and copies them to and from a shared Settings
 * object. The constructor creates every item in init() and then appends the visible ones in
 * update(). setSettings() fills the items from a Settings, and getSettings() writes the item
 * values back into that same object and returns it. Time-zone offsets move between milliseconds in
 * Settings and minutes in the text field, and font size moves between Font size constants and
 * popup indexes 0 to 2. getSettings() also updates the globals Gs.DEBUG and Gs.FONT.
 */
package sc;

import java.util.TimeZone;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class SettingsForm extends Form implements ItemStateListener {

    private TextField _tfUserOffset;
    private TextField _tfOffset;
    private TextField _tfNote;
    private TextField _tfAlarmFactor;
    private ChoiceGroup _cgDayLightSaving;
    private ChoiceGroup _cgDebug;
    private ChoiceGroup _cgExpertView;
    private ChoiceGroup _cgAutoIncDay;
    private ChoiceGroup _cgAskOnExit;
    private TextField _tfUiLang;
    private ChoiceGroup _SfCgFontSize = null;
    private ChoiceGroup _SfCgFontFace = null;

    private StringItem _siLabel1;
    /**
     * Settings object that setSettings() replaces and getSettings() modifies in place and returns;
     * the constructor's argument also seeds the ask-on-exit choice in init().
     */
    Settings set;

    /**
     * Constructor.
     *
     * @param s Initial settings
     */
    public SettingsForm(Settings s) {
        super(Gs.Settings());

        set = s;

        // init() must run before update(), since update() appends the items that init() creates.
        init();
        update();
    }

    public final void init() {
        TimeZone tz = TimeZone.getDefault();
        // Offset in minutes, edited as a decimal number; getSettings() converts it to
        // milliseconds.
        _tfUserOffset = new TextField(G.SfUserOffset[G.Lang], "0", 100, TextField.DECIMAL);
        // Read-only display of the device default time zone ID followed by its raw offset in
        // milliseconds.
        _tfOffset = new TextField(G.SfTimeZone[G.Lang], tz.getID() + " " + String.valueOf(tz.getRawOffset()), 100, TextField.UNEDITABLE);
        _tfNote = new TextField(Gs.Comment(), "", 100, TextField.ANY);
        _tfAlarmFactor = new TextField(G.SfAlarmFactor[G.Lang], "", 100, TextField.ANY);

        _siLabel1 = new StringItem(G.SfLabel[G.Lang], null, Item.PLAIN);
        _siLabel1.setFont(Gs.FONT);
        _cgDayLightSaving = new ChoiceGroup(null, Choice.MULTIPLE);
        _cgDayLightSaving.setLayout(Item.LAYOUT_DEFAULT);
        _cgDayLightSaving.append(G.SummerTime[G.Lang], null);
        // Preselected from whether the default time zone uses daylight saving time.
        _cgDayLightSaving.setSelectedFlags(new boolean[]{tz.useDaylightTime()});
        G.SetCgFont(_cgDayLightSaving, Gs.FONT);

        _cgExpertView = new ChoiceGroup(null, Choice.MULTIPLE);
        _cgExpertView.setLayout(Item.LAYOUT_DEFAULT);
        _cgExpertView.append(Gs.SfExpertView(), null);
        G.SetCgFont(_cgExpertView, Gs.FONT);

        _cgAutoIncDay = new ChoiceGroup(null, Choice.MULTIPLE);
        _cgAutoIncDay.setLayout(Item.LAYOUT_DEFAULT);
        _cgAutoIncDay.append(Gs.SfAutoIncDay(), null);
        G.SetCgFont(_cgAutoIncDay, Gs.FONT);

        _cgDebug = new ChoiceGroup(null, Choice.MULTIPLE);
        _cgDebug.setLayout(Item.LAYOUT_DEFAULT);
        _cgDebug.append("debug", null);
        _cgDebug.setSelectedFlags(new boolean[]{Gs.DEBUG});
        G.SetCgFont(_cgDebug, Gs.FONT);

        _cgAskOnExit = new ChoiceGroup(null, Choice.MULTIPLE);
        _cgAskOnExit.setLayout(Item.LAYOUT_DEFAULT);
        _cgAskOnExit.append(Gs.SfAskOnExit(), null);
        _cgAskOnExit.setSelectedFlags(new boolean[]{set.getAskOnExit()});
        G.SetCgFont(_cgAskOnExit, Gs.FONT);

        _tfUiLang = new TextField(G.SfPhoneLocale[G.Lang], System.getProperty("microedition.locale"), 100, TextField.UNEDITABLE);

        // The popup order small, medium, large gives indexes 0, 1 and 2, which setSettings() and
        // getSettings() map to and from the Font size constants.
        _SfCgFontSize = new ChoiceGroup(Gs.FontSize(), Choice.POPUP);
        _SfCgFontSize.append(Gs.FontSizeSmall(), null);
        _SfCgFontSize.append(Gs.FontSizeMedium(), null);
        _SfCgFontSize.append(Gs.FontSizeLarge(), null);
        G.SetCgFont(_SfCgFontSize, Gs.FONT);

        _SfCgFontFace = new ChoiceGroup(Gs.FontFace(), Choice.POPUP);
        _SfCgFontFace.append(Gs.FontFaceSystem(), null);
        _SfCgFontFace.append(Gs.FontFaceMonospace(), null);
        _SfCgFontFace.append(Gs.FontFaceProportional(), null);
        G.SetCgFont(_SfCgFontFace, Gs.FONT);
    }

    /**
     * Append the visible items to the form.
     */
    public final void update() {
        append(_tfNote);
        append(_cgAskOnExit);
        append(_cgExpertView);
        append(_cgAutoIncDay);
        append(_tfUserOffset);
        append(_SfCgFontSize);
    }

    /**
     * Called when user changes state of items.
     *
     * @param i <code>Item</code> whose state changed
     */
    public void itemStateChanged(Item i) {
        if (i == _cgExpertView) {
        }
    }

    /**
     * Store settings to this form
     *
     * @param s Settings to be stored in this form
     */
    public void setSettings(Settings s) {
        set = s;
        _tfNote.setString(set.getNote());
        // Settings keeps the offset in milliseconds; dividing by 60000 gives whole minutes,
        // truncated toward zero, e.g. -5400000 shows as -90 and 90000 shows as 1.
        long offset = set.getTimeZoneOffset() / 60000L;
        _tfUserOffset.setString(String.valueOf(offset));

        int alarmFactor = set.getAlarmFactor();
        _tfAlarmFactor.setString(String.valueOf(alarmFactor));

        // Each of these choice groups has a single entry, so index 0 is its only checkbox.
        _cgAskOnExit.setSelectedIndex(0, set.getAskOnExit());
        _cgDebug.setSelectedIndex(0, Gs.DEBUG);

        _cgExpertView.setSelectedIndex(0, set.expertView);

        _cgAutoIncDay.setSelectedIndex(0, set.autoIncrementDay);
        
        // A negative font size, or any value other than the three Font size constants, leaves the
        // popup's current selection as it is.
        if (set.getFontSize() > -1) {
            switch (set.getFontSize()) {
                case Font.SIZE_MEDIUM:
                    _SfCgFontSize.setSelectedIndex(1, true);
                    break;

                case Font.SIZE_SMALL:
                    _SfCgFontSize.setSelectedIndex(0, true);
                    break;

                case Font.SIZE_LARGE:
                    _SfCgFontSize.setSelectedIndex(2, true);
                    break;
            }
        }
    }

    /**
     * Get <code>Settings</code> stored in this form. 
     *
     * @return <code>Settings</code> stored in this form.
     */
    public Settings getSettings() {
        // The field holds minutes and is stored as milliseconds, e.g. "-90" becomes -5400000 and
        // "1.5" 90000; an empty or non-numeric field counts as no offset.
        try {
            set.setTimeZoneOffset((long) (Double.parseDouble(_tfUserOffset.getString()) * 60000));
        } catch (NumberFormatException ex) {
            set.setTimeZoneOffset(0);
        }
        set.setNote(_tfNote.getString());
        // Values below 1, such as "0" or "-3", are raised to 1, so the stored factor is at least
        // 1.
        int alarmFactor = Integer.parseInt(_tfAlarmFactor.getString());
        if (alarmFactor < 1) {
            alarmFactor = 1;
        }
        set.setAlarmFactor(alarmFactor);

        set.setAskOnExit(_cgAskOnExit.isSelected(0));
        // The debug flag goes to the global Gs.DEBUG rather than into the Settings object.
        Gs.DEBUG = _cgDebug.isSelected(0);
        set.expertView = _cgExpertView.isSelected(0);
        set.autoIncrementDay = _cgAutoIncDay.isSelected(0);

        // Index 0, 1 or 2 maps back to small, medium or large; any other index leaves the stored
        // size unchanged.
        switch (_SfCgFontSize.getSelectedIndex()) {
            case 0:
                set.setFontSize(Font.SIZE_SMALL);
                break;

            case 1:
                set.setFontSize(Font.SIZE_MEDIUM);
                break;

            case 2:
                set.setFontSize(Font.SIZE_LARGE);
                break;
        }
        // Rebuilds the shared plain-style font from the stored face and size, so later code that
        // reads Gs.FONT uses the new choice.
        Gs.FONT = Font.getFont(set.getFontFace(), Font.STYLE_PLAIN, set.getFontSize());
        // Returns the same object held in set, now updated, not a copy.
        return set;
    }
}
