/*
 * Stand-in for the phone's GPS receiver (JSR-179 LocationProvider), which no registry serves here:
 * only the members that the app calls. Each update reads the text file named by the system
 * property location.track: its last non-empty line "lat lon" (decimal degrees) is the fix, and no
 * property, no file, no line, a line "-" or any other text is no fix. Appending a line moves the
 * phone.
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

public class LocationProvider {

    public static final int AVAILABLE = 1;

    private LocationListener listener = null;

    private LocationProvider() {
    }

    /**
     * The stand-in meets any criteria.
     */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        return new LocationProvider();
    }

    /**
     * The stand-in has no pending requests to abort.
     */
    public void reset() {
    }

    /**
     * Replaces the listener and starts one daemon thread that hands it a location every interval
     * seconds (-1: the default, 1 s) for as long as it stays this provider's listener.
     */
    public void setLocationListener(final LocationListener listener, int interval, int timeout,
                                    int maxAge) {
        this.listener = listener;
        // Timeout and maxAge are ignored and interval 0 repeats without pause, unlike JSR-179,
        // where 0 means state changes only and invalid values throw IllegalArgumentException.
        final long period = (interval == -1 ? 1 : interval) * 1000L;

        Thread updates = new Thread() {
            public void run() {
                while (LocationProvider.this.listener == listener) {
                    listener.locationUpdated(LocationProvider.this, readTrack());
                    try {
                        sleep(period);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        updates.setDaemon(true);
        updates.start();
    }

    private static Location readTrack() {
        String file = System.getProperty("location.track");
        String last = null;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.trim().length() > 0) {
                        last = line;
                    }
                }
            } finally {
                reader.close();
            }
            StringTokenizer fields = new StringTokenizer(last);
            double latitude = Double.parseDouble(fields.nextToken());
            double longitude = Double.parseDouble(fields.nextToken());
            return new Location(new QualifiedCoordinates(latitude, longitude, Float.NaN,
                                                         Float.NaN, Float.NaN));
        } catch (Exception e) {
            // no property, no file, no line, "-" or other text
            return new Location(null);
        }
    }
}
