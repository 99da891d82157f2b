/*
 * Edits the destination landmarks stored in LandmarkArchive using two screens. One is a List,
 * filled by show. The other is this Form, which fillForm fills with name and coordinate fields. A
 * single commandAction handles commands from both screens and from their alerts. Select stores the
 * chosen landmark in the session, and New or Update open the editor. Save builds a Landmark with
 * buildLandmark, writes it to the archive and returns to the list. selectedIndex carries the index
 * of the landmark being edited from Update to Save, with 0xFFFF meaning none.
 */
package unnamed;

import DropZone.DzMidlet;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.location.AddressInfo;
import javax.microedition.location.Coordinates;
import javax.microedition.location.Landmark;
import javax.microedition.location.LandmarkException;
import javax.microedition.location.QualifiedCoordinates;

/**
 * Lists the stored destination landmarks and lets the user
 * select, create, update or delete them.
 */
public final class DestinationForm extends Form
    implements CommandListener
{
    /**
     * Sets the capacity of the name field and is also the cut-off for stored names that are
     * longer.
     */
    private static int maxNameLength = 20;

    private TextField nameField      = new TextField("Name:", "", maxNameLength, TextField.ANY);

    /**
     * Both fields accept any text, because the degree:minute:second strings contain colons and
     * dots that a numeric field would refuse; buildLandmark parses them later.
     */
    private TextField latitudeField  = new TextField("Latitude (e.g 57:42:24.29):", "", 30, TextField.ANY);
    private TextField longitudeField = new TextField("Longitude (e.g. 11:58:05.80):", "", 30, TextField.ANY);

    /**
     * IMPLICIT, so choosing an item fires whatever command setSelectCommand registered.
     */
    private List landmarkList = new List("Set destination:", List.IMPLICIT);

    private Command selectCommand       = new Command("Select", Command.ITEM, 1);
    private Command newCommand          = new Command("New", Command.ITEM, 1);
    private Command updateCommand       = new Command("Update", Command.ITEM, 1);
    private Command deleteCommand       = new Command("Delete", Command.ITEM, 1);
    private Command helpCommand         = new Command("Help", Command.ITEM, 1);
    private Command backCommand         = new Command("Back", Command.BACK, 1);
    private Command cancelCommand       = new Command("Cancel", Command.CANCEL, 1);
    private Command saveCommand         = new Command("Save", Command.OK, 1);
    /**
     * Has the same label as saveCommand but is a separate object, because commandAction compares
     * by identity to tell an update from an add; okUnsupportedCommand is separated from okCommand
     * the same way.
     */
    private Command saveUpdateCommand   = new Command("Save", Command.OK, 1);
    private Command confirmDeleteCommand= new Command("Delete", Command.OK, 1);
    private Command okCommand           = new Command("OK", Command.CANCEL, 1);
    private Command okUnsupportedCommand= new Command("OK", Command.CANCEL, 1);
    private Command setTimerCommand     = new Command("Set timer", Command.OK, 1);


    /**
     * 0xFFFF means no landmark is chosen for update; updateCommand sets it, and buildLandmark(0)
     * and cancel reset it.
     */
    public int selectedIndex = 0xFFFF;

    private Displayable returnScreen = null;

    private Session session = null;

    public DestinationForm(Displayable displayable, Session s)
    {
        super("Destination Editor");

        returnScreen = displayable;
        session = s;

        addCommand(backCommand);

        setCommandListener(this);
        landmarkList.setCommandListener(this);
    }

    /**
     * newLandmark 0 opens the editor for updating the landmark at selectedIndex, and 1 opens it
     * for a new one; any other value leaves the command set as it was.
     */
    private void fillForm(QualifiedCoordinates coords, int newLandmark)
    {
        session.flashLights();
        session.lightsEnabled = false;

        if (coords != null) {
            double lat = coords.getLatitude();

            // Uses the same colon-separated degree:minute:second form that buildLandmark converts
            // back to a double.
            latitudeField.setString(Coordinates.convert(lat,
                        Coordinates.DD_MM_SS));

            double lon = coords.getLongitude();
            longitudeField.setString(Coordinates.convert(lon,
                        Coordinates.DD_MM_SS));

        } else {
            // The placeholder is not empty, so findMissingField lets it through, and only
            // Coordinates.convert decides whether the text is accepted.
            latitudeField.setString("dd:mm:ss.ff");
            longitudeField.setString("dd:mm:ss.ff");
        }

        nameField.setString("");

        // Clears the form before appending, so repeated calls do not stack a second copy of the
        // fields.
        deleteAll();

        append(nameField);
        append(latitudeField);
        append(longitudeField);

        if (newLandmark == 0) { // no new, add name too; updating
            // Relies on updateCommand having already stored the list index in selectedIndex.
            Landmark landmark = LandmarkArchive.getLandmark(selectedIndex);

            if (landmark != null) {

                // long names are cut to maxNameLength - 1 characters
                if (landmark.getName().length() > maxNameLength) {
                    // TextField.setString throws if the text exceeds the field's 20-character
                    // capacity; a 25-character name becomes its first 19 characters, while a name
                    // of exactly 20 fits whole.
                    nameField.setString(landmark.getName().substring(0, maxNameLength-1));
                } else {
                    nameField.setString(landmark.getName());
                }
            }

            // Swaps in the commands for update mode; removing a command that is not present does
            // nothing, so the order of previous screens does not matter.
            removeCommand(saveCommand);
            removeCommand(backCommand);
            removeCommand(updateCommand);

            addCommand(saveUpdateCommand);
            addCommand(cancelCommand);

        } else if (newLandmark == 1) { // no name, not updating
            removeCommand(saveUpdateCommand);
            removeCommand(updateCommand);
            removeCommand(backCommand);

            addCommand(saveCommand);
            addCommand(cancelCommand);
        }

        DzMidlet.getDisplay().setCurrent(this);
    }

    /**
     * Returns null when the resource cannot be read; List.append accepts a null image, so the list
     * is still filled, just without icons.
     */
    private Image loadImage(String path) {
        Image img = null;
        try {

            img = Image.createImage(path);

        } catch (IOException ioe) {
                System.out.println("Method: loadImage");
                ioe.printStackTrace();
        }

        return img;
    }

    /**
     * Shows the DestinationForm to user.
     */
    public final void show()
    {
        Image bullseyeImage = loadImage("/bullseye.gif");

        session.flashLights();
        session.lightsEnabled = false;

        // Empties the list first so that each call rebuilds it from the archive's current
        // contents.
        landmarkList.deleteAll();

        Enumeration landmarks = null;
        Landmark    landmark  = null;

        // When the archive returns no enumeration, the list object is replaced by a fresh one with
        // no Select, Update or Delete; later getSelectedIndex calls then read that new object.
        if ((landmarks = LandmarkArchive.getInstance().getLandmarks()) !=
            null) {

            while (landmarks.hasMoreElements()) {
                landmark = (Landmark) landmarks.nextElement();
                landmarkList.append(landmark.getName(), bullseyeImage);
            }

            // Pressing the select key on an item now sends selectCommand. Adding commands that are
            // already present repeats harmlessly on every call.
            landmarkList.setSelectCommand(selectCommand);
            landmarkList.addCommand(selectCommand);
            landmarkList.addCommand(newCommand);
            landmarkList.addCommand(updateCommand);
            landmarkList.addCommand(deleteCommand);
            landmarkList.addCommand(helpCommand);
            landmarkList.addCommand(backCommand);

        } else {
            landmarkList = new List("Set destination:", List.IMPLICIT);
            landmarkList.addCommand(newCommand);
            landmarkList.addCommand(helpCommand);
            landmarkList.addCommand(backCommand);
            landmarkList.setCommandListener(this);
        }

        DzMidlet.getDisplay().setCurrent(landmarkList);
    }

    /**
     * Checks name, then longitude, then latitude, and returns the label of the first empty field,
     * or null when all three hold text.
     */
    private String findMissingField()
    {
        String retString = null;

        if (nameField.getString().equals("")) {
            retString = "Name";
        } else if (longitudeField.getString().equals("")) {
            retString = "Longitude";
        } else if (latitudeField.getString().equals("")) {
            retString = "Latitude";
        }

        return retString;
    }

    /**
     * With 1 it creates a new Landmark; otherwise it changes the archived landmark at
     * selectedIndex in place and clears selectedIndex. It returns null after showing an alert on
     * any empty or unparsable field.
     */
    private Landmark buildLandmark(int newLandmark)
    {
        double lat = 0.0;
        double lon = 0.0;
        String missingField  = null;

        Alert alert = null;
        Landmark newLandmarkObj = null;

        if ((missingField = findMissingField()) != null) {

            alert = new Alert("Error", "Value for required field "
                                         + missingField
                                         + " is missing.", null, AlertType.ERROR);

            alert.setTimeout(3000);
            DzMidlet.getDisplay().setCurrent(alert, this);

            return null;
        }

        try {
            System.out.println("S:" + latitudeField.getString()); 
            // In the location API, IllegalArgumentException covers both bad syntax and values
            // outside -90..90, and a null string gives NullPointerException; longitude below uses
            // -180..180.
            lat = Coordinates.convert(latitudeField.getString());

        } catch (IllegalArgumentException iae) { // -90 <= x <= 90
            alert = new Alert("Error", "Latitude out of range", null, AlertType.ERROR);
            alert.setTimeout(3000);
            DzMidlet.getDisplay().setCurrent(alert);
            return null;

        } catch (NullPointerException npe) {
            alert = new Alert("Error", "Latitude format is bad", null, AlertType.ERROR);
            alert.setTimeout(3000);
            DzMidlet.getDisplay().setCurrent(alert);
            return null;
        }

        try {
            lon = Coordinates.convert(longitudeField.getString());

        } catch (IllegalArgumentException iae) { // -180 <= x <= 180
            alert = new Alert("Error", "Longitude out of range", null, AlertType.ERROR);
            alert.setTimeout(3000);
            DzMidlet.getDisplay().setCurrent(alert);
            return null;

        } catch (NullPointerException npe) {
            alert = new Alert("Error", "Longitude format is bad", null, AlertType.ERROR);
            alert.setTimeout(3000);
            DzMidlet.getDisplay().setCurrent(alert);
            return null;
        }

        // Hand-entered points get a zero altitude with fixed accuracies of 100 m horizontal and
        // 1000 m vertical.
        float altitude  = 0.0F;
        float horizontal  = 100.0F;
        float vertical  = 1000.0F;

        QualifiedCoordinates newCoords = new QualifiedCoordinates(
                lat, lon, altitude, horizontal, vertical);

        AddressInfo address = null;

        if (newLandmark == 1) {
            address = new AddressInfo();
            newLandmarkObj = new Landmark(nameField.getString(), "", newCoords, address);

        } else { // update
            // Modifies the object returned by getLandmark, which updateLandmark then writes back.
            newLandmarkObj = LandmarkArchive.getLandmark(selectedIndex);
            newLandmarkObj.setName(nameField.getString());
            newLandmarkObj.setQualifiedCoordinates(newCoords);

            // reset selected index (for update)
            selectedIndex = 0xFFFF;
        }

        return newLandmarkObj;
    }

    /**
     * Handles all commands.
     */
    public final void commandAction(Command c, Displayable d/* sender */)
    {
        // alert is reinstantiated in each test.
        Alert alert = null;
        // Commands arrive from the list, the editor form and several alerts, and they are told
        // apart only by object identity.
        Landmark landmark = null;
        // Any command on this form or its alerts flashes the light first.
        session.flashLights();

        // at this point, back is executed.
        if (c == backCommand || c == okCommand) {
            // Back and OK return without turning the blink back on.
            DzMidlet.getDisplay().setCurrent(returnScreen);
            return;
        } else if (c == cancelCommand || c == okUnsupportedCommand) {
            // back to the start form; show()
            selectedIndex = 0xFFFF;
            // Shows the list again, so Cancel from the editor, from the delete confirmation or
            // from the unsupported alert all land there.
            show();
            return;
        }

        // select event
        if (c == selectCommand) {

            // The list position is passed straight to getLandmark, which depends on show having
            // appended names in archive order.
            int index = landmarkList.getSelectedIndex();
            landmark = LandmarkArchive.getLandmark(index);

            // The chosen landmark becomes the session's destination whether or not a position fix
            // exists.
            session.landmark = landmark;

            // With a fix the list closes at once. Without one, a warning starts the default
            // countdown, and Set timer opens a TimerForm to change it.
            if (session.hasLocation()) {
                DzMidlet.getDisplay().setCurrent(returnScreen);
                session.lightsEnabled = true;
            } else { // no position yet; the default timer is used
                String imageName = "/timer2.gif";
                Image img = null;

                try {
                    img = Image.createImage(imageName);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

                alert = new Alert("Warning", "GPS position not available, default timer will be used.", img, AlertType.WARNING);
                // Converts minutes to seconds; a 5-minute timeout gives 300.
                session.setCountdown(session.getTimeoutMinutes() * 60);
                alert.addCommand(okCommand);
                alert.addCommand(setTimerCommand);
                alert.setTimeout(5000);
                alert.setCommandListener(this);
                DzMidlet.getDisplay().setCurrent(alert, this);
                session.lightsEnabled = true;
            }
            return;

        // delete event
        } else if (c == confirmDeleteCommand) {
            // Deletes the item selected when Delete was pressed, because the confirmation alert
            // leaves the list selection unchanged.
            int index;
            try {
                index = landmarkList.getSelectedIndex();
                landmark = LandmarkArchive.getLandmark(index);

                LandmarkArchive.getInstance().deleteLandmark(landmark);

            } catch (IOException ioe) {
                alert = new Alert("Error", "I/O Error during operation", null, AlertType.ERROR);
                alert.setTimeout(3000);
                DzMidlet.getDisplay().setCurrent(alert);

            } catch (LandmarkException le) {
                alert = new Alert("Error", "landmark can not be found from the landmark store.",
                        null, AlertType.ERROR);
                alert.setTimeout(3000);
                DzMidlet.getDisplay().setCurrent(alert);

            } catch (Exception le) {
                System.out.println(
                        "okDeleteCmd caught: " + le);
            }

            // show all current landmarks.
            show();
            return;

        } else if (c == deleteCommand) {
            session.flashLights();
            // The cancelCommand on this alert goes through the cancel branch and back to the list,
            // and confirmDeleteCommand performs the deletion.
            alert = new Alert("Confirmation", "Do you really want to delete landmark?", null, AlertType.WARNING);
            alert.addCommand(cancelCommand);
            alert.addCommand(confirmDeleteCommand);
            alert.setTimeout(5000);
            alert.setCommandListener(this);
            DzMidlet.getDisplay().setCurrent(alert, this);

            return;

        } else if (c == updateCommand) {
            // edit the selected landmark
            int index = landmarkList.getSelectedIndex();
            // Kept so that saveUpdateCommand, which arrives later from the editor form, knows
            // which landmark to overwrite.
            selectedIndex = index;
            QualifiedCoordinates coords = LandmarkArchive.
                                          getLandmark(index).getQualifiedCoordinates();

            fillForm(coords, 0);
            return;

        } else if (c == helpCommand) {
            // The help canvas's OK returns to the list through session.callback rather than to
            // this form directly.
            HelpCanvas helpCanvas = new HelpCanvas(this, session);
            DzMidlet.getDisplay().setCurrent(helpCanvas);
            return;

            // new event
        } else if (c == newCommand) {

            // A locked session allows one stored landmark; with at least one already stored, only
            // the unsupported alert appears.
            if (session.isLocked()) {

                if (LandmarkArchive.getInstance().count() > 0) {

                    alert = new Alert("Not supported", "Only one destination supported in the unregistered version! Visit www.jumpguide.example to get your license.", null, AlertType.ERROR);
                    alert.addCommand(okUnsupportedCommand);
                    alert.addCommand(cancelCommand);
                    alert.setTimeout(5000);
                    alert.setCommandListener(this);
                    DzMidlet.getDisplay().setCurrent(alert, this);
                } else {
                    // lastCoordinates may be null, in which case fillForm shows the dd:mm:ss.ff
                    // placeholders.
                    fillForm(session.lastCoordinates, 1);
                }

            } else {

                fillForm(session.lastCoordinates, 1);
            }

            return;

            // add a new landmark to the archive
        } else if (c == saveCommand) {

            // When buildLandmark returns null its alert stays up and the editor remains, because
            // this branch falls through without calling show.
            if ((landmark = buildLandmark(1)) != null) {
                try {
                    LandmarkArchive.getInstance().addLandmark(landmark);

                } catch (IOException ioe) {
                    alert = new Alert("Error", "I/O Error during add operation", null, AlertType.ERROR);
                    alert.setTimeout(3000);
                    DzMidlet.getDisplay().setCurrent(alert);
                }

                show();
                return;
            }

        } else if (c == saveUpdateCommand) {

            System.out.println("Update:" + selectedIndex);

            // Guards against an update save without a preceding Update, because buildLandmark(0)
            // would otherwise look up index 0xFFFF.
            if (selectedIndex == 0xFFFF) {

                alert = new Alert("Error",
                                  "Unexpected error: Selected index not valid",
                                  null, AlertType.ERROR);

                alert.setTimeout(3000);
                DzMidlet.getDisplay().setCurrent(alert);

                return;
            }

            if ((landmark = buildLandmark(0)) != null) {

                try {
                    LandmarkArchive.getInstance().updateLandmark(landmark);

                } catch (IOException ioe) {
                    alert = new Alert("Error", "I/O Error during update operation", null, AlertType.ERROR);

                    alert.setTimeout(3000);
                    DzMidlet.getDisplay().setCurrent(alert);

                } catch (LandmarkException le) {
                    alert = new Alert("Error", "Unexpected error: can not find landmark from the landmark store.", null, AlertType.ERROR);
                    alert.setTimeout(3000);
                    DzMidlet.getDisplay().setCurrent(alert);
                }

                show();
                return;
            }

        } else if (c == setTimerCommand) {
            session.flashLights();
            // The timer form returns to returnScreen, not to the list, and re-enables the lights
            // on OK or Cancel.
            TimerForm t = new TimerForm(returnScreen, session, session.getTimeoutMinutes());
            t.show();
        }
    }
}
