/* Stand-in of the platform for running here: a business event and its source text. */
package kd.bos.bec.model;

public class KDBizEvent {

    private final String eventNumber;
    private final String source;

    public KDBizEvent(String eventNumber, String source) {
        this.eventNumber = eventNumber;
        this.source = source;
    }

    public String getEventNumber() {
        return eventNumber;
    }

    public String getSource() {
        return source;
    }
}
