/*
 * A MIDlet that lets the user define shift templates and named sequences of them, mark work days
 * with them, and write those days to the device calendar through PimAccess, or find and delete
 * such events there. init builds every screen and command once and restores shift definitions,
 * sequences and settings from their storages. The two commandAction methods route each command by
 * the screen it came from, using identity, and hand most screens to their own handler. Marked days
 * wait in _shifts until the Save menu entry or exit writes them. Events found in the calendar sit
 * in _calEvents, and the uids picked for deletion sit in _uids.
 */
package sc;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.RepeatRule;

/**
 * Listens to every screen it builds, both for whole-screen commands and for item commands that the
 * work-day lists report for their rows.
 */
public class ShiftCalendar extends MIDlet implements CommandListener, ItemCommandListener
{
    /**
     * Stays null until init runs, and startApp uses that to tell a first start from a resume.
     */
    private Display d;
    private List _menu;
    /**
     * _newShift creates new definitions and _editShift changes an existing one. Both get settings
     * changes through updateView.
     */
    private ShiftTemplates _newShift;
    private ShiftTemplates _editShift;
    private DateForm _newEvent;
    /**
     * Three separate name lists: _shDefNames picks a shift when marking a day, _shDefNamesInfo
     * manages templates, and _shDefNamesDelete deletes the uids in _uids on OK.
     */
    private ShiftNamesList _shDefNames;
    private ShiftNamesList _shDefNamesDelete;
    private ShiftNamesList _shDefNamesInfo;
    private ShiftSequenceForm _shSeqForm;
    /**
     * _wdlPreview shows the pending days in _shifts, and _wdlDelete shows the events found in the
     * calendar, held in _calEvents.
     */
    private WorkDaysList _wdlPreview;
    private WorkDaysList _wdlDelete;
    private SettingsForm _settings;
    private TextBox _tbSms;
    /**
     * Maps a shift name to its ShiftDef and mirrors _st. Its keys fill the name lists.
     */
    private Hashtable _shiftDefs;
    /**
     * Holds the calendar event uids passed to PimAccess.DeleteEvents. A new Vector is made before
     * each delete from the delete list.
     */
    private Vector _uids;
    /**
     * Holds the Shift objects made by prepareEvents that are not yet written. It is emptied by
     * writeToCalendar after CreateEvents returns, or by the delete commands in the preview.
     */
    private Vector _shifts;
    /**
     * Holds the result of the last SearchEvents. It is null until Find Events runs while
     * definitions exist.
     */
    private Vector _calEvents;
    /**
     * Maps a sequence name to its ShiftSequence and mirrors _ssqst.
     */
    private Hashtable _shSeq;
    
    private Command cmdExit;
    private Command cmdOk;
    private Command cmdBack;
    private Command cmdNew;
    private Command cmdNewSsf;
    private Command cmdEdit;
    private Command cmdDelete;
    private Command cmdDeleteAll;
    /**
     * Has the same label as cmdDelete but is a separate instance, so a delete on a work-day row is
     * told apart from deleting a template.
     */
    private Command cmdDeleteItem;
    private Command cmdDeleteAllShifts;
    private Command cmdExport;
    private Command cmdSelect;
    private Command cmdImport;
    private FileBrowser _fb;
    private ShiftDefStorage _st;
    private PimAccess _pa;
    private SettingsStorage _sst;
    private ShiftSequenceStorage _ssqst;
    private Settings _set;
    /**
     * Holds the confirmation alert for deleting a template or sequence. Its OK and Back are
     * recognised by comparing the screen with this field.
     */
    private Alert _al;
    private HelpForm _hf;
    /**
     * Set by exit so that OK on the preview list finishes the exit. The work-days menu entry and
     * Back on the preview clear it.
     */
    private boolean _isExiting = false;
    private RepeatRuleForm _rrf;

