package unnamed;

import DropZone.DzMidlet;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.location.AddressInfo;
import javax.microedition.location.Landmark;
import javax.microedition.location.Location;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * Stores and represents the data of the current session. Unlock codes,
 * distance/time to alert, etc.
 * 
 * Also acts as a location listener.
 */
public final class Session implements LocationListener {

    // reference to UI canvas
    public MainCanvas callback = null;
    
    // holds the current unlock state
    private int unlockState = 0;

    /**
     * Values stored in the unlock record. tryUnlock reports unlocked only for 1, while isLocked is
     * true only for 0.
     */
    private static int STATE_LOCKED = 0;
    private static int STATE_UNLOCKED = 1;

    // true if code was entered and is valid
    private boolean unlockFlag = false;
    
    // stores if the first location update has been seen
    private boolean firstFixSeen = false;    

    // reference back to midlet holding Session instance
    private DzMidlet midlet = null;

    // seconds between flashes
    private static int flashThreshold = 30;
    
    // seconds between each calculation
    private static int refreshSeconds = 1;

    // counter used to make flashes regular
    private int flashCounter = 0;

    // flag to determine if lamps are to be used
    public boolean lightsEnabled = true;

    // the landmark to approach
    public Landmark landmark = null;
    
    // approach speed in m/s, used to estimate the countdown
    private double approachSpeed = 25d;

    // the speed setting
    public int speedSetting;
    
    // where to store the archive
    public int archiveSetting = 0;

    // preset distance
    public int alarmDistanceSetting;

    // the alert distance in meters
    public double alertDistance;

    // holds the countdown seconds left to arrival
    public double countdown = 0d;
    
    // the distance between position and landmark
    private double distanceToLandmark = 1000000d;
    
    // true if a valid fix has been obtained, false otherwise
    private boolean hasValidFix = false;

    // false during idle state, true if in alarm mode
    public boolean alarmActive = false;
    
    // last seen coordinates, if any
    public QualifiedCoordinates lastCoordinates = null;

    // enables demo mode where everything will work without a license
    private boolean demoMode = false;
    
    // internal settings storage
    private static String cacheStoreName = "DropZone";

    // record indices in the settings store
    private static int speedIndex = 1;
    /**
     * The distance setting is split over two records, high byte first.
     */
    private static int distanceHighIndex = 2;
    private static int distanceLowIndex = 3;
    private static int minutesIndex = 4;
    private static int unitIndex = 5;
    private static int unlockIndex = 6;
    /**
     * Every index must lie within 1..cacheSize, since SettingsStore creates exactly that many
     * records.
     */
    private static int archiveIndex = 7;

    // number of records in the settings store
    private static int cacheSize = 10;
    
    // time configured by user, in seconds
    private int presetTimer = 600;
    
    // flag indicating if metric or imperial units are shown
    public int unitSetting = 0;
    
    /**
     * Creates a new instance.
     * 
     * @param midlet  a reference to the midlet
     */
    public Session(final DzMidlet midlet) {

        AppManager handler = null;

        this.midlet = midlet;
            
        handler = AppManager.getInstance();
        
        // Without a provider no location events arrive and hasValidFix stays false.
        if (handler.provider != null) {
            // An interval of -1 asks the provider for its default update interval.
            handler.provider.setLocationListener(this, -1, 0, 0);
        }
            
        // Settings must be loaded before initArchive reads archiveSetting. The archive choice is
        // applied only here, so a changed choice needs a restart.
        loadSettings();
        
        // The monitor thread runs for the app's lifetime but does nothing until callback is set.
        startMonitor();
        
        initArchive();
        
    }
    
    /**
     * Triggers a single flash when a location update is received from GPS or
     * other source, by enabling the backlight leds on some phones.
     */
    public final void flashLights() {
        
        // Resetting the counter pushes the next periodic blink a full period away.
        resetFlashCounter();
        
        DeviceControl.setLights(0, 50);
        
    }

