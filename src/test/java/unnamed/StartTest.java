package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The splash. Its 3 s timeout leads on to the main screen, as every other test class starts.
 */
public class StartTest extends RunningApp {

    @Test
    public void splashAfterFirstUpdateAndExitEndsTheMidlet() throws Exception {
        // Only this class looks before the 3 s splash timeout, and awaitScreen returns at once
        // while the splash is still up.
        AboutForm splash = awaitScreen(AboutForm.class);
        assertEquals("Continue|Exit|", labels(splash));
        assertTrue(text(splash).contains("DropZone (unreg.)|version 1.2|"));

        press("Exit");

        await("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
