/*
 * Replacement for the phone's JSR-179 Location API (javax.microedition.location), which no
 * registry serves here: only the members that the app calls.
 */
package javax.microedition.location;

public class Landmark {

    private String name;
    private QualifiedCoordinates coordinates;

    /**
     * The description and address are not kept: the app reads neither back.
     */
    public Landmark(String name, String description, QualifiedCoordinates coordinates,
                    AddressInfo addressInfo) {
        // A null name is kept, where JSR-179 throws NullPointerException.
        this.name = name;
        this.coordinates = coordinates;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public void setQualifiedCoordinates(QualifiedCoordinates coordinates) {
        this.coordinates = coordinates;
    }
}