    /**
     * Restores storages and settings first, then derives the font, then reads the locale, and only
     * after that creates the labelled commands and screens.
     */
    private void init()
    {
        d = Display.getDisplay(this);
        //logic init
        _pa = new PimAccess();
        _st = new ShiftDefStorage("shifts");
        _sst = new SettingsStorage("scsettings");
        _ssqst = new ShiftSequenceStorage("shSeq");
        _shiftDefs = _st.restore();
        _shSeq = _ssqst.restore();
        _shifts = new Vector();
        //read setting
        _set = _sst.restore();
        //adjust font based on screen size
        int sz = d.getBestImageHeight(Display.ALERT)+d.getBestImageWidth(Display.ALERT);
        if (sz>500)
            _set.setFontSize(Font.SIZE_LARGE);
        else if (sz<400)
            _set.setFontSize(Font.SIZE_SMALL);
        else
            _set.setFontSize(Font.SIZE_MEDIUM);
        // Face and size from the restored settings are replaced on every start by this
        // screen-based choice.
        _set.setFontFace(Font.FACE_SYSTEM);
        Gs.FONT=Font.getFont(_set.getFontFace(),Font.STYLE_PLAIN,_set.getFontSize());
        _fb = new FileBrowser();
        // If the locale property is null, startsWith throws and the catch prints the exception.
        // G.Lang then keeps its value, and the platform and version are not read.
        try
        {
            Gs.LOCALE = System.getProperty("microedition.locale");
            // Any locale not starting with "de" selects language index 1. G.Lang indexes message
            // arrays such as G.ErrSearchNoDefs.
            if (!Gs.LOCALE.startsWith("de"))
                G.Lang=1;
            Gs.PLATFORM = System.getProperty("microedition.platform");
            Gs.VERSION = getAppProperty("MIDlet-Version");
        } catch (Throwable ex)
        {
            System.out.print(ex);
        }

        //create forms
        _newEvent = new DateForm(Gs.NewDay());
        //create commands
        cmdExit = new Command(Gs.End(), Command.EXIT, 1);
        cmdOk = new Command(Gs.Ok(), Command.OK, 1);
        cmdBack = new Command(Gs.Back(), Command.BACK, 1);
        cmdNew = new Command(Gs.New(), Command.OK, 1);
        cmdNewSsf = new Command(Gs.SsfNew(), Command.OK, 1);
        cmdEdit = new Command(Gs.Edit(), Command.OK, 2);
        cmdDelete = new Command(Gs.Delete(), Command.SCREEN, 1);
        cmdDeleteItem = new Command(Gs.Delete(), Command.SCREEN, 1);
        cmdDeleteAll = new Command(Gs.DeleteAll(), Command.SCREEN, 2);
        cmdDeleteAllShifts = new Command(Gs.DeleteAllShifts(), Command.SCREEN, 3);
        cmdExport = new Command(Gs.Export(), Command.SCREEN, 4);
        cmdImport = new Command(Gs.Import(), Command.SCREEN, 4);
        cmdSelect = new Command(Gs.Select(), Command.OK, 1);
        //create shift lists
        _shDefNames = new ShiftNamesList();
        _shDefNamesDelete = new ShiftNamesList();
        _shDefNamesInfo = new ShiftNamesList();
        //create forms
        _newShift = new ShiftTemplates(Gs.DefineShift(),_set);
        _editShift = new ShiftTemplates(Gs.Edit(),_set);
        _shSeqForm=new ShiftSequenceForm();
        _shSeqForm.addCommand(cmdOk);
        _shSeqForm.addCommand(cmdBack);
        _shSeqForm.setCommandListener(this);
        _settings = new SettingsForm(_set);
        _settings.addCommand(cmdOk);
        _settings.addCommand(cmdBack);
        _settings.setCommandListener(this);
        //create menu
        _menu = new List(Gs.MainMenu(), List.IMPLICIT);
        _menu.append(Gs.NewDay(), null);
        _menu.append(Gs.Templates(), null);
        _menu.append(Gs.WdlTitle(), null);
        _menu.append(Gs.FindEvents(), null);
        _menu.append(Gs.Settings(), null);
        _menu.append(Gs.Support(), null);
        // The menu is built only here, so a change to expert view in settings shows or hides Save
        // only after a new start. The same holds for cmdNewSsf.
        if (_set.expertView)
            _menu.append(Gs.Save(), null);
        _menu.append(Gs.End(), null);
        // Sets the font after all entries are appended, so every entry, including the optional
        // Save, gets Gs.FONT.
        for (int mi = 0; mi < _menu.size(); mi++)
            _menu.setFont(mi, Gs.FONT);
        _menu.addCommand(cmdExit);
        // With cmdOk as the select command, picking an entry arrives as cmdOk with _menu as the
        // screen.
        _menu.setSelectCommand(cmdOk);
        _menu.setCommandListener(this);

        // Both work-day lists get the same three delete command instances. They also receive this,
        // so their rows report item commands to commandAction(Command, Item).
        _wdlPreview=new WorkDaysList(this, new Command[]{cmdDeleteItem, cmdDeleteAllShifts, cmdDeleteAll});
        _wdlPreview.addCommand(cmdBack);
        _wdlPreview.addCommand(cmdOk);
        _wdlPreview.setCommandListener(this);
        _wdlDelete=new WorkDaysList(this, new Command[]{cmdDeleteItem, cmdDeleteAllShifts, cmdDeleteAll});
        _wdlDelete.setTitle(Gs.FindEvents());
        _wdlDelete.addCommand(cmdBack);
        _wdlDelete.addCommand(cmdOk);
        _wdlDelete.setCommandListener(this);
        
        // set commands/listener for all forms
        _newShift.addCommand(cmdBack);
        _newShift.addCommand(cmdOk);
        _newShift.setCommandListener(this);
        _editShift.addCommand(cmdBack);
        _editShift.addCommand(cmdOk);
        _editShift.setCommandListener(this);
        _newEvent.addCommand(cmdBack);
        _newEvent.addCommand(cmdOk);
        _newEvent.setCommandListener(this);
        _shDefNames.addCommand(cmdBack);
        _shDefNames.addCommand(cmdOk);
        // Choosing a name on this list arrives as cmdOk in handleShDefNamesCmd.
        _shDefNames.setSelectCommand(cmdOk);
        _shDefNames.setCommandListener(this);
        _shDefNamesDelete.addCommand(cmdBack);
        _shDefNamesDelete.setSelectCommand(cmdOk);
        _shDefNamesDelete.setCommandListener(this);
        _shDefNamesInfo.addCommand(cmdBack);
        _shDefNamesInfo.addCommand(cmdNew);
        if (_set.expertView) _shDefNamesInfo.addCommand(cmdNewSsf);
        _shDefNamesInfo.addCommand(cmdEdit);
        _shDefNamesInfo.addCommand(cmdDelete);
        _shDefNamesInfo.addCommand(cmdExport);
        _shDefNamesInfo.addCommand(cmdImport);
        // Choosing a name on the template list sends cmdEdit, which opens that entry for editing.
        _shDefNamesInfo.setSelectCommand(cmdEdit);
        _shDefNamesInfo.setCommandListener(this);

        _fb.addCommand(cmdOk);
        _fb.addCommand(cmdBack);
        _fb.addCommand(cmdSelect);
        // OK and Select both come back to commandAction with _fb as the screen, and are handled by
        // their own branches.
        _fb.setSelectCommand(cmdOk);
        _fb.setCommandListener(this);
        _hf = new HelpForm();
        _hf.addCommand(cmdOk);
        _hf.addCommand(cmdBack);
        _hf.setCommandListener(this);
        _hf.setSelectCommand(cmdOk);

        _rrf = new RepeatRuleForm();
        _rrf.setCommandListener(this);
        _rrf.addCommand(cmdOk);
        _rrf.addCommand(cmdBack);
    }

