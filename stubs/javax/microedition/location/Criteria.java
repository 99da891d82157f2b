/*
 * Replacement for the phone's JSR-179 Location API (javax.microedition.location), which no
 * registry serves here: only the members that the app calls. The stand-in provider takes any
 * criteria, so none are kept.
 */
package javax.microedition.location;

public class Criteria {
}
