/*
 * Stand-in for the phone's GPS fix (JSR-179 Location), which no registry serves here: only the
 * members that the app calls. LocationProvider makes these from the track file.
 */
package javax.microedition.location;

public class Location {

    private final QualifiedCoordinates coordinates;

    /**
     * @param coordinates  the fix, or null for an invalid location (no fix)
     */
    Location(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    /**
     * The stand-in knows no address.
     */
    public AddressInfo getAddressInfo() {
        return null;
    }

    /**
     * The stand-in knows no speed.
     */
    public float getSpeed() {
        return Float.NaN;
    }
}