    protected void startApp()
    {
        // A resume after pauseApp keeps the screens, the pending events and the current screen.
        if (null != d)
            return;
        init();
        // With no definitions the menu comes first, because marking a day needs one. Otherwise the
        // app opens straight on the date form.
        if (_shiftDefs.isEmpty())
            d.setCurrent(_menu);
        else
            d.setCurrent(_newEvent);
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean arg)
    {
    }

    /**
     * Handles the three delete commands for rows of the two work-day lists, picked by which list
     * is current. In the preview only the pending _shifts change. In the delete list the chosen
     * events also go to PimAccess.DeleteEvents, and the list is rebuilt from _calEvents.
     */
    public void commandAction(Command c, Item i)
    {
        Displayable cda = d.getCurrent();
        if (c == cmdDeleteItem)
        {
            if (cda == _wdlPreview)
            {
                // Finds the row equal to i and drops both the row and its Shift from _shifts. The
                // return stops at the first match.
                for (int idx = 0; idx < _wdlPreview.size(); idx++)
                {
                    ShiftStringItem it = (ShiftStringItem) _wdlPreview.get(idx);
                    if (it.equals(i))
                    {
                        _wdlPreview.delete(idx);
                        _shifts.removeElement(it.getData());
                        return;
                    }
                }
            }
            else if (cda == _wdlDelete)
            {
                // Each matching event leaves the list and _calEvents, and its uid goes into a
                // fresh _uids for DeleteEvents.
                _uids = new Vector();
                for (int idx = 0; idx < _wdlDelete.size(); idx++)
                {
                    ShiftStringItem it = (ShiftStringItem) _wdlDelete.get(idx);
                    if (it.equals(i))
                    {
                        Shift sh = it.getData();
                        _wdlDelete.delete(idx);
                        _uids.addElement(sh.getUid());
                        _calEvents.removeElement(sh);
                    }
                }
                // Current settings are handed to PimAccess before every DeleteEvents call.
                _pa.SetSettings(_set);
                _pa.DeleteEvents(d, _uids);
                _wdlDelete.fillAndShow(d, _calEvents);
            }
        }
        else if (c == cmdDeleteAllShifts)
        {
            if (cda == _wdlPreview)
            {
                // Takes the name from the chosen row and removes every shift with that name,
                // ignoring case. The list is then rebuilt from _shifts rather than edited row by
                // row.
                String name = ((ShiftStringItem) i).getData().getName();
                for (int idx = 0; idx < _wdlPreview.size(); idx++)
                {
                    ShiftStringItem it = (ShiftStringItem) _wdlPreview.get(idx);
                    if (null != it)
                    {
                        Shift sh = it.getData();
                        if (sh.getName().equalsIgnoreCase(name))
                            _shifts.removeElement(sh);
                    }
                }
                _wdlPreview.fillAndShow(d, _shifts);
            }
            else if (cda == _wdlDelete)
            {
                _uids = new Vector();
                // Same name match as in the preview, but the matched events are also deleted from
                // the calendar by uid.
                String name = ((ShiftStringItem) i).getData().getName();
                for (int idx = 0; idx < _wdlDelete.size(); idx++)
                {
                    ShiftStringItem it = (ShiftStringItem) _wdlDelete.get(idx);
                    if (null != it)
                    {
                        Shift sh = it.getData();
                        if (sh.getName().equalsIgnoreCase(name))
                        {
                            _uids.addElement(sh.getUid());
                            _calEvents.removeElement(sh);
                        }
                    }
                }
                _pa.SetSettings(_set);
                _pa.DeleteEvents(d, _uids);
                _wdlDelete.fillAndShow(d, _calEvents);
            }
        }
        else if (c == cmdDeleteAll)
        {
            if (cda == _wdlPreview)
            {
                // Only the pending days are dropped. Nothing has reached the calendar yet.
                _shifts.removeAllElements();
                _wdlPreview.fillAndShow(d, _shifts);
            }
            else if (cda == _wdlDelete)
            {
                // Collects the uid of every found event, deletes them all from the calendar and
                // shows the list empty.
                _uids = new Vector();
                Enumeration en = _calEvents.elements();
                while (en.hasMoreElements())
                    _uids.addElement(((Shift) en.nextElement()).getUid());
                _calEvents.removeAllElements();
                _pa.SetSettings(_set);
                _pa.DeleteEvents(d, _uids);
                _wdlDelete.fillAndShow(d, _calEvents);
            }
        }
    }

