/*
 * Wraps one JSR-179 landmark store as a single shared object: init opens the store named by the
 * given URI, creating it when it does not yet exist, and getInstance returns that object to every
 * later caller. Each read asks the store for a fresh enumeration, so index lookups and counts walk
 * the landmarks from the start every time, while writes go straight to the store. init must run
 * before getInstance or the static getLandmark are used.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.LandmarkStore;

public final class LandmarkArchive {

    private LandmarkStore store = null;
    private final static String categoryName = null;
    private static LandmarkArchive instance = null;

    /**
     * When getInstance yields null, meaning no store by that name, the store is created and
     * fetched again; if that fails, store stays null.
     */
    private LandmarkArchive(String archiveURI) {
        try {
            store = LandmarkStore.getInstance(archiveURI);
        } catch (NullPointerException npe) {
            store = null;
        }

        if (store == null) {
            try {
                LandmarkStore.createLandmarkStore(archiveURI);
                store = LandmarkStore.getInstance(archiveURI);
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Only the first call has any effect; a later call with another URI keeps the first store.
     */
    public static void init(String archiveURI) {
        if (instance == null) {
            instance = new LandmarkArchive(archiveURI);
        }
    }
    
    public static LandmarkArchive getInstance() {
        return instance;
    }
    
    /**
     * Steps through the enumeration until position index; an empty archive gives null, and an
     * index at or past the end gives the last landmark seen.
     */
    public static Landmark getLandmark(int index) {
        Landmark lastLandmark = null;
        Enumeration landmarkEnum = LandmarkArchive.getInstance().getLandmarks();
        int i = 0;
        while (landmarkEnum.hasMoreElements()) {
            lastLandmark = (Landmark) landmarkEnum.nextElement();
            if (i == index) {
                break;
            }
            i++;
        }
        return lastLandmark;
    }

    /**
     * Returns null if the store raises IOException.
     */
    public final Enumeration getLandmarks() {
        Enumeration archive = null;
        try {
            archive = store.getLandmarks();
        } catch (IOException ioe) {
        }
        return archive;
    }

    public final void addLandmark(Landmark lm) throws IOException {
        // categoryName is always null, so landmarks are added without a category.
        store.addLandmark(lm, categoryName);
    }

    public final void updateLandmark(Landmark lm) throws IOException,
                                                         LandmarkException {
        store.updateLandmark(lm);
    }

    public final void deleteLandmark(Landmark lm) throws IOException,
                                                         LandmarkException {
        store.deleteLandmark(lm);
    }

    /**
     * Counts by walking the whole enumeration; a failed read yields 0.
     */
    public final int count() {
        Enumeration archive = null;
        int counter = 0;

        try {
            archive = store.getLandmarks();
        } catch (IOException ioe) {
        }

        if (archive != null) {
            while (archive.hasMoreElements()) {
                archive.nextElement();
                counter ++;
            }
        }

        return counter;
    }
}
// EOF LandmarkArchive.java
