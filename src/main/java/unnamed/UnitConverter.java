package unnamed;

/**
 * Class for converting units.
 */
public final class UnitConverter
{
    /**
     * Abbreviates a string. If the string.length() > maxLength,
     * a string with "..." appended to it is returned.
     *
     * @param s String to abbreviate.
     * @param maxLength Maximum length of string.
     */
    public static String abbreviate(String s, int maxLength)
    {
        // The result is maxLength + 3 characters long when cut, e.g. "Dropzone" with maxLength 4
        // gives "Drop...".
        return s.length() > maxLength ?
                s.substring(0, maxLength) + "..." : s;
    }

    /**
     * Currently this method converts bytes to unsigned ints,
     * since J2ME does not support the unsigned byte type.
     */
    public static int unsignedByte(byte signedByte)
    {
        // Summing both masks gives signedByte & 0xFF, e.g. -1 becomes 128 + 127 = 255 and -128
        // becomes 128.
        if (signedByte < 0) {
            return (((signedByte) & 0x80) + ((signedByte) & 0x07F));
        }
        return signedByte;
    }

    /**
     * Formats a duration as a time of day string.
     *
     * @param duration Duration in number of seconds.
     * @return String containing a duration string of digits.
     */
    public static String formatDuration(int duration)
    {
        // Example: 3725 gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05"; 125 gives
        // "02:05" with no hour part.
        int hours   = duration / 3600;
        int minutes = (duration - (hours * 3600)) / 60;
        int seconds = duration - (hours * 3600) - (minutes * 60);

        if (hours > 0) {
            return Integer.toString(hours) + ":" +
                padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }

        return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    /**
     * @param n Single (or double) digit integer.
     * @return Zero prepended to n (if single digit) or n itself (if two digits).
     */
    private static String padTwoDigits(int n)
    {
        // Values of 10 or more are returned unchanged, and negative values get no padding.
        return n == 0 ? "00" :
                     (n < 10 ? "0" + Integer.toString(n) : Integer.toString(n));
    }

    /**
     * Formats a decimal with the format x.y as a string.
     *
     */
    public static String formatDecimal(double dbl, int digitsAfterDot)
    {
        int s;
        // Uses the default double-to-string form; the comma branch covers text that has no dot.
        String str = dbl + "";

        if (str.indexOf(".") != -1) {
            s = str.indexOf(".");
        } else {
            s = str.indexOf(",");
        }

        // no decimals
        if (s == -1) {
            return str;
        }

        // return string up to comma
        if (digitsAfterDot == 0) {
            str = str.substring(0,s);
        } else {
            // Keeps digitsAfterDot digits after the separator, e.g. "3.14159" with 2 gives "3.14".
            int newLength = s + digitsAfterDot + 1;

            // avoid throwing exception.
            if (newLength >= str.length()) {
                // When there are fewer digits than requested, the whole string is kept.
                newLength = str.length();
            }

            String str2 = str.substring(0, newLength);

            // The value is truncated, not rounded, and parsing again drops trailing zeros: "2.50"
            // comes back as "2.5".
            str = String.valueOf(Double.parseDouble(str2));
        }

        return str;
    }

    /**
     * Converts a distance given in meters to miles.
     */
    public static double metersToMiles(double meters)
    {
        // 1609.344 meters per international mile.
        return meters / 1609.344;
    }

    /**
     * Converts a distance given in miles to meters.
     */
    public static double milesToMeters(double miles)
    {
        return miles * 1609.344;
    }

    /**
     * Converts a distance given in meters to yards.
     */
    public static double metersToYards(double meters)
    {
        // 0.9144 meters per yard.
        return meters / 0.9144;
    }

    /**
     * Converts a distance given in yards to meters.
     */
    public static double yardsToMeters(double yards)
    {
        return yards * 0.9144;
    }

    /**
     * Converts a velocity given in mph to m/s, 2.23693629 mph being 1 m/s.
     */
    public static double mphToMetersPerSec(double mph)
    {
        return mph / 2.23693629;
    }

    /**
     * Converts a velocity given in km/h to m/s.
     */
    public static double kmhToMs(double kmh)
    {
        // 1 m/s equals 3.6 km/h, e.g. 36 km/h gives 10 m/s.
        return kmh / 3.6;
    }
}