    /**
     * Screens with their own handler are dispatched first. For the rest the command is checked
     * first and then the screen. A command that is not Back, OK, Select or Exit raises an error
     * alert naming it and returns to the menu.
     */
    public void commandAction(Command c, Displayable da)
    {
        if (da == _shSeqForm)
        {
            handleSeqFormCmd(c);
            return;
        }
        if (da == _wdlPreview)
        {
            handlePreviewCmd(c);
            return;
        }
        if (da == _wdlDelete)
        {
            handleDeleteCmd(c);
            return;
        }
        if (da == _shDefNames)
        {
            handleShDefNamesCmd(c);
            return;
        }
        if (da == _shDefNamesInfo)
        {
            handleShDefNamesInfoCmd(c);
            return;
        }
        if (da == _hf)
        {
            handleHelpFormCmd(c);
            return;
        }

        if (c == cmdBack)
        {
            // Back from the repeat rule form returns to the shift name list.
            if (da == _rrf)
                d.setCurrent(_shDefNames);
            else if ((da == _editShift) || (da == _newShift) || (da == _al))
            {
                // Lists are refilled from both maps each time they are shown, so they reflect
                // earlier saves and deletes.
                _shDefNamesInfo.setShifts(_shiftDefs.keys(),_shSeq.keys());
                d.setCurrent(_shDefNamesInfo);
            }
            else if (da == _tbSms)
                d.setCurrent(_hf);
            else if ((da == _newEvent) || (da == _settings))
                d.setCurrent(_menu);
            else if (da == _shDefNamesDelete)
                d.setCurrent(_wdlDelete);
            else if (da == _fb)
                d.setCurrent(_shDefNamesInfo);
        }
        else if (c == cmdOk)
        {
            if (da == _tbSms)
            {
                // The SMS port comes from the SMS-Port application property, and 50099 is used
                // when it is absent.
                String smsPort = getAppProperty("SMS-Port");
                if (null == smsPort) smsPort = "50099";
                SmsSender sms = new SmsSender(smsPort, _tbSms.getString());
                // Sending runs on its own thread, so the event thread is not held up.
                Thread th = new Thread(sms);
                th.start();
                if (!sms.Failed) _set.setId(1);
                d.setCurrent(_menu);
            }
            else if (da == _menu)
            {
                // Entries are matched by label, ignoring case, not by index, because Save exists
                // only in expert view and would shift the indices.
                int idx = _menu.getSelectedIndex();
                String selMenu = _menu.getString(idx);
                if (selMenu.equalsIgnoreCase(Gs.NewDay()))
                {
                    // Marking a day needs at least one definition. The error alert shows for 5000
                    // ms and then returns to the menu.
                    if (_shiftDefs.isEmpty())
                    {
                        Alert al = new Alert(Gs.Error(), Gs.DefineShiftBefore(), null, AlertType.ERROR);
                        al.setTimeout(5000);
                        d.setCurrent(al, _menu);
                    }
                    else
                        d.setCurrent(_newEvent);
                }
                else if (selMenu.equalsIgnoreCase(Gs.Templates()))
                {
                    _shDefNamesInfo.setShifts(_shiftDefs.keys(),_shSeq.keys());
                    d.setCurrent(_shDefNamesInfo);
                }
                else if (selMenu.equalsIgnoreCase(Gs.WdlTitle()))
                {
                    // Opening the list from the menu clears _isExiting, so OK there returns to the
                    // menu instead of quitting.
                    _isExiting = false;
                    _wdlPreview.fillAndShow(d, _shifts);
                }
                else if (selMenu.equalsIgnoreCase(Gs.Settings()))
                {
                    _settings.setSettings(_set);
                    d.setCurrent(_settings);
                }
                else if (selMenu.equalsIgnoreCase(Gs.End()))
                {
                    // The preview comes first only when ask-on-exit is set and days are pending.
                    // Otherwise exit writes them and quits.
                    exit(_set.getAskOnExit() && !_shifts.isEmpty());
                }
                else if (selMenu.equalsIgnoreCase(Gs.Support()))
                {
                    d.setCurrent(_hf);
                }
                else if (selMenu.equalsIgnoreCase(Gs.Save()))
                    writeToCalendar();
                else if (selMenu.equalsIgnoreCase(Gs.FindEvents()))
                {
                    if (_shiftDefs.isEmpty())
                        d.setCurrent(
                            new Alert(Gs.Error(), G.ErrSearchNoDefs[G.Lang], null, AlertType.ERROR),
                                _menu);
                    else
                    {
                        // SearchEvents gets the definitions to look for. Its result replaces
                        // _calEvents, which the delete commands then work on.
                        _pa.SetSettings(_set);
                        _calEvents = _pa.SearchEvents(d, _shiftDefs);
                        
                        if (_calEvents.isEmpty())
                            d.setCurrent(new Alert(Gs.Info(), G.InfoNoEvs[G.Lang], null, AlertType.INFO), _menu);//NO existing shift events to search
                        else
                        {
                            _wdlDelete.fillAndShow(d, _calEvents);
                        }
                    }
                }
            }
            else if (da == _newShift)
            {
                // saveShift returns false for a null definition or an empty name. The form then
                // stays, with an error shown for 2000 ms.
                ShiftDef sh = _newShift.getShiftDef();
                if (saveShift(sh))
                {
                    Alert al = new Alert(Gs.ShNew(), sh.Name, null, AlertType.INFO);
                    _shDefNamesInfo.setShifts(_shiftDefs.keys(),_shSeq.keys());
                    d.setCurrent(al, _shDefNamesInfo);
                }
                else
                {
                    Alert al = new Alert(Gs.Error(), Gs.ErrShDef(), null, AlertType.ERROR);
                    al.setTimeout(2000);
                    d.setCurrent(al, _newShift);
                }
            }
            else if (da == _editShift)
            {
                ShiftDef sh = _editShift.getShiftDef();
                // The old entry is removed by its previous name before saving, so a rename does
                // not leave the old name stored. A definition that saveShift rejects keeps it.
                if (null != sh && sh.Name.length() > 0)
                    _st.remove(_editShift.getPreviousName());
                if (saveShift(sh))
                {
                    // The map is reloaded from storage rather than patched, so an entry removed
                    // under its previous name also leaves _shiftDefs, not just the store.
                    _shiftDefs = _st.restore();
                    Alert al = new Alert(Gs.ShChanged(), sh.Name, null, AlertType.INFO);
                    _shDefNamesInfo.setShifts(_shiftDefs.keys(),_shSeq.keys());
                    d.setCurrent(al, _shDefNamesInfo);
                }
                else
                {
                    Alert al = new Alert(Gs.Error(), Gs.ErrShDef(), null, AlertType.ERROR);
                    al.setTimeout(2000);
                    d.setCurrent(al, _editShift);
                }
            }
            else if (da == _newEvent)
            {
                // With auto increment, the name list is titled with the start date about to be
                // marked.
                if (_set.autoIncrementDay)
                    _shDefNames.setTitle(G.FormatDateTimeString(_newEvent.getStartDate(),"date"));
                _shDefNames.setShifts(_shiftDefs.keys(),_shSeq.keys());
                d.setCurrent(_shDefNames);
            }
            else if (da == _rrf)
            {
                // OK on the repeat rule form marks days with the shift still selected in
                // _shDefNames.
                String key = _shDefNames.getName();
                prepareEvents(key);
            }
            else if (da == _settings)
            {
                // New settings are stored and pushed to both template forms. The menu and the
                // expert-view commands built in init are not rebuilt.
                _set = _settings.getSettings();
                _sst.store(_set);
                _editShift.updateView(_set);
                _newShift.updateView(_set);
                d.setCurrent(_menu);
            }
            else if (da == _al)//delete shift definition/sequence
            {
                // The same key may name a sequence or a definition. The sequence store is tried
                // first, and the definition store only if that removes nothing. Each successful
                // remove reloads its map from storage.
                String key = _shDefNamesInfo.getName();
                //delete ssq
                if (_ssqst.remove(key))
                {
                    _shSeq = _ssqst.restore();
                    _shDefNamesInfo.setShifts(_shiftDefs.keys(),_shSeq.keys());
                    d.setCurrent(new Alert(Gs.ShsDeleted(), key, null, AlertType.INFO), _shDefNamesInfo);
                }//delete sh
                else
                {
                    if (_st.remove(key))
                    {
                        _shiftDefs = _st.restore();
                        _shDefNamesInfo.setShifts(_shiftDefs.keys(),_shSeq.keys());
                        d.setCurrent(new Alert(Gs.ShDeleted(), key, null, AlertType.INFO), _shDefNamesInfo);
                    }
                    else
                    {
                        _shDefNamesInfo.setShifts(_shiftDefs.keys(),_shSeq.keys());
                        d.setCurrent(new Alert(Gs.ErrShDeleted(), key, null, AlertType.ERROR), _shDefNamesInfo);
                    }
                }
            }
            else if (da == _shDefNamesDelete)
            {
                // OK here deletes whatever uids were last collected into _uids.
                _pa.SetSettings(_set);
                _pa.DeleteEvents(d, _uids);
                d.setCurrent(_menu);
            }
            else if (da == _fb)
            {
                // Browse acts on the current selection. Definitions are read and the map reloaded
                // only when this ends with a file chosen while selecting a file. Otherwise the
                // browser stays on screen.
                _fb.Browse();
                if (_fb.IsSelectingFile() && _fb.IsFileSelected())
                {
                    _st.readFromFile(_fb.currentSelection);
                    _shiftDefs = _st.restore();
                    // display it
                    _shDefNamesInfo.setShifts(_shiftDefs.keys(),_shSeq.keys());
                    d.setCurrent(_shDefNamesInfo);
                }
            }
            else
            {
                d.setCurrent(_menu);
            }
        }
        else if (c == cmdSelect)
        {
            // Select comes from the file browser. When selecting a file, definitions are read from
            // the chosen file. Otherwise the selection is taken as a directory and definitions are
            // saved to ShCal.exp in it, with the name appended unless the path already contains
            // it. For example, a selection of "E:/" becomes "E:/ShCal.exp".
            String dir = _fb.GetSelection();
            if (_fb.IsSelectingFile())
            {
                if (!_fb.IsFileSelected())
                    _fb.Browse();
                if (_fb.IsFileSelected())
                {
                    _st.readFromFile(_fb.GetSelection());
                    _shiftDefs = _st.restore();

                    // display it
                    _shDefNamesInfo.setShifts(_shiftDefs.keys(),_shSeq.keys());
                }
            }
            else
            {
                if (dir.indexOf("ShCal.exp") < 0)
                    dir += "ShCal.exp";
                _st.saveToFile(dir);
            }
            d.setCurrent(_shDefNamesInfo);
        }
        else if (c == cmdExit)
        {
            exit(_set.getAskOnExit() && !_shifts.isEmpty());
        }
        else
        {
            // The alert names the command label and the screen title, then returns to the menu.
            d.setCurrent(new Alert(Gs.Error(), Gs.ErrCmdInvalid() + " " + c.getLabel() + " in " + da.getTitle(), null, AlertType.ERROR), _menu);
        }
    }