    /**
     * Initialises the landmark archive according to the archive setting.
     */
    private void initArchive() {
        
        // using the phones own archive
        if (archiveSetting == 0) {
            LandmarkArchive.init(cacheStoreName);
            
        // using the other archive
        } else {
            
            LandmarkArchive.init(null);
            
        }
    }
    
    /**
     * Flag that shows what key user entered. If true, continue to main screen.
     * 
     * @return true if entered by user, false otherwise
     */
    public final boolean consumeUnlockFlag() {
        
        // Returns true once per successful unlock because the flag is cleared on read.
        boolean tmp = unlockFlag;
        
        unlockFlag = false;
        
        return tmp;
        
    }
    
    /**
     * Returns 0 if the char is between low and high, else 1.
     * 
     * @param value  the char to be checked
     * @param low  the low limit
     * @param high  the high limit
     * @return 0 if valid, else 1
     */
    private static int checkRange(char value, char low, char high) {
        
        // Returns a count so isValidCode can sum failures across positions.
        return ((value >= low) && (value <= high)) ? 0 : 1;
        
    }
    
    /**
     * Checks the format and checksum of an unlock code.
     * 
     * @param s  the string to be checked
     * @return true if valid license code, false otherwise
     */
    private boolean isValidCode(String s) {
        
        int r = 0;
        int i = 0;
        int c = 0;
        
        // apply length constraints
        if(s.length() != 8) {
            return false;
        }
        
        // check the allowed character ranges
        r += checkRange(s.charAt(0), 'A', 'Z');
        r += checkRange(s.charAt(1), 'A', 'Z');
        r += checkRange(s.charAt(2), '1', '9');
        r += checkRange(s.charAt(3), 'A', 'H');
        r += checkRange(s.charAt(4), 'C', 'E');
        r += checkRange(s.charAt(5), 'A', 'Z');
        r += checkRange(s.charAt(6), '2', '9');
        
        // end early if any character is out of range
        if (r > 0) {
            return false;
        }
        
        // build checksum
        while(i < 8) {
            // The sum of all eight character codes must be a multiple of 128.
            c = (c + s.charAt(i)) % 128;
            i = i + 1;
        }

        // valid if the checksum is zero
        if(c == 0) {
            return true;
        } else {
            return false;                
        }
        
    }
    
    /**
     * Checks if the code entered by the user unlocks the app and updates
     * the internal unlockState.
     * 
     * @param code  string with code entered by user
     * @return true if unlocked, false otherwise
     */
    public final boolean tryUnlock(String code) {
        
        boolean result = false;
        
        // Upper-casing lets lowercase entry pass the A-Z ranges. code must not be null.
        code = code.toUpperCase();
        
        if (isValidCode(code)) {
            unlockState = STATE_UNLOCKED;            
            unlockFlag = true;
            // Persisting the state also reloads every setting from the store.
            saveState(STATE_UNLOCKED);
        }
        
        // Returns true for an already unlocked session even when this code is invalid.
        if (unlockState == STATE_UNLOCKED) {
            result = true;
        }
        
        return result;
        
    }
    
    /**
     * Fast method that shows if user has unlocked the app.
     * 
     * @return true if locked, false otherwise
     */
    public final boolean isLocked() {
        
        boolean result = false;

        if (unlockState == STATE_LOCKED) {
            result = true;
        }
        
        return result;
        
    }
    
    /**
     * Gets the time set by the user.
     * 
     * @return int with minutes
     */
    public final int getTimeoutMinutes() {
        
        // Whole minutes, so the default 600 s gives 10.
        return presetTimer / 60;
        
    }
    
