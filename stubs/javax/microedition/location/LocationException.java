/*
 * Replacement for the phone's JSR-179 Location API (javax.microedition.location), which no
 * registry serves here: only the members that the app calls.
 */
package javax.microedition.location;

public class LocationException extends Exception {
}