    /**
     * Handles the template list. OK does nothing here, because choosing a name arrives as cmdEdit.
     */
    public void handleShDefNamesInfoCmd(Command c)
    {
        if (c == cmdOk)
        {
        }
        else if (c == cmdBack)
            d.setCurrent(_menu);
        else if (c == cmdEdit)
        {
            //clicking on selected Shift/ShiftSequence will edit it
            String key = _shDefNamesInfo.getName();
            // Sequence names start with "[". A key found as a sequence opens the sequence form.
            // The definition check below still runs, so a key in both maps ends on the definition
            // editor.
            if (key.startsWith("[") && _shSeq.containsKey(key))
            {
                ShiftSequence ssq = (ShiftSequence) _shSeq.get(key);
                //do edit ssq - show _shSeqForm
                _shSeqForm.fillAndShow(d, ssq, _shiftDefs.keys());
            }
            if (_shiftDefs.containsKey(key))
            {
                ShiftDef sh = (ShiftDef) _shiftDefs.get(key);
                _editShift.setShift(sh);
                d.setCurrent(_editShift);
            }
        }
        else if (c == cmdNew)
            d.setCurrent(_newShift);
        else if (c == cmdNewSsf)
        {
            // A null sequence opens the form empty, for a new sequence.
            _shSeqForm.fillAndShow(d, null, _shiftDefs.keys());
        }
        else if (c == cmdDelete)
        {
            String key = _shDefNamesInfo.getName();
            // Deletion waits for confirmation. A new alert with OK and Back is kept in _al so that
            // commandAction can recognise it.
            _al = new Alert(Gs.DeleteShift() + "?", key, null, AlertType.CONFIRMATION);
            _al.addCommand(cmdOk);
            _al.addCommand(cmdBack);
            _al.setCommandListener(this);
            d.setCurrent(_al);
        }
        else if (c == cmdExport)
        {
            // Export opens the browser with false and import with true. The Select and OK branches
            // then branch on IsSelectingFile.
            _fb.Open(false);
            d.setCurrent(_fb);
        }
        else if (c == cmdImport)
        {
            _fb.Open(true);
            d.setCurrent(_fb);
        }
    }