    /**
     * General method for fetching settings and session data from rms.
     */
    private void loadSettings() {
        
        int h;
        int l;
        // A record read as 0 means unset, so speed falls back to 90, distance to 500, and the
        // timer keeps its current value.
        SettingsStore dbhandler = new SettingsStore(cacheStoreName, cacheSize);
        
        // speed setting
        h = UnitConverter.unsignedByte(dbhandler.readByte(speedIndex));
        if(h != 0) {
            speedSetting = h;
        } else {
            speedSetting = 90;
        }
        
        // Distance is rebuilt from two unsigned bytes, for example high 3 and low 232 gives
        // 3*256+232 = 1000.
        h = UnitConverter.unsignedByte(dbhandler.readByte(distanceHighIndex));
        l = UnitConverter.unsignedByte(dbhandler.readByte(distanceLowIndex));
        
        if ((h * 256) + l != 0) {
            alarmDistanceSetting =  (h * 256) + l;
        } else {
            alarmDistanceSetting = 500;
        }
        
        h = UnitConverter.unsignedByte(dbhandler.readByte(minutesIndex));
        
        if (h != 0) {
            presetTimer = h * 60;
        }
        
        // Unit and archive bytes are read signed. The dialogs only ever write 0 or 1.
        unitSetting = dbhandler.readByte(unitIndex);
        
        // In the imperial setting the distance is taken as yards. approachSpeed is the divisor the
        // monitor uses to turn remaining meters into seconds.
        if(unitSetting == 1) {
            alertDistance = UnitConverter.yardsToMeters(alarmDistanceSetting);
            approachSpeed = UnitConverter.mphToMetersPerSec(speedSetting);
        } else {
            alertDistance = alarmDistanceSetting;
            approachSpeed = UnitConverter.kmhToMs(speedSetting);            
        }
        
        // read the setting for where to store the archive data
        archiveSetting = dbhandler.readByte(archiveIndex);
        
        // read the value for unlock state
        unlockState = dbhandler.readByte(unlockIndex);
        
        dbhandler.closeStore();
        
    }

    /**
     * Saves settings and calls a reload of cache.
     * 
     * @param speed  int with the speed setting
     * @param distance  int with distance for alarm
     * @param minutes  int with time in minutes
     */    
    public final void saveSettings(int speed, int distance, int minutes) {
        
        SettingsStore dbhandler;

        dbhandler = new SettingsStore(cacheStoreName, cacheSize);

        // Speed is stored in one byte and read back unsigned, so only 0..255 round-trip, and 0
        // reads back as the default 90.
        if(speed < 0) {
            speed = 250;
        }
        
        dbhandler.writeByte((byte)speed, speedIndex);

        // 65000 still fits in two bytes, whose maximum is 65535.
        if(distance > 65000) {
            distance = 65000;
        }
        
        // For example 1000 splits into high 3 and low 232.
        byte distanceHigh = (byte)((distance & 0xff00) >> 8);
        byte distanceLow = (byte)(distance & (0xff));

        dbhandler.writeByte(distanceHigh, distanceHighIndex);
        dbhandler.writeByte(distanceLow, distanceLowIndex);
        
        // Minutes also go into one byte. 0 leaves the previous timer in place on reload.
        if (minutes > 250) {
            minutes = 250;
        }
        
        dbhandler.writeByte((byte)minutes, minutesIndex);
        dbhandler.closeStore();
        
        // Reloading recomputes alertDistance and approachSpeed from the new values.
        loadSettings();
        
    }

    /**
     * Saves the unit setting and calls for a cache reload.
     * 
     * @param b  byte with unit setting
     */    
    public final void saveUnit(int b) {
        
        SettingsStore dbhandler;

        dbhandler = new SettingsStore(cacheStoreName, cacheSize);
        dbhandler.writeByte((byte)b, unitIndex);
        dbhandler.closeStore();
        
        loadSettings();
        
    }

    /**
     * Saves the archive setting and calls for a cache reload.
     * 
     * @param b  byte with archive setting
     */        
    public final void saveArchive(int b) {
        
        SettingsStore dbhandler;
        
        dbhandler = new SettingsStore(cacheStoreName, cacheSize);
        dbhandler.writeByte((byte)b, archiveIndex);
        dbhandler.closeStore();
        
        loadSettings();
        
    }

    /**
     * Saves the unlock state.
     * 
     * @param b  int with a state
     */       
    private void saveState(int b) {
        
        SettingsStore dbhandler;

        dbhandler = new SettingsStore(cacheStoreName, cacheSize);
        
        dbhandler.writeByte((byte)b, unlockIndex);
        dbhandler.closeStore();

        loadSettings();
        
    }
    
