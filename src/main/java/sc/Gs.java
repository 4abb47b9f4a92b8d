/*
 * Holds app-wide constants, public mutable settings and the user-visible texts in two languages.
 * Each text lives in a two-element array, with German at index 0 and English at index 1. A static
 * accessor of matching name returns the element picked by G.Lang, so all accessors switch language
 * together whenever that index changes. A few texts are assembled during class initialization from
 * elements of arrays declared above them, which ties them to declaration order. VERSION, LOCALE,
 * PLATFORM and FONT start empty or null and hold nothing useful until other code assigns them.
 */
package sc;

import javax.microedition.lcdui.Font;

/**
 * Static Global Values.
 */
public class Gs {
	/**
	 * The product is computed in int arithmetic and only then widened to long. 86,400,000 fits in
	 * an int, but a larger constant built the same way would overflow before widening. Neither DAY
	 * nor HOUR is final, so any class can reassign them.
	 */
	public static long DAY = 1000 * 60 * 60 * 24;
	/**
	 * 1000 * 60 * 60 = 3,600,000 milliseconds in one hour.
	 */
	public static long HOUR = 1000 * 60 * 60;

	/**
	 * These three flags start false and change only if other code assigns them, since they are
	 * public and not final.
	 */
	public static boolean NoDayLightTimeRelevance = false;
	public static boolean NO_DEMO = false;
	public static boolean DEBUG = false;
	
	/**
	 * These start empty. HelpForm.getURL joins VERSION, PLATFORM and LOCALE into its mail subject,
	 * so they must be assigned before that call, or the subject holds only the prefix and spaces.
	 */
	public static String VERSION = "";
	public static String LOCALE = "";
	public static String PLATFORM = "";
	/**
	 * Null until assigned, so any reader must run after assignment or handle null.
	 */
	public static Font FONT = null;

    /**
     * Every accessor below indexes its array with G.Lang directly and does no range check, so any
     * value other than 0 or 1 throws ArrayIndexOutOfBoundsException. Adding a language therefore
     * means adding an element to every array in this class.
     */
    private static String[] mainMenu = {"SchichtKalender", "ShiftCalendar"};
    public static String MainMenu() { return mainMenu[G.Lang]; }
    /**
     * quickHlpText reads this array during static initialization, so its declaration must stay
     * above that array.
     */
    private static final String[] newDay = {"Neuer Arbeitstag","New workday"};
	public static String NewDay() { return newDay[G.Lang]; }
    private static String[] day = {"Tag", "Day"};
	public static String Day() { return day[G.Lang]; }
    private static String[] week = {"Woche","Week"};
	public static String Week() { return week[G.Lang]; }
    /**
     * Both entries are identical, but the array still needs two elements because the accessor
     * always indexes it by G.Lang.
     */
    private static String[] ok = {"Ok", "Ok"};
	public static String Ok() { return ok[G.Lang]; }
	private static String[] end = {"Ende", "End"};
	public static String End() { return end[G.Lang]; }
    private static String[] save = {"Speichern", "Save"};
	public static String Save() { return save[G.Lang]; }
    private static String[] exitNoSave = {"", ""};
	public static String ExitNoSave() { return exitNoSave[G.Lang]; }
    private static String[] count = {"Anzahl", "Count"};
	public static String Count() { return count[G.Lang]; }

    /**
     * defineShiftBefore and quickHlpText read this array during static initialization. Static
     * fields initialize in textual order, and the compiler rejects a simple-name use that comes
     * before the declaration, so this array must stay above both of them.
     */
    private static final String[] templates = {"Vorlagen","Templates"};
	public static String Templates() { return templates[G.Lang]; }
    private static String[] back = {"Zurück", "Back"};
    public static String Back() { return back[G.Lang]; }
    private static String[] new1 = {"Neu", "New"};
    public static String New() { return new1[G.Lang]; }
    private static String[] edit = {"Bearbeiten", "Edit"};
    public static String Edit() { return edit[G.Lang]; }
    /**
     * Same word in both languages, kept as a pair so the lookup by G.Lang stays uniform.
     */
    private static String[] export = {"Export", "Export"};
    public static String Export() { return export[G.Lang]; }
    private static String[] import1 = {"Import", "Import"};
    public static String Import() { return import1[G.Lang]; }
    private static String[] select = {"Auswählen", "Select"};
    public static String Select() { return select[G.Lang]; }
    
