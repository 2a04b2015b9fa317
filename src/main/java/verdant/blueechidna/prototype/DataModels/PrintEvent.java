/*
 * A print event name tied to a location number.
 */
package verdant.blueechidna.prototype.DataModels;

public class PrintEvent {

    public String EVENT_NAME;
    public int LOCATION;

    public PrintEvent(String EVENT_NAME, int LOCATION) {
        this.EVENT_NAME = EVENT_NAME;
        this.LOCATION = LOCATION;
    }

    @Override
    public boolean equals (Object obj){
        boolean b = false;;

        if(obj != null && obj instanceof  PrintEvent){
            PrintEvent event = (PrintEvent)obj;

            // Both name and location must match. A null EVENT_NAME makes an event unequal to
            // everything, including itself.
            b = EVENT_NAME != null && EVENT_NAME.equals(event.EVENT_NAME) && LOCATION == event.LOCATION;
        }


        return b;
    }
}
