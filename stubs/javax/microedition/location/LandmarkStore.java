/*
 * Replacement for the phone's landmark database (JSR-179 LandmarkStore), which no registry serves
 * here: only the members that the app calls. As on a phone, a store keeps its landmarks across
 * restarts: one text file per store, a line "lat lon name" per landmark, in the folder named by the
 * system property landmark.dir (default: .landmarks in the user's home directory).
 */
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LandmarkStore {

    /**
     * The stores opened in this run, by file, so that every caller shares the same landmark
     * objects.
     */
    private static final Hashtable stores = new Hashtable();

    private final File file;
    private final Vector landmarks = new Vector();

    private LandmarkStore(File file) throws IOException {
        this.file = file;

        if (!file.exists()) {
            return;
        }

        BufferedReader reader = new BufferedReader(
            new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                int a = line.indexOf(' ');
                int b = line.indexOf(' ', a + 1);
                QualifiedCoordinates coordinates = new QualifiedCoordinates(
                    Double.parseDouble(line.substring(0, a)),
                    Double.parseDouble(line.substring(a + 1, b)), Float.NaN, Float.NaN, Float.NaN);
                landmarks.addElement(new Landmark(line.substring(b + 1), "", coordinates, null));
            }
        } finally {
            reader.close();
        }
    }

    /**
     * @param storeName  the store's name, or null for the phone's default store
     */
    private static File fileOf(String storeName) {
        String dir = System.getProperty("landmark.dir",
                                        System.getProperty("user.home") + "/.landmarks");
        return new File(dir, storeName == null ? "default.txt" : "store-" + storeName + ".txt");
    }

    /**
     * @param storeName  the store's name, or null for the phone's default store
     * @return the store, or null when a named store was never created or cannot be read
     */
    public static synchronized LandmarkStore getInstance(String storeName) {
        File file = fileOf(storeName);
        LandmarkStore store = (LandmarkStore) stores.get(file);

        if (store == null && (storeName == null || file.exists())) {
            try {
                store = new LandmarkStore(file);
                stores.put(file, store);
            } catch (IOException e) {
                return null;
            }
        }

        return store;
    }

    /**
     * @throws IllegalArgumentException when the store exists already
     */
    public static void createLandmarkStore(String storeName) throws IOException {
        // A null name makes the default store's file here, where JSR-179 throws
        // NullPointerException.
        File file = fileOf(storeName);

        file.getParentFile().mkdirs();
        if (!file.createNewFile()) {
            throw new IllegalArgumentException(storeName);
        }
    }

    /**
     * @return the landmarks in the order they were added, or null when the store holds none
     */
    public synchronized Enumeration getLandmarks() throws IOException {
        return landmarks.isEmpty() ? null : ((Vector) landmarks.clone()).elements();
    }

    /**
     * Landmark categories are not kept.
     */
    public synchronized void addLandmark(Landmark landmark, String category) throws IOException {
        landmarks.addElement(landmark);
        save();
    }

    public synchronized void updateLandmark(Landmark landmark)
        throws IOException, LandmarkException {
        if (!landmarks.contains(landmark)) {
            throw new LandmarkException();
        }
        save();
    }

    public synchronized void deleteLandmark(Landmark landmark)
        throws IOException, LandmarkException {
        if (!landmarks.removeElement(landmark)) {
            throw new LandmarkException();
        }
        save();
    }

    private void save() throws IOException {
        file.getParentFile().mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            for (int i = 0; i < landmarks.size(); i++) {
                Landmark landmark = (Landmark) landmarks.elementAt(i);
                QualifiedCoordinates coordinates = landmark.getQualifiedCoordinates();
                writer.write(coordinates.getLatitude() + " " + coordinates.getLongitude() + " "
                             + landmark.getName() + "\n");
            }
        } finally {
            writer.close();
        }
    }
}