    private static String[] findEvents = {"Suchen/Löschen", "Find/Delete"};
    public static String FindEvents() { return findEvents[G.Lang]; }
    private static String[] defineShift = {"Schicht definieren","Define shift"};
    public static String DefineShift() { return defineShift[G.Lang]; }
    /**
     * Built once at class initialization. The German sentence quotes templates[0] and the English
     * one quotes templates[1], so each language names the templates menu in that same language.
     */
    private static String[] defineShiftBefore = {
    		"Keine Schichten definiert. Bitte in '" + templates[0] + "' eine solche anlegen.", 
    		"No shifts defined yet. Please do it in '" + templates[1] + "'."
    };
    /**
     * Returns the prebuilt sentence. Editing the templates label at runtime would not change it,
     * because the concatenation already happened.
     */
    public static String DefineShiftBefore() { return defineShiftBefore[G.Lang]; }
    private static String[] deleteShift = {"Schicht löschen", "Delete shift"};
    public static String DeleteShift() { return deleteShift[G.Lang]; }
    private static String[] delete = {"Löschen","Delete"};
    public static String Delete() { return delete[G.Lang]; }
    private static String[] deleteAll = {"Alle löschen", "Delete all"};
    public static String DeleteAll() { return deleteAll[G.Lang]; }
    private static String[] deleteAllShifts = {"Alle vom Typ löschen", "Delete all of type"};
    public static String DeleteAllShifts() { return deleteAllShifts[G.Lang]; }
    private static String[] cancel = {"Abbr.", "Cancel"};
    public static String Cancel() { return cancel[G.Lang]; }
    private static String[] apply = {"Übern.", "Apply"};
    public static String Apply() { return apply[G.Lang]; }
    private static String[] comment = {"Kommentar","Comment"};
    public static String Comment() { return comment[G.Lang]; }
    private static String[] settings = {"Einstellungen","Settings"};
    public static String Settings() { return settings[G.Lang]; }
    private static String[] smsSent = {"SMS wurde versendet", "SMS sent"};
    public static String SmsSent() { return smsSent[G.Lang]; }
    private static String[] error = {"Fehler", "Error"};
    public static String Error() { return error[G.Lang]; }
    private static String[] support = {"Hilfe", "Help"};
    public static String Support() { return support[G.Lang]; }
    private static String[] donateZP = {"Spende/ZayPay", "Donate/ZayPay"};
    public static String DonateZP() { return donateZP[G.Lang]; }
    private static String[] donatePP = {"Spende/PayPal", "Donate/PayPal"};
    public static String DonatePP() { return donatePP[G.Lang]; }
    private static String[] wwwHlp = {"Anleitung", "Instructions"};
    public static String WwwHlp() { return wwwHlp[G.Lang]; }
    private static String[] quickHlp = {"Kurzanleitung", "Quick instructions"};
    public static String QuickHlp() { return quickHlp[G.Lang]; }
    private static String[] mailHlp = {"E-Mail an Author", "E-Mail to author"};
    public static String MailHlp() { return mailHlp[G.Lang]; }
    private static String[] smsHlp = {"SMS an Author", "SMS to author"};
    public static String SmsHlp() { return smsHlp[G.Lang]; }

