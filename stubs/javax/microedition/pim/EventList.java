// Stand-in for the phone's JSR-75 PIM API: a list of calendar events.
package javax.microedition.pim;

public interface EventList extends PIMList {

    Event createEvent();

    void removeEvent(Event item) throws PIMException;
}
