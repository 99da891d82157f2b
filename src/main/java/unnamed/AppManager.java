package unnamed;

import DropZone.DzMidlet;

import javax.microedition.location.Criteria;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationProvider;

/**
 * Provides a currently active provider to the application.
 */
public final class AppManager {

    private static AppManager instance = null;
    private Criteria criteria = null;
    public LocationProvider provider = null;

    static {
        new Criteria();
    }
    
    /**
     * Creates a new instance
     */
    private AppManager() {
    }
    
    /**
     * Generic singleton pattern implementation
     * 
     * @return AppManager instance, null if location is not supported
     */
    public static AppManager getInstance() {
        
        if ( instance == null) {
            if (isLocationSupported()) {
                instance = new AppManager();
            } else {
                // Without location support every call returns null and checks support again.
                instance = null;
            }
        }
        
        return instance;
        
    }
    
    /**
     * Yes or no.
     * 
     * @return true if location is supported, false otherwise
     */
    public static boolean isLocationSupported() {
        
        String version = System.getProperty("microedition.location.version");

        // The property is set only on platforms with the Location API, so a missing or empty value
        // means unsupported.
        return (version != null) && !version.equals("");
        
    }
    
    /**
     * Prepares the API for location listening.
     * 
     * @param midlet  reference to app midlet, notified when a provider was selected
     */
    public final void initProvider(DzMidlet midlet) {

        try {
            // A null criteria asks for a provider with the least restrictive criteria.
            provider = LocationProvider.getInstance(criteria);
            
            // The midlet is notified only when a provider was obtained.
            if (provider == null) {
                return;
            } else {
                provider.reset();
                midlet.providerSelectedEvent();
            }
            
        } catch (LocationException e) {
            return;            
        }

    }

    /**
     * Forces a reset on the current provider.
     */
    public final void resetProvider() {
        
        // A provider must already have been obtained by initProvider.
        provider.reset();
        
    }
    
}