    private static String[] smsAppendix = {" <eigener Text>", " <add your message>"};
    public static String SmsAppendix() { return smsAppendix[G.Lang]; }
    private static String[] errShDef = {
    	"Eingaben prüfen. Name, Beginn und Ende müssen definiert sein.",
    	"Check inputs. Name, begin and end must be set."
    }; 
    public static String ErrShDef() { return errShDef[G.Lang]; }
    private static String[] shNew = {"Neue Schicht übernommen","Saved new shift"};
    public static String ShNew() { return shNew[G.Lang]; }
    private static String[] shChanged = {"Schicht geändert", "Shift changed"};
    public static String ShChanged() { return shChanged[G.Lang]; }
    private static String[] shDeleted = {"Schicht gelöscht", "Shift deleted"};
    public static String ShDeleted() { return shDeleted[G.Lang]; }
    private static String[] shsDeleted = {"Schicht Folge gelöscht", "Shift sequence deleted"};
    public static String ShsDeleted() { return shsDeleted[G.Lang]; }
    private static String[] errShDeleted = {"Schicht nicht gelöscht", "Shift not deleted"};
    public static String ErrShDeleted() { return errShDeleted[G.Lang]; }
    private static String[] workDayMarked = {"Arbeitstag(e) übernommen", "Workdays marked"};
    public static String WorkDayMarked() { return workDayMarked[G.Lang]; }
    private static String[] errNoDate = {"Kein Datum eingegeben", "No date defined"};
    public static String ErrNoDate() { return errNoDate[G.Lang]; }
    private static String[] errShInvalid = {"ungültige Schicht", "invalid Shift definition"};
    public static String ErrShInvalid() { return errShInvalid[G.Lang]; }
    private static String[] errCmdInvalid = {"ungültiges Kommando", "invalid command"};
    public static String ErrCmdInvalid() { return errCmdInvalid[G.Lang]; }
    private static String[] shift = {"Schicht","Shift"};
    public static String Shift() { return shift[G.Lang]; }
    private static String[] to = {"bis","until"};
    public static String To() { return to[G.Lang]; } 
    private static String[] selectWeekDays = {"an Wochentagen", "on days of week"};
    public static String SelectWeekDays() { return selectWeekDays[G.Lang]; }
    /**
     * Identical in both languages, yet still two elements, for the same indexing reason as the
     * other arrays.
     */
    private static String[] name = {"Name","Name"};
    public static String Name() { return name[G.Lang]; }
    private static String[] note = {"Zusätzliche Beschreibung", "Additional description for this event."};
    public static String Note() { return note[G.Lang]; }
    private static String[] location = {"Ort", "Location"};
    public static String Location() { return location[G.Lang]; }
    private static String[] begin = {"Beginn", "Begin"};
    public static String Begin() { return begin[G.Lang]; }
    private static String[] alert = {"Alarm", "Alert"};
    public static String Alert() { return alert[G.Lang]; }
    private static String[] info = {"Hinweis", "Info"};
    public static String Info() { return info[G.Lang]; }
    private static String[] freeDay = {"<FREI>", "<FREE>"};
    public static String FreeDay() { return freeDay[G.Lang]; }
    private static String[] eventClass = {
    		"Kategorie, wird evtl. nicht von allen Geräten unterstützt", 
    		"Class, may be not supported by specific devices."
    };
    public static String EventClass() { return eventClass[G.Lang]; }
    private static String[] minFreeDays = {
    		"Freie Tage bis zum nächsten Auftreten",
    		"Free days until next occurence"
    };
    public static String MinFreeDays() { return minFreeDays[G.Lang]; }
    private static String[] selectSh = {"Schicht auswählen", "Select shift"};
    public static String SelectSh() { return selectSh[G.Lang]; }
    private static String[] sfAskOnExit = {
    	"Vor dem Eintragen der Termine eine Vorschau anzeigen.",
    	"Show preview before saving events."
    };
    public static String SfAskOnExit() { return sfAskOnExit[G.Lang]; }
    private static String[] sfAutoIncDay = {
    		"Bei Schichtauswahl direkt zum nächsten Tag springen.",
    		"Set next day after shift selection."
    };
    public static String SfAutoIncDay() { return sfAutoIncDay[G.Lang]; }
    private static String[] sfExpertView = {"Erweiterte Funktionen anzeigen.", "Show additional features."};
    public static String SfExpertView() { return sfExpertView[G.Lang]; }
    private static String[] writingEvents = {"Erzeuge Termine...", "Creating events..."};
    public static String WritingEvents() { return writingEvents[G.Lang]; }
    private static String[] creatingPreview = {"Erzeuge Vorschau...", "Creating preview..."};
    public static String CreatingPreview() { return creatingPreview[G.Lang]; }
    private static String[] deletingEvents = {"Lösche Termine...", "Deleting events..."};
    public static String DeletingEvents() { return deletingEvents[G.Lang]; }
    private static String[] searchingEvents = {"Suche Termine...", "Searching events..."};
    public static String SearchingEvents() { return searchingEvents[G.Lang]; }
    private static String[] wdlTitle = {"Vorschau", "Preview"};
    public static String WdlTitle() { return wdlTitle[G.Lang]; }
    private static String[] ssfTitle = {"Schicht Folge", "Shift sequence"};
    public static String SsfTitle() { return ssfTitle[G.Lang]; }
    private static String[] ssfNew = {"Neue Schichtfolge","New shift sequence"};
    public static String SsfNew() { return ssfNew[G.Lang]; }
    private static String[] ssfDel = {"Schichtfolge löschen","Delete shift sequence"};
    public static String SsfDel() { return ssfDel[G.Lang]; }
    private static String[] ssfEdit = {"Schichtfolge bearbeiten", "Edit shift sequence"};
    public static String SsfEdit() { return ssfEdit[G.Lang]; }
    private static String[] fbSelDir = {"Ordner wählen", "Select directory"};
    public static String FbSelDir() { return fbSelDir[G.Lang]; }
    private static String[] fbSelfile = {"Datei .exp wählen", "Select file .exp"};
    public static String FbSelfile() { return fbSelfile[G.Lang]; }
    private static String[] fontSize = {"Schriftgröße","Font size"};
    public static String FontSize() { return fontSize[G.Lang]; }
    private static String[] fontSizeSmall = {"klein","small"};
    public static String FontSizeSmall() { return fontSizeSmall[G.Lang]; }
    private static String[] fontSizeMedium = {"mittel","medium"};
    public static String FontSizeMedium() { return fontSizeMedium[G.Lang]; }
    private static String[] fontSizeLarge = {"groß","large"};
    public static String FontSizeLarge() { return fontSizeLarge[G.Lang]; }

