/*
 * Checks that Exit on the main screen asks for confirmation, that Cancel keeps the same MIDlet
 * current, and that OK ends it.
 */
package unnamed;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ExitTest extends RunningApp {

    @Test
    public void exitAsksAndOkEndsTheMidlet() throws Exception {
        toMainScreen();

        press("Exit");
        assertEquals("Do you really want to exit?", ((Alert) current()).getString());
        press("Cancel");
        awaitScreen(MainCanvas.class);
        // An identity check: Cancel must not have replaced or ended the MIDlet instance.
        assertTrue(MIDletBridge.getCurrentMIDlet() == midlet);

        press("Exit");
        press("OK");

        await("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
