/*
 * Replacement for the phone's JSR-179 Location API (javax.microedition.location), which no
 * registry serves here: only the members that the app calls.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

    /**
     * Altitude and accuracies are not kept: the app reads none of them back.
     */
    public QualifiedCoordinates(double latitude, double longitude, float altitude,
                                float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude);
    }
}
