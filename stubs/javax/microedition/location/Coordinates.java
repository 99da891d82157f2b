/*
 * Replacement for the phone's JSR-179 Location API (javax.microedition.location), which no
 * registry serves here: only the members that the app calls, doing the real conversions and
 * distances.
 */
package javax.microedition.location;

public class Coordinates {

    /**
     * Output type of convert(double, int): "dd:mm:ss.ff". It is the only one the app uses.
     */
    public static final int DD_MM_SS = 1;

    /**
     * Mean earth radius in metres; distances are great circles on this sphere.
     */
    private static final double EARTH_RADIUS = 6371000d;

    private final double latitude;
    private final double longitude;

    /**
     * Unlike JSR-179's public constructor, this one takes no altitude and checks no range.
     */
    Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Reads "dd:mm:ss.ff" or "dd:mm.ffff", with a leading minus for south or west, into degrees.
     *
     * @throws IllegalArgumentException for other text, minutes or seconds of 60 or more, or a
     *         value outside -180..180
     * @throws NullPointerException for null
     */
    public static double convert(String coordinate) {
        String text = coordinate.startsWith("-") ? coordinate.substring(1) : coordinate;
        int first = text.indexOf(':');
        int second = text.indexOf(':', first + 1);

        if (first < 0) {
            throw new IllegalArgumentException(coordinate);
        }

        double degrees = number(text.substring(0, first), false);
        double minutes;
        double seconds = 0d;

        if (second < 0) {
            minutes = number(text.substring(first + 1), true);
        } else {
            minutes = number(text.substring(first + 1, second), false);
            seconds = number(text.substring(second + 1), true);
        }

        double value = degrees + minutes / 60d + seconds / 3600d;

        if (minutes >= 60d || seconds >= 60d || value > 180d) {
            throw new IllegalArgumentException(coordinate);
        }

        return coordinate.startsWith("-") ? -value : value;
    }

    /**
     * Digits only, with one inner dot where a fraction is allowed.
     */
    private static double number(String text, boolean fraction) {
        int dot = fraction ? text.indexOf('.') : -1;

        if (text.length() == 0 || dot == 0 || dot == text.length() - 1) {
            throw new IllegalArgumentException(text);
        }

        for (int i = 0; i < text.length(); i++) {
            if (i != dot && !Character.isDigit(text.charAt(i))) {
                throw new IllegalArgumentException(text);
            }
        }

        return Double.parseDouble(text);
    }

    /**
     * Writes degrees as "dd:mm:ss.ff", rounded to 1/100 s, which convert(String) reads back.
     */
    public static String convert(double coordinate, int outputType) {
        // outputType is ignored. JSR-179 writes dd:mm.mmmmm for DD_MM and throws
        // IllegalArgumentException for other types.
        long hundredths = Math.round(Math.abs(coordinate) * 360000d);
        long seconds = hundredths % 6000;

        return (coordinate < 0 ? "-" : "") + hundredths / 360000 + ":"
               + twoDigits(hundredths / 6000 % 60) + ":" + twoDigits(seconds / 100) + "."
               + twoDigits(seconds % 100);
    }

    private static String twoDigits(long n) {
        return n < 10 ? "0" + n : Long.toString(n);
    }

    /**
     * Metres along the earth's surface to the other point.
     */
    public float distance(Coordinates to) {
        double lat1 = Math.toRadians(latitude);
        double lat2 = Math.toRadians(to.latitude);
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLon = Math.sin(Math.toRadians(to.longitude - longitude) / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLon * sinLon;

        return (float) (2 * EARTH_RADIUS * Math.asin(Math.min(1d, Math.sqrt(a))));
    }
}