    /**
     * Unlike the private text arrays, the four font arrays are public. Callers can read or
     * overwrite their entries directly as well as through the accessors.
     */
    public static String[] fontFace = {"Schriftart","Font face"};
    public static String FontFace() { return fontFace[G.Lang]; }
    /**
     * Same value in both languages, so only the array length matters here for the G.Lang lookup.
     */
    public static String[] fontFaceSystem = {"system","system"};
    public static String FontFaceSystem() { return fontFaceSystem[G.Lang]; }
    public static String[] fontFaceMonospace = {"monospace","monospace"};
    public static String FontFaceMonospace() { return fontFaceMonospace[G.Lang]; }
    public static String[] fontFaceProportional = {"proportional","proportional"};
    public static String FontFaceProportional() { return fontFaceProportional[G.Lang]; }
    
    // full text
    private static String[] quickHlpText = {
    	"Definiere Vorlagen für Termine in '" + templates[0] + 
    	"'. Benutze diese um in '" + newDay[0] +
    	"' Termine zu erstellen. Die Termine werden beim Beenden des Programms " +
    	"in den Kalender eingetragen.",

    	"Define templates for calendar events in '" + templates[1] +
    	"'. Use these in '" + newDay[1] + 
    	"' to create the events. Events are written to calendar on exit app."
    };
    /**
     * Returns text built at class initialization that quotes the templates and newDay labels of
     * the same language. For G.Lang 1 it names 'Templates' and 'New workday'.
     */
    public static String QuickHlpText() { return quickHlpText[G.Lang]; }
    
}
