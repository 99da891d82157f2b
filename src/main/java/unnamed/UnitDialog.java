package unnamed;

import DropZone.DzMidlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Shows choice of units.
 */
public final class UnitDialog extends Form implements CommandListener {
    
    // main ui elements
    private Form unitForm;
    private ChoiceGroup unitChoice;
    private Command cancelCommand;
    private Command saveCommand;

    private Displayable returnDisplay = null;
    private Session tracker = null;
    
    /**
     * Constructs a new instance of the dialog.
     * 
     * @param returnDisplay  reference to displayable that should be shown if dialog is dismissed
     * @param tracker  the Session object coordinating the operation
     */
    public UnitDialog(Displayable returnDisplay, Session tracker) {
        
        // This Form itself stays empty. unitForm is what gets shown.
        super("");
    
        this.returnDisplay = returnDisplay;
        this.tracker = tracker;
        
        unitForm = new Form("Unit selection");
        unitChoice = new ChoiceGroup("Select unit", Choice.EXCLUSIVE);

        // Index 0 is metric and 1 imperial, matching Session.unitSetting, where 1 treats distances
        // as yards.
        unitChoice.append("Metric [m]", null);
        unitChoice.append("Imperial [yd]", null);
        
        int selectedUnit = tracker.unitSetting;

        if(selectedUnit == 0 || selectedUnit == 1) {
            unitChoice.setSelectedIndex(selectedUnit, true);
        }

        unitForm.append(unitChoice);

        saveCommand = new Command("Save", Command.OK, 1);
        cancelCommand = new Command("Cancel", Command.BACK, 2);

        unitForm.addCommand(saveCommand);
        unitForm.addCommand(cancelCommand);
        unitForm.setCommandListener(this);
        
    }
    
    /**
     * Shows the dialog.
     */
    public final void show() {

        DzMidlet.getDisplay().setCurrent(unitForm);
        tracker.flashLights();
        // Blinking is paused while the dialog is open, and both commands re-enable it.
        tracker.lightsEnabled = false;
        
    }
    
    // call back
    public final void commandAction(Command c, Displayable d) {
        
        if(c == saveCommand) {
            int selection = unitChoice.getSelectedIndex();
            // Saving reloads all settings, so alertDistance and approachSpeed switch units at
            // once, unlike the archive setting.
            tracker.saveUnit(selection);
            DzMidlet.getDisplay().setCurrent(returnDisplay);
            tracker.lightsEnabled = true;
        } else if(c == cancelCommand) {
            DzMidlet.getDisplay().setCurrent(returnDisplay);
            tracker.lightsEnabled = true;
        }
        
    }
    
}