    /**
     * Handles the sequence form. OK stores the form's sequence, replacing any sequence of the same
     * name. Apply only refills the form through fill.
     */
    public void handleSeqFormCmd(Command c)
    {
        if (c == cmdOk)
        {
            ShiftSequence ssq = _shSeqForm.getSequence();
            if (_shSeq.containsKey(ssq.Name))
            {
                // The old record is removed from storage before the new one is stored, as
                // saveShift does for definitions.
                _shSeq.remove(ssq.Name);
                _ssqst.remove(ssq.Name);
            }
            _shSeq.put(ssq.Name, ssq);
            _ssqst.store(ssq);
            _shDefNamesInfo.setShifts(_shiftDefs.keys(),_shSeq.keys());
            d.setCurrent(_shDefNamesInfo);
        }
        else if (c == cmdBack)
        {
            _shDefNamesInfo.setShifts(_shiftDefs.keys(),_shSeq.keys());
            d.setCurrent(_shDefNamesInfo);
        }
        else if (c==_shSeqForm.cmdApply)
        {
            _shSeqForm.fill();
        }
    }

    /**
     * Handles the preview list. OK finishes a pending exit or returns to the menu, and Back
     * cancels the exit. Row deletes go through commandAction(Command, Item) with the selected row.
     */
    public void handlePreviewCmd(Command c)
    {
        if (c == cmdOk)
        {
            //write to event calendar and continue
            if (_isExiting)
                exit(false);
            else
                d.setCurrent(_menu);
        }
        else if (c == cmdBack)
        {
            _isExiting = false;
            d.setCurrent(_menu);
        }
        // This starts a separate if chain after OK and Back. Those two commands match none of its
        // tests.
        if (c == cmdDeleteItem)
        {
            commandAction(c, _wdlPreview.GetSelectedItem());
        }
        else if (c == cmdDeleteAllShifts)
        {
            commandAction(c, _wdlPreview.GetSelectedItem());
        }
        else if (c == cmdDeleteAll)
        {
            // Empties the pending days directly, as the item handler does.
            _shifts.removeAllElements();
            _wdlPreview.fillAndShow(d, _shifts);
        }
    }

    /**
     * Handles the delete list. OK passes the current _uids to DeleteEvents once more before
     * returning to the menu. Row deletes go through the item handler.
     */
    public void handleDeleteCmd(Command c)
    {
        if (c == cmdOk)
        {
            _pa.SetSettings(_set);
            _pa.DeleteEvents(d, _uids);
            d.setCurrent(_menu);
        }
        else if (c == cmdBack)
        {
            d.setCurrent(_menu);
        }
        if (c == cmdDeleteItem)
        {
            commandAction(c, _wdlDelete.GetSelectedItem());
        }
        else if (c == cmdDeleteAllShifts)
        {
            commandAction(c, _wdlDelete.GetSelectedItem());
        }
        else if (c == cmdDeleteAll)
        {
            // Collects the uids of all found events, deletes them from the calendar and shows the
            // list empty.
            _uids = new Vector();
            Enumeration en = _calEvents.elements();
            while (en.hasMoreElements())
                _uids.addElement(((Shift) en.nextElement()).getUid());
            _calEvents.removeAllElements();
            _pa.SetSettings(_set);
            _pa.DeleteEvents(d, _uids);
            _wdlDelete.fillAndShow(d, _calEvents);
        }
    }

    /**
     * Without an end date the chosen name is marked at once for one day. With an end date, the
     * repeat rule form opens first, and its OK then calls prepareEvents.
     */
    public void handleShDefNamesCmd(Command c)
    {
        if (c == cmdOk)
        {
            String key = _shDefNames.getName();
            if (_newEvent.getEndDate() == null)
            {
                prepareEvents(key);
            }
            else
            {
                //display repeatRuleForm
                _rrf.setShift((ShiftDef)_shiftDefs.get(key));
                _rrf.updateForm(false);
                d.setCurrent(_rrf);
            }
        }
        else
            if (c == cmdBack)
                d.setCurrent(_newEvent);
    }

