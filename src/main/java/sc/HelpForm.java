/*
 * Shows an implicit list of six help entries and maps the selected entry to a string the caller
 * acts on: either a web or mail address, or one of the marker strings "qhlp" and "sms".
 */
package sc;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.List;

public class HelpForm extends List {
	
	public HelpForm() {
		super(Gs.Support(), Choice.IMPLICIT);
		append(Gs.DonatePP(), null);
		append(Gs.DonateZP(), null);
		append(Gs.WwwHlp(), null);
		append(Gs.QuickHlp(), null);
		append(Gs.MailHlp(), null);
		append(Gs.SmsHlp(), null);
	}
	
	public String getURL() {
		String url;
		// Case numbers follow the append order in the constructor, so reordering one without the
		// other sends an entry to the wrong target.
		switch (getSelectedIndex()) {
		case 0:
			url = "http://shiftcal.example/sc/sc_donpp.html"; // PayPal
			break;
		case 1:
			url = "http://shiftcal.example/sc/sc_donzp.html"; // ZayPay
			break;
		case 2:
			url = "http://shiftcal.example/sc/index.html";
			break;
		case 3:
			url = "qhlp";
			break;
		case 4:
			url = "mailto:author@shiftcal.example?subject=ShCal " + Gs.VERSION + " " + Gs.PLATFORM + " " + Gs.LOCALE;
			break;
		// Handles index 5, the last appended entry, and any other index that getSelectedIndex
		// returns.
		default:
			url = "sms";
			break;	
		}
		return url;
	}
	
}
