/*
 * Lets the user choose whether landmarks are kept in the application's own archive or the phone's,
 * and stores that choice through the Session. The dialog displays its own inner form rather than
 * itself; the radio selection starts from the stored setting, and showing it gives one light flash
 * and then turns off the Session's periodic flashes. Saving a changed selection writes it and
 * shows an alert asking for a restart, while cancelling or closing the alert returns to the
 * caller's screen and turns the flashes back on.
 */
package unnamed;

import DropZone.DzMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Dialog that shows a choicegroup for selecting archive 
 */
public final class ArchiveDialog extends Form implements CommandListener {
    
    private Form archiveForm;
    private ChoiceGroup archiveChoice;
    private Command cancelCommand;
    private Command saveCommand;
    private Command okCommand;
    private Command cancelAlertCommand;

    private Displayable returnDisplay = null;
    private Session tracker = null;
    
    /**
     * Constructs a new instance.
     * 
     * @param returnDisplay  reference to displayable that should be shown if dialog is dismissed
     * @param tracker  the Session object associating the dialog
     */
    public ArchiveDialog(Displayable returnDisplay, Session tracker) {
        
        super("");

        // Both alert commands use type CANCEL and lead to the same handling, a return to
        // returnDisplay.
        okCommand = new Command("OK", Command.CANCEL, 1);
        cancelAlertCommand = new Command("Cancel", Command.CANCEL, 1);
                
        this.returnDisplay = returnDisplay;
        this.tracker = tracker;
        
        archiveForm = new Form("Landmark archive");
        archiveChoice = new ChoiceGroup("Select archive", Choice.EXCLUSIVE);

        // Append order defines the stored value: index 0 is the own archive, index 1 the phone's.
        archiveChoice.append("Own archive", null);
        archiveChoice.append("Use phone's", null);
        
        // Only 0 or 1 is applied; any other stored value leaves the group's default selection.
        int selectedArchive = tracker.archiveSetting;

        if(selectedArchive == 0 || selectedArchive == 1) {
            archiveChoice.setSelectedIndex(selectedArchive, true);
        }

        archiveForm.append(archiveChoice);

        saveCommand = new Command("Save", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 2);

        archiveForm.addCommand(saveCommand);
        archiveForm.addCommand(cancelCommand);
        archiveForm.setCommandListener(this);

    }
    
    /**
     * Shows the dialog.
     */
    public final void show() {

        DzMidlet.getDisplay().setCurrent(archiveForm);
        // Flashes once before lightsEnabled is cleared, which stops tickFlash while the dialog is
        // open.
        tracker.flashLights();
        tracker.lightsEnabled = false;
        
    }
    
    // call back
    public final void commandAction(Command c, Displayable d) {
        
        if (c == saveCommand) {
            
            int selection = archiveChoice.getSelectedIndex();
            
            // ack changed settings and show info
            if(tracker.archiveSetting != selection) {
                
                // The selected index is saved directly as the setting; Session reads it only at
                // construction to pick the archive, which is why the alert asks for a restart.
                tracker.saveArchive(selection);
                
                Alert alert = new Alert("Setting changed", "Please restart application to use new setting!", null, AlertType.INFO);
                alert.addCommand(cancelAlertCommand);
                alert.addCommand(okCommand);
                alert.setTimeout(5000);
                alert.setCommandListener(this);
                // Passing this as the next displayable keeps the dialog as the target after the
                // alert, and the alert's two commands route back to commandAction.
                DzMidlet.getDisplay().setCurrent(alert, this);
                
            }
            
            // When the selection is unchanged, no screen change happens and the form stays
            // visible; lights are re-enabled in both cases.
            tracker.lightsEnabled = true;
            
        } else if ((c == cancelCommand) || (c == okCommand) || (c == cancelAlertCommand)) {
            
            DzMidlet.getDisplay().setCurrent(returnDisplay);
            tracker.lightsEnabled = true;
            
        }
    }
    
}
