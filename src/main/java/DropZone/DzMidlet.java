/*
 * Sets up the application: startApp takes the display and, only when location is supported, asks
 * AppManager to set up a location provider for this MIDlet. The other screens are then created
 * through three calls that must run in order. providerSelectedEvent creates the Session.
 * firstLocationUpdateEvent reads it to show the AboutForm. cont builds the MainCanvas and
 * registers it as the session callback. Both of the later calls fail while session is still null.
 * destroyApp resets the provider.
 */
package DropZone;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.AboutForm;
import unnamed.AppManager;
import unnamed.MainCanvas;
import unnamed.Session;

/**
 * The Dropzone MIDlet
 */
public class DzMidlet extends MIDlet
{
    /**
     * Static so other screens can reach it through getDisplay; it stays null until startApp runs.
     */
    private static Display display = null;
    private Session session = null;
    /**
     * Makes session creation and the first read of session exclusive of each other.
     */
    private Object lock = new Object();

    public String version = "1.2";

    public DzMidlet getInstance()
    {
        return this;
    }

    /**
     * Start the MIDlet.
     * @throws javax.microedition.midlet.MIDletStateChangeException
     */
    public void startApp() throws MIDletStateChangeException
    {
        display = Display.getDisplay(this);

        if (AppManager.isLocationSupported()) {
            AppManager.getInstance().initProvider(this);
        }
    }

    /**
     * Pause the MIDlet.
     */
    public void pauseApp()
    {
    }

    /**
     * Terminate the MIDlet.
     *
     * @param unconditional Force shutdown or not
     */
    public void destroyApp(boolean unconditional)
    {
        // Any exception from the reset is dropped so that shutdown always completes.
        try {
            AppManager.getInstance().resetProvider();
        } catch (Exception e) {
        }
    }

    public static Display getDisplay()
    {
        return display;
    }

    public void providerSelectedEvent() {
        synchronized(lock) {
            session = new Session(this);
        }
    }

    public void firstLocationUpdateEvent() {
        synchronized(lock) {
            boolean unregistered = session.isLocked();

            AboutForm about = new AboutForm(this, null, 0, unregistered);
            display.setCurrent(about);
        }

    }

    public void cont()
    {
        MainCanvas mainCanvas = new MainCanvas(this, session);
        // HelpCanvas reaches the destination list through this callback, so it must be set before
        // that canvas is used.
        session.callback = mainCanvas;
        display.setCurrent(mainCanvas);
    }

}