    /**
     * The help form's URL picks the action: "sms" opens the SMS text box, "qhlp" shows a quick
     * help alert, and anything else goes to platformRequest.
     */
    public void handleHelpFormCmd(Command c)
    {
        if (c == cmdOk)
        {
            String url = _hf.getURL();
            if (url.equalsIgnoreCase("sms"))
            {
                // The prefilled message joins the version, platform and locale read in init.
                String smsText = "ShCal " + Gs.VERSION + " " + Gs.PLATFORM + " " + Gs.LOCALE + Gs.SmsAppendix();
                // The text box is made once and reused, and its text is reset on each visit.
                if (null == _tbSms)
                {
                    // The text box holds at most 160 characters, the prefill included.
                    _tbSms = new TextBox(Gs.SmsHlp(), smsText, 160, TextField.ANY);
                    _tbSms.addCommand(cmdOk);
                    _tbSms.setCommandListener(this);
                    _tbSms.addCommand(cmdBack);
                }
                else
                    _tbSms.setString(smsText);
                d.setCurrent(_tbSms);
            }
            else if (url.equalsIgnoreCase("qhlp"))
            {
                Alert al = new Alert(Gs.QuickHlp(),Gs.QuickHlpText(),null,AlertType.CONFIRMATION);
                al.addCommand(cmdOk);
                al.setCommandListener(this);
                // The quick help alert stays up to 30000 ms. Its OK arrives as cmdOk from a screen
                // no branch matches, so the final else of the OK branch shows the menu.
                al.setTimeout(30000);
                d.setCurrent(al,_hf);
            }
            else
            {
                try
                {
                    // A failed request is only printed, and the help form stays on screen.
                    platformRequest(url);
                } catch (ConnectionNotFoundException ex)
                {
                    System.out.print(ex);
                } catch (SecurityException ex)
                {
                    System.out.print(ex);
                }
            }
        }
        else if (c == cmdBack)
            d.setCurrent(_menu);
    }

    public void modShList()
    {
    }

    /**
     * With a preview, the pending days are shown with _isExiting set, so OK there calls
     * exit(false). Without one, the days are written and the MIDlet ends.
     */
    private void exit(boolean withPreview)
    {
        _isExiting = true;
        if (withPreview)
            _wdlPreview.fillAndShow(d, _shifts);
        else
        {
            writeToCalendar();
            destroyApp(true);
            notifyDestroyed();
        }
    }

    /**
     * Pending days are cleared only after CreateEvents returns. If it throws, they stay in _shifts
     * and the exception is printed.
     */
    private void writeToCalendar()
    {
        try
        {
            if (_shifts.size() > 0)
            {
                _pa.CreateEvents(d, _shifts, _set);
                _shifts.removeAllElements();
            }
        } catch (Exception ex)
        {
            System.err.print(ex);
        }
    }

    /**
     * An existing record under the same name is removed from storage before store, and put
     * replaces the map entry. Only a non-null definition with a non-empty name is saved.
     */
    private boolean saveShift(ShiftDef sh)
    {
        boolean result = false;
        if (null != sh)
        {
            String name = sh.Name;
            if (name.length() > 0)
            {
                if (_shiftDefs.containsKey(name))
                    _st.remove(name);
                _st.store(sh);
                _shiftDefs.put(name, sh);
                result = true;
            }
        }
        return result;
    }

