/*
 * Drives the running app through the destination flow. This covers the landmark list that key 5
 * opens on the main canvas, its New, Update, Delete, Select and Help commands, and the editor
 * form's input checks. It also covers what the main canvas shows once a destination is selected,
 * with and without a GPS fix. Results are read from the current screen, the painted canvas text,
 * session fields and the landmark archive, polling with await after each step whose effect is
 * checked. Setup empties the archive, because addLandmark expects the list to grow to exactly one
 * entry.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DestinationTest extends RunningApp {

    /**
     * The canvas returned by toMainScreen in setup; text(main) reads what its paint method draws.
     */
    private MainCanvas main;

    /** Each test starts on the main screen with no destination, no landmark and no fix. */
    @Before
    public void noDestination() throws Exception {
        // "-" in the track file drops the fix. Waiting for hasLocation to turn false and clearing
        // lastCoordinates keeps an earlier test's fix from prefilling the editor or showing a
        // distance.
        gps("-");
        await("no fix", () -> !session.hasLocation());
        session.lastCoordinates = null;
        main = toMainScreen();
        LandmarkArchive archive = LandmarkArchive.getInstance();
        // Deletes index 0 until count() reports zero, so the list starts empty and addLandmark's
        // size == 1 check holds.
        while (archive.count() > 0) {
            archive.deleteLandmark(LandmarkArchive.getLandmark(0));
        }
    }

    /**
     * Fields 0, 1 and 2 of the landmark editor are name, latitude and longitude; the coordinates
     * take "dd:mm:ss.ff" or "dd:mm.ffff", with a leading minus for south or west.
     */
    private static void type(Form form, String name, String latitude, String longitude) {
        field(form, 0).setString(name);
        field(form, 1).setString(latitude);
        field(form, 2).setString(longitude);
    }

    private List openList() throws Exception {
        main.keyPressed(Canvas.KEY_NUM5);
        return awaitScreen(List.class);
    }

    private Form openNew() throws Exception {
        openList();
        press("New");
        return awaitScreen(Form.class);
    }

    /**
     * Works only while the list is empty: it waits for the saved landmark to be the single entry,
     * and returns that list so later presses act on it.
     */
    private List addLandmark(String name, String latitude, String longitude) throws Exception {
        Form editor = openNew();
        type(editor, name, latitude, longitude);
        press("Save");
        await(name + " listed", () -> current() instanceof List && ((List) current()).size() == 1);
        return (List) current();
    }

    /** Selects a landmark Field at 57 N 12 E with a fix 1501 m north of it. */
    private void selectFieldFrom1501m() throws Exception {
        // 0.0135° of latitude on a 6371 km sphere is 0.0135 × 111195 m ≈ 1501.1 m, painted
        // truncated as "1501 m".
        gps("57.0135 12.0");
        // Waiting for the fix before Select makes the main canvas show a distance rather than the
        // no-GPS timer alert.
        await("a fix", () -> session.hasLocation());
        addLandmark("Field", "57:00:00.00", "12:00:00.00");
        press("Select");
        awaitScreen(MainCanvas.class);
    }

    /**
     * Polls until the current screen is an Alert with exactly this text, so a different message
     * fails after the default 10 s.
     */
    private Alert awaitAlert(String text) throws Exception {
        await(text, () -> current() instanceof Alert
                           && ((Alert) current()).getString().equals(text));
        return (Alert) current();
    }

    @Test
    public void keyWithoutDestinationOpensEmptyList() throws Exception {
        // Confirms that setup left no destination set.
        assertTrue(text(main).contains("Destination not set"));

        List list = openList();

        assertEquals("Set destination:", list.getTitle());
        assertEquals(0, list.size());
        assertEquals("New|Help|Back|", labels(list));
    }

    @Test
    public void newDestinationStartsAtTheFixAndIsSaved() throws Exception {
        // The editor prefills from this fix: 0.70674722° = 42.4048 min, and 0.4048 min = 24.29 s,
        // giving "57:42:24.29".
        gps("57.70674722 11.96827778");
        await("a fix", () -> session.lastCoordinates != null);

        Form editor = openNew();
        assertEquals("57:42:24.29", field(editor, 1).getString());
        assertEquals("11:58:05.80", field(editor, 2).getString());
        field(editor, 0).setString("Field");
        press("Save");

        List list = awaitScreen(List.class);
        assertEquals("Field", list.getString(0));
        assertEquals(1, LandmarkArchive.getInstance().count());
    }

    @Test
    public void missingOrBadFieldsSaveNothing() throws Exception {
        Form editor = openNew();
        // Without a fix the latitude field starts as the format hint itself, which a later save
        // rejects as a value.
        assertEquals("dd:mm:ss.ff", field(editor, 1).getString());

        press(editor, "Save");
        awaitAlert("Value for required field Name is missing.");

        type(editor, "Field", "", "12:00.0000");
        press(editor, "Save");
        awaitAlert("Value for required field Latitude is missing.");

        type(editor, "Field", "dd:mm:ss.ff", "12:00.0000");
        press(editor, "Save");
        awaitAlert("Latitude out of range");

        // 60 minutes is refused even though the total, 13°, would be a valid longitude.
        type(editor, "Field", "57:00:00.00", "12:60:00.00");
        press(editor, "Save");
        awaitAlert("Longitude out of range");

        // None of the four refused saves may have stored a landmark.
        assertEquals(0, LandmarkArchive.getInstance().count());
    }

    @Test
    public void updateRenamesAndMoves() throws Exception {
        addLandmark("Field", "57:00:00.00", "12:00:00.00");
        press("Update");
        Form editor = awaitScreen(Form.class);
        assertEquals("Field", field(editor, 0).getString());
        assertEquals("57:00:00.00", field(editor, 1).getString());

        // "57:30.0000" is degrees and decimal minutes, 57 + 30/60 = 57.5; "-12:15:00.00" is west,
        // -(12 + 15/60) = -12.25.
        type(editor, "Runway", "57:30.0000", "-12:15:00.00");
        press("Save");

        await("Runway listed", () -> current() instanceof List
                                     && ((List) current()).getString(0).equals("Runway"));
        assertEquals(57.5, LandmarkArchive.getLandmark(0).getQualifiedCoordinates().getLatitude(),
                     1e-9);
        assertEquals(-12.25,
                     LandmarkArchive.getLandmark(0).getQualifiedCoordinates().getLongitude(),
                     1e-9);
    }

    @Test
    public void deleteOnlyAfterConfirmation() throws Exception {
        addLandmark("Field", "57:00:00.00", "12:00:00.00");

        // The first Delete only asks; Cancel must leave the single landmark in place.
        press("Delete");
        assertEquals("Do you really want to delete landmark?", ((Alert) current()).getString());
        press("Cancel");
        await("the list again", () -> current() instanceof List);
        assertEquals(1, ((List) current()).size());

        // Delete on the list, then Delete on the confirmation alert, removes it.
        press("Delete");
        press("Delete");
        await("an empty list", () -> current() instanceof List && ((List) current()).size() == 0);
        assertEquals(0, LandmarkArchive.getInstance().count());
    }

    @Test
    public void helpOkReturnsToTheList() throws Exception {
        openList();
        press("Help");
        HelpCanvas help = awaitScreen(HelpCanvas.class);
        assertTrue(text(help).contains("Help on Landmarks"));

        // OK on the help canvas leads back to the titled list, not to the main screen.
        press("OK");

        assertEquals("Set destination:", awaitScreen(List.class).getTitle());
    }

    @Test
    public void selectWithFixShowsTheDistanceAsItChanges() throws Exception {
        selectFieldFrom1501m();

        // An exact match: the painted strings come as label and value pairs, with the 500 m range
        // limit last.
        await("1501 m", () -> text(main).equals(
            "Destination|Field|Distance|1501 m|Range limit|500 m|"));
        // 0.18° north is 0.18 × 111195 ≈ 20015 m, shown as "20.01 km" with the third decimal
        // dropped.
        gps("57.18 12.0");
        await("20.01 km", () -> text(main).contains("|20.01 km|"));
    }

    @Test
    public void selectWithoutFixArmsTheDefaultTimer() throws Exception {
        addLandmark("Field", "57:00:00.00", "12:00:00.00");

        press("Select");

        awaitAlert("GPS position not available, default timer will be used.");
        // The default is 600 s, matching the "10" minutes prefilled in the Timer form; 1 s of
        // tolerance allows for elapsed time.
        assertEquals(600d, session.countdown, 1d);
        press("Set timer");
        Form timer = awaitScreen(Form.class);
        assertEquals("Timer", timer.getTitle());
        assertEquals("10", field(timer, 0).getString());
        press("OK");
        awaitScreen(MainCanvas.class);
        // 600 s paints as "10:00", so a few seconds later the countdown reads "09:5x".
        await("the countdown running",
              () -> text(main).matches("Destination\\|Field\\|Timer\\|09:5\\d\\|.*"));
    }

    /** Timer mode: Update timer takes 0..250 minutes, and the timer running out is an arrival. */
    @Test
    public void updateTimerAcceptsZeroTo250Minutes() throws Exception {
        addLandmark("Field", "57:00:00.00", "12:00:00.00");
        press("Select");
        // OK on the no-GPS alert, without Set timer, still enters timer mode.
        press("OK");
        await("timer mode", () -> text(main).contains("|Timer|")
                                  && labels(main).contains("Update timer"));

        press(main, "Update timer");
        Form timer = awaitScreen(Form.class);
        // Out-of-range and empty input are both replaced by the maximum 250, and the form stays
        // current, so no value is applied.
        field(timer, 0).setString("251");
        press("OK");
        assertEquals("250", field(timer, 0).getString());
        field(timer, 0).setString("");
        press("OK");
        assertEquals("250", field(timer, 0).getString());
        assertTrue(current() == timer);

        field(timer, 0).setString("2");
        press("OK");
        awaitScreen(MainCanvas.class);
        // 2 minutes is 120 s, with 2 s of tolerance for elapsed time.
        assertEquals(120d, session.countdown, 2d);

        press(main, "Update timer");
        // A timer of 0 expires at once and raises the same alert as reaching the destination.
        field(awaitScreen(Form.class), 0).setString("0");
        press("OK");
        awaitAlert("You have arrived!");
        assertTrue(text(main).contains("|Timer expired!|"));
    }

    @Test
    public void arrivalAlarmsInsideTheRangeAndAgainOnTheNextApproach() throws Exception {
        selectFieldFrom1501m();

        // 57.004 is 0.004 × 111195 ≈ 445 m from the field, inside the 500 m range.
        gps("57.004 12.0");
        Alert alert = awaitAlert("You have arrived!");
        assertTrue(text(main).contains("|Arrived!|"));
        press("OK");
        awaitScreen(MainCanvas.class);

        // Going back out to 1501 m must clear alarmActive. Only then does the next approach raise
        // a new Alert, which the identity check below tells apart from the first.
        gps("57.0135 12.0");
        await("leaving", () -> !session.alarmActive && text(main).contains("|1501 m|"));
        gps("57.004 12.0");
        await("a second alarm", () -> current() instanceof Alert && current() != alert);
        press("Cancel");
        awaitScreen(MainCanvas.class);
    }

    @Test
    public void unregisteredAppKeepsOneDestination() throws Exception {
        addLandmark("Field", "57:00:00.00", "12:00:00.00");

        // With one landmark stored, New is refused by a "Not supported" alert, and the archive
        // keeps its single entry.
        press("New");

        assertEquals("Not supported", ((Alert) current()).getTitle());
        assertEquals(1, LandmarkArchive.getInstance().count());
    }

    @Test
    public void keyFlashesAndADestinationBlinksEvery31Seconds() throws Exception {
        selectFieldFrom1501m();
        // Offset into the printed output, so lines from setup and earlier tests are ignored.
        int mark = printed().length();

        main.keyPressed(Canvas.KEY_NUM5);

        // DeviceControl.setLights prints "lights num level". The key press sets level 50 at once,
        // and no blink to level 1 has happened yet.
        assertTrue(printed().substring(mark).contains("lights 0 50"));
        assertFalse(printed().substring(mark).contains("lights 0 1"));
        // 33 s leaves 2 s over a 31 s blink period for level 1 followed by level 0.
        await("a blink", 33, () -> printed().substring(mark).contains("lights 0 1\nlights 0 0"));
    }
}
