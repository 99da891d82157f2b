/*
 * Replacement for the phone's JSR-179 Location API (javax.microedition.location), which no
 * registry serves here: only the members that the app calls. The app keeps no address fields.
 */
package javax.microedition.location;

public class AddressInfo {
}