    /**
     * Stores the location data, from a fix for example.
     * 
     * @param adinfo  AddressInfo object obtained from location provider
     * @param qc  QualifiedCoordinates object containing current location data
     * @param speed  float with speed
     */
    public final void updateFix(AddressInfo adinfo, QualifiedCoordinates qc, float speed) {

        lastCoordinates = qc;
        
        if (landmark != null) {
            // Distance in meters. It keeps its old value while no landmark is set.
            distanceToLandmark = qc.distance(landmark.getQualifiedCoordinates());
        }
        
    }
    
    /**
     * Resets the stored distance to the landmark to a large value.
     */
    public final void resetDistance() {
        
        // A large value keeps isInAlarmZone false until the next fix.
        distanceToLandmark = 100000d;
        
    }
    
    /**
     * Decreases the countdown timer by an amount of seconds, not below zero.
     * 
     * @param i  an int with the seconds to subtract
     */
    public final void decreaseCountdown(int i) {
        
        // Clamped at zero, for example 0.5 minus 1 gives 0.
        if(countdown > i) {
            countdown = countdown - i;
        } else {
            countdown = 0d;
        }
        
    }
    
    /**
     * Returns true if in alert zone for the set landmark.
     */
    public final boolean isInAlarmZone() {
        
        // Adds a 150 m margin beyond alertDistance, so with 500 m this is true below 650 m.
        if (distanceToLandmark < (alertDistance + 150)) {
            return true;
        } else {
            return false;
        }
        
    }

    /**
     * Yes or no
     * 
     * @return true if there is a location fix, false otherwise
     *
     * in demoMode, always return true
     */
    public final boolean hasLocation() {
        
        // Demo mode ignores the real fix and landmark state.
        if (demoMode) {
            return true;
        } else {
            return hasValidFix;
        }
        
    }

    /**
     * Returns true if all set for start.
     * 
     * @return true if the program has a current setting, false if not
     */
    public final boolean isReady() {
        
        if (demoMode) {
            return true;
        } else {
            if (landmark != null) {
                return true;
            } else {
                return false;
            }
        }

    }
    
    /**
     * Retrieves the name of the landmark currently used.
     * 
     * @return a string with the current landmark's name
     */
    public final String getLandmarkName() {
        
        if (demoMode) {
            return "Rambergsvallen";
        } else {
            // Outside demo mode a landmark must already be set.
            return landmark.getName();
        }
        
    }

    /**
     * Get the current distance to the landmark.
     * 
     * @return a double with the distance to the landmark, 0 if there is no valid fix
     */
    public final double getDistance() {
        
        if (hasValidFix) {
            // Here 0 means there is no fix, not that the landmark has been reached.
            return distanceToLandmark;
        } else {
            return 0d;
        }
        
    }
    
    /**
     * Resets the session timer.
     */
    public final void resetCountdown() {
        
        this.countdown = presetTimer;
        
    }
    
    /**
     * Force set of session timer.
     * 
     * @param i  an int with the new countdown time
     */
    public final void setCountdown(int i) {
        
        this.countdown = i;
        
    }
    
    /**
     * Reset the flash counter.
     */
    private void resetFlashCounter() {        
        flashCounter = 0;
    }
    