    /**
     * Turns the chosen shift or sequence into Shift objects, one per day from the form's start
     * date through its end date, and appends them to _shifts. A sequence ignores the repeat rule
     * and takes its names in order, one per day. A plain shift may be filtered by the repeat rule
     * form. Each marked day shows an info alert, and an unknown name stops with an error.
     */
    private void prepareEvents(String key)
    {
        Date evDate = _newEvent.getStartDate();
        Date evEndDate = _newEvent.getEndDate();
        if (null != evDate)
        {
            long ed = evDate.getTime();
            boolean ignoreRepeatRule = false;
            // Number of names one pass consumes: 1 for a plain shift, ssq.count for a sequence.
            int ssqlen = 1;
            ShiftSequence ssq = null;
            if (_shSeq.containsKey(key))
            {
                ssq = (ShiftSequence) _shSeq.get(key);
                ssqlen = ssq.count;
                ignoreRepeatRule = true;
            }

            RepeatRule rr = null;
            int diw = 0,dim=0,diy=0;
            // A rule is read only for a plain shift with an end date. The frequency decides the
            // filter: DAY_IN_WEEK for weekly and daily, DAY_IN_MONTH for monthly, DAY_IN_YEAR for
            // yearly. A value left at 0 means no filter.
            if (!ignoreRepeatRule && null != evEndDate)
            {
                rr=_rrf.getRepeatRule();
                if (null != rr)
                {
                    int frq = rr.getInt(RepeatRule.FREQUENCY);
                    if (frq == RepeatRule.WEEKLY)
                        diw = rr.getInt(RepeatRule.DAY_IN_WEEK);
                    else if (frq == RepeatRule.DAILY)
                        diw = rr.getInt(RepeatRule.DAY_IN_WEEK);
                    else if (frq == RepeatRule.MONTHLY)
                        dim = rr.getInt(RepeatRule.DAY_IN_MONTH);
                    else if (frq == RepeatRule.YEARLY)
                        diy = rr.getInt(RepeatRule.DAY_IN_YEAR);
                }
            }
            // count is the number of days from start to end, inclusive. Example: end minus start
            // of 3 * Gs.DAY gives 4 days. A missing end date, or one at or before the start, gives
            // a single day. Any partial day is dropped by the integer division, except for the
            // hour that a clock change in between takes away.
            long count = 1;
            if (null != evEndDate)
            {
                long diff = evEndDate.getTime() - evDate.getTime();
                long days = (diff + Gs.HOUR) / Gs.DAY;
                if (days > 0)
                    count += days;
            }
            // i is the day offset from the start and is advanced once per name inside the pass. A
            // pass always runs to its end, so 4 days with a 3-name sequence of known shifts makes
            // offsets 0 to 5.
            long i = 0;
            while (i < count)
            {
                for (int ii = 0; ii < ssqlen; ii++)
                {
                    // For a sequence, each pass overwrites key with the next name.
                    if (null != ssq)
                        key = ssq.shifts[ii];
                    if (_shiftDefs.containsKey(key))
                    {

                        ShiftDef s = (ShiftDef) _shiftDefs.get(key);
                        Date date = new Date();
                        // The date is the start moved on by i calendar days, so a clock change in
                        // between does not move it onto the day before.
                        date.setTime(ed);
                        Calendar dayCal = Calendar.getInstance();
                        dayCal.setTime(date);
                        // A lenient Calendar rolls a day past month end into the next month, so 30
                        // January plus 3 gives 2 February.
                        dayCal.set(Calendar.DAY_OF_MONTH, dayCal.get(Calendar.DAY_OF_MONTH) + (int) i);
                        date.setTime(dayCal.getTime().getTime());//i days after ed
                        boolean insert = true;
                        if (!ignoreRepeatRule)
                        {
                            // For a plain shift, the offset also jumps by MinFreeDaysInterval
                            // after the date is set, on top of the i++ below. With an interval of
                            // 1 and a count of 7, offsets 0, 2, 4 and 6 are tried.
                            i+=s.MinFreeDaysInterval;//min freeDays to enable progress
                            Calendar rrCal = Calendar.getInstance();
                            rrCal.setTime(date);
                            // Only one filter applies, checked in the order week, month, year.
                            // With none set, every day is inserted.
                            if (0 != diw)
                            {
                                int dow = rrCal.get(Calendar.DAY_OF_WEEK);
                                // Maps each Calendar weekday to its RepeatRule bit. The day is
                                // inserted when that bit is set in diw.
                                switch (dow)
                                {
                                    //Calendar.SUNDAY=1, Calendar.SATURDAY=7
                                    case Calendar.SUNDAY:
                                        insert = (diw & RepeatRule.SUNDAY) == RepeatRule.SUNDAY;
                                        break;
                                    case Calendar.MONDAY:
                                        insert = (diw & RepeatRule.MONDAY) == RepeatRule.MONDAY;
                                        break;
                                    case Calendar.TUESDAY:
                                        insert = (diw & RepeatRule.TUESDAY) == RepeatRule.TUESDAY;
                                        break;
                                    case Calendar.WEDNESDAY:
                                        insert = (diw & RepeatRule.WEDNESDAY) == RepeatRule.WEDNESDAY;
                                        break;
                                    case Calendar.THURSDAY:
                                        insert = (diw & RepeatRule.THURSDAY) == RepeatRule.THURSDAY;
                                        break;
                                    case Calendar.FRIDAY:
                                        insert = (diw & RepeatRule.FRIDAY) == RepeatRule.FRIDAY;
                                        break;
                                    case Calendar.SATURDAY:
                                        insert = (diw & RepeatRule.SATURDAY) == RepeatRule.SATURDAY;
                                        break;
                                }
                            }
                            else if (0 != dim)
                                insert = dim == rrCal.get(Calendar.DAY_OF_MONTH);
                            else if (0 != diy)
                            {
                                // The day in the year counts whole days from 1 January, rounded
                                // so that a clock change in between does not matter.
                                rrCal.set(Calendar.MONTH, Calendar.JANUARY);
                                rrCal.set(Calendar.DAY_OF_MONTH, 1);
                                // rrCal keeps the date's time of day, so the difference is whole
                                // days, and adding 1 makes 1 January day 1. For example, 3
                                // February is 33 days on and gives 34.
                                insert = diy == (date.getTime() - rrCal.getTime().getTime() + Gs.DAY / 2) / Gs.DAY + 1;
                            }
                        }
                        if (insert)
                        {
                            _shifts.addElement(s.createShift(date, _set));
                        }
                        i++;
                        // Once the offset reaches count, the date form is moved on with
                        // setTomorrow, ready for the next entry.
                        if (count <= i)
                            _newEvent.setTomorrow();
                        if (_set.autoIncrementDay)
                        {
                            // Each marked day shows an info alert. With auto increment it returns
                            // to the name list titled with the form's start date, and otherwise to
                            // the date form.
                            d.setCurrent(new Alert(Gs.WorkDayMarked(), Gs.Shift() + " " + key, null, AlertType.INFO), _shDefNames);
                            _shDefNames.setTitle(G.FormatDateTimeString(_newEvent.getStartDate(), "date"));
                        }
                        else
                            d.setCurrent(new Alert(Gs.WorkDayMarked(), Gs.Shift() + " " + key, null, AlertType.INFO), _newEvent);
                    }
                    else if (key.equalsIgnoreCase(Gs.FreeDay()))
                    {
                        // A free day only moves the offset on and creates no Shift.
                        i++;
                        if (count <= i)
                            _newEvent.setTomorrow();
                        if (_set.autoIncrementDay)
                        {
                            _shDefNames.setTitle(G.FormatDateTimeString(_newEvent.getStartDate(), "date"));
                            d.setCurrent(_shDefNames);
                        }
                        else
                            d.setCurrent(_newEvent);
                    }
                    else
                    {
                        d.setCurrent(new Alert(Gs.Error(), Gs.ErrShInvalid() + " " + key, null, AlertType.ERROR), _newEvent);
                        // unknown shift never advances the day counter
                        return;
                    }
                }
            }
        }
        else
        {
            // Without a start date nothing is created, and the error returns to the date form.
            d.setCurrent(new Alert(Gs.Error(), Gs.ErrNoDate(), null, AlertType.ERROR), _newEvent);
        }
    }
}
