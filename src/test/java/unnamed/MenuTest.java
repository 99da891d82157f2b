/*
 * Exercises the main canvas menu through its Settings, Select unit, Register and About commands.
 * Some tests call Session directly for settings storage, unlock-code checks and the countdown and
 * alarm computation. After a gps line or a saved setting, tests poll the painted text or session
 * fields until they update.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.location.Landmark;
import javax.microedition.location.QualifiedCoordinates;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The main menu's commands, and the settings and licence rules under them. */
public class MenuTest extends RunningApp {

    /**
     * 57 N 12 E, with altitude and accuracies 0: the point the destination tests store as "Field".
     */
    private static final QualifiedCoordinates FIELD = new QualifiedCoordinates(57, 12, 0, 0, 0);

    private MainCanvas main;

    @Before
    public void mainScreen() throws Exception {
        main = toMainScreen();
    }

    /**
     * Expects the Settings form to be current; fields 0, 1 and 2 are max speed, range limit and
     * timeout minutes, in saveSettings' argument order.
     */
    private void fillSettings(String speed, String range, String minutes) throws Exception {
        Form settings = (Form) current();
        field(settings, 0).setString(speed);
        field(settings, 1).setString(range);
        field(settings, 2).setString(minutes);
        press("Save");
    }

    @Test
    public void settingsReplaceBadFieldsByTheirMaximumOrSave() throws Exception {
        session.saveSettings(100, 600, 12);
        press("Settings");
        Form settings = awaitScreen(Form.class);
        assertEquals("100", field(settings, 0).getString());

        // Empty speed shows "250", 32001 shows "32000" and -1 minutes shows "250". Each bad field
        // is reset to its maximum, the form stays current, and the stored 600 range is untouched.
        fillSettings("", "32001", "-1");
        assertEquals("250", field(settings, 0).getString());
        assertEquals("32000", field(settings, 1).getString());
        assertEquals("250", field(settings, 2).getString());
        assertTrue(current() == settings);
        assertEquals(600, session.alarmDistanceSetting);

        // All three values are valid, so Save stores them and returns to the main canvas.
        fillSettings("36", "1000", "20");
        awaitScreen(MainCanvas.class);
        assertEquals(36, session.speedSetting);
        assertEquals(1000d, session.alertDistance, 0d);
        assertEquals(20, session.getTimeoutMinutes());
    }

    @Test
    public void unitsChangeTheSettingsLabelsAndTheMainScreen() throws Exception {
        session.saveSettings(90, 500, 10);
        session.landmark = new Landmark("Field", "", FIELD, null);
        gps("57.0135 12.0");
        await("1501 m", () -> text(main).contains("|1501 m|Range limit|500 m|"));

        press("Select unit");
        ((ChoiceGroup) awaitScreen(Form.class).get(0)).setSelectedIndex(1, true);
        press("Save");
        awaitScreen(MainCanvas.class);

        assertEquals(1, session.unitSetting);
        // 1501.1 m / 0.9144 ≈ 1641.6 yd, shown as "1641 yd"; the range number 500 stays and only
        // its unit changes.
        await("yards", () -> text(main).contains("|1641 yd|Range limit|500 yd|"));
        gps("57.18 12.0");
        // 20015 m / 1609.344 ≈ 12.437 miles, truncated to "12.43".
        await("miles", () -> text(main).contains("|12.43 miles|"));
        press("Settings");
        Form settings = awaitScreen(Form.class);
        assertEquals("Max speed [mph]:", field(settings, 0).getLabel());
        assertEquals("Range limit [yd]:", field(settings, 1).getLabel());
    }

    @Test
    public void wrongRegistrationCodeFails() throws Exception {
        press("Register");
        field(awaitScreen(Form.class), 0).setString("ABCDEFGH");

        // Register on the form checks the code; on failure an alert appears and the session stays
        // locked.
        press("Register");

        assertEquals("Registration failed", ((Alert) current()).getTitle());
        assertTrue(session.isLocked());
        press("OK");
        awaitScreen(MainCanvas.class);
    }

    @Test
    public void unregisteredMenuOffersRegisterInPlaceOfTheArchive() throws Exception {
        text(main);
        assertTrue(labels(main).contains("|Register|"));
        assertFalse(labels(main).contains("Select Landmark archive"));
    }

    @Test
    public void aboutBackReturnsToTheMainScreen() throws Exception {
        press("About");
        AboutForm about = awaitScreen(AboutForm.class);
        assertEquals("Back|", labels(about));

        press("Back");

        awaitScreen(MainCanvas.class);
    }

    @Test
    public void codesFailingLengthRangeOrChecksumKeepTheLock() {
        // Every code here must be refused; the first is one character shorter than the others.
        assertFalse(session.tryUnlock("AA1ACA2"));
        assertFalse(session.tryUnlock("AA0ACA2W"));
        assertFalse(session.tryUnlock("AA1AFA2S"));
        assertFalse(session.tryUnlock("aa1aca2a"));
        assertTrue(session.isLocked());
    }

    @Test
    public void settingsStoreZeroAsDefaultAndDistanceInTwoBytes() {
        session.saveSettings(200, 1000, 7);
        assertEquals(200, session.speedSetting);
        assertEquals(1000, session.alarmDistanceSetting);
        assertEquals(7, session.getTimeoutMinutes());

        // Zeros restore speed 90 and range 500, while the timeout keeps its earlier 7.
        session.saveSettings(0, 0, 0);
        assertEquals(90, session.speedSetting);
        assertEquals(500, session.alarmDistanceSetting);
        assertEquals(7, session.getTimeoutMinutes());

        session.saveSettings(90, 70000, 7);
        // 70000 is capped at 65000, which fits an unsigned 16-bit value (at most 65535).
        assertEquals(65000, session.alarmDistanceSetting);
    }

    /** The estimate is (distance - range) / speed; imperial takes yards and mph. */
    @Test
    public void countdownAndAlarmFollowRangeSpeedAndUnit() throws Exception {
        session.saveUnit(0);
        session.saveSettings(36, 1000, 10);
        session.landmark = new Landmark("Field", "", FIELD, null);
        gps("57.03 12.0");
        // 0.03° of latitude ≈ 3336 m. In metric, 36 km/h is 10 m/s, so (3336 - 1000) / 10 ≈ 234 s.
        double far = new QualifiedCoordinates(57.03, 12.0, 0, 0, 0).distance(FIELD);
        await("metric estimate", () -> Math.abs(session.countdown - (far - 1000) / 10) < 1e-3);

        session.saveUnit(1);
        // Imperial reads 1000 as yards (914.4 m) and 36 as mph (≈ 16.09 m/s): (3336 - 914.4) /
        // 16.09 ≈ 150 s.
        await("imperial estimate", () -> Math.abs(session.countdown
                                                  - (far - 914.4) / (36 / 2.23693629)) < 1e-3);

        gps("57.0085 12.0");
        // 57.0085 is ≈ 945 m away: (945 - 914.4) / 16.09 ≈ 1.9 s, still outside 1000 yd, so no
        // alarm.
        await("945 m: outside 1000 yd", () -> session.countdown > 1 && session.countdown < 3);
        assertFalse(session.alarmActive);
        session.saveUnit(0);
        // In metric, 945 m is inside 1000 m, so the alarm starts and the countdown is held at 0.
        await("945 m: inside 1000 m", () -> session.alarmActive);
        assertEquals(0d, session.countdown, 0d);
    }
}