    /**
     * Receives the location update event from the location provider.
     * 
     * @param provider  reference to the location provider
     * @param loc  Location object representing the location fix
     */
    public final void locationUpdated(LocationProvider provider, final Location loc) {
        
        // midlet callback
        if (!firstFixSeen)  {
            // The midlet is told about the first update exactly once, even before callback is set.
            firstFixSeen = true;
            midlet.firstLocationUpdateEvent();
        }
        
        // only processed when a UI callback is set
        if (callback != null) {
            // start a separate process in order to make the location listener as quick as possible
            new Thread() {
                // The work runs on its own thread so the listener returns to the provider quickly.
                public final void run() {
                        
                    AddressInfo addrInfo = null;
                    QualifiedCoordinates qc = null;
                
                    // A null or invalid location clears the fix flag, but lastCoordinates and the
                    // distance keep their old values.
                    if (loc != null && loc.isValid()) {
                            
                        addrInfo = loc.getAddressInfo();
                        qc = loc.getQualifiedCoordinates();                                
                        float speed =  loc.getSpeed();                           
                         
                        // update current location data
                        updateFix(addrInfo, qc, speed);
                        hasValidFix = true;
                         
                    } else {
                        hasValidFix = false;
                    }
                }
            }.start();
            
        }
        
    }

    /**
     * Receives the state update event from the location provider indicating that
     * provider state has changed.
     * 
     * @param provider  reference to the location provider which has changed provider state
     * @param newState  an int with the state code
     */
    public final void providerStateChanged(LocationProvider provider, final int newState) {
        
        // only processed when a UI callback is set
        if (callback != null) {
            
            // update the fix state and repaint in a separate thread
            new Thread() {
                
                public final void run() {
                    
                    // Only AVAILABLE counts as a fix. TEMPORARILY_UNAVAILABLE and OUT_OF_SERVICE
                    // clear it.
                    switch (newState) {
                        case LocationProvider.AVAILABLE:
                            hasValidFix = true;
                            break;
                        default:
                            hasValidFix = false;
                            break;
                    }
                    
                    callback.repaint();

                }
                
            }.start();
            
        }
        
    }

    /**
     * Method is called upon each session refresh when a landmark is set,
     * increases tick count and issues a flash of the phone lamp when set off by
     * the refresh rate.
     */
    private void tickFlash() {
        
        if (lightsEnabled) {
            // Post-increment with threshold 30 and a 1 s refresh reaches 30 on the 31st tick,
            // giving one blink every 31 s.
            if (flashCounter++ >= (flashThreshold / refreshSeconds)) {
                flashCounter = 0;
                // Lights on at level 1, then straight back to 0, makes a brief blink.
                DeviceControl.setLights(0, 1);
                DeviceControl.setLights(0, 0);
            }
        }
    }

    /**
     * Monitors and acts on the countdown timer according to current distance
     * calculations.
     */
    private final void startMonitor() {

        new Thread() {
            
            public final void run() {
                
                while(true) {
                    
                    if(callback != null) {

                        // The decrement runs every tick but is overwritten whenever a fix gives a
                        // fresh estimate.
                        decreaseCountdown(Session.getRefreshSeconds());
                        
                        if (landmark != null) {
                            
                            if (hasValidFix) {
                                if(distanceToLandmark > alertDistance) {
                                    // For example, 1500 m away with a 500 m alert and an approach
                                    // speed of 25 m/s gives 40 s.
                                    countdown = (distanceToLandmark - alertDistance) / approachSpeed;
                                    alarmActive = false;
                                } else {
                                    alarmActive = true;
                                    countdown = 0d;
                                }
                            } else {
                                // Without a fix the countdown keeps running down from the last
                                // estimate. The alarm fires once it is at 1 s or less.
                                if(countdown > 1d) {
                                    alarmActive = false;
                                } else {
                                    alarmActive = true;
                                    countdown = 0d;
                                }                                
                            }
                            
                            tickFlash();
                            
                        }
                        
                        callback.repaint();
                        
                        if(alarmActive) {
                            // Called on every tick for as long as alarmActive stays true.
                            callback.notifyArrived();                        
                        }

                    }
                    
                try {
                    // An interrupt is only logged and the loop continues.
                    sleep(getRefreshSeconds() * 1000);
                } catch (InterruptedException ie) {
                    System.out.println("Method: runTimer");
                }

                }
                
            }
            
        }.start();
        
    }
    
    /**
     * Get the number of seconds between user interface updates.
     * 
     * @return returns the number of seconds between user interface updates.
     */
    public static int getRefreshSeconds() {
        return refreshSeconds;
    }

}
