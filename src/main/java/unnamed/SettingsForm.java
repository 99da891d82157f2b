/*
 * Lets the user edit maximum speed, range limit and default timer, and stores them in the Session
 * only when all three parse and lie in range. The constructor builds an inner Form whose three
 * numeric fields are prefilled from the session and labelled in imperial or metric units. show
 * displays that inner form and turns the lights off. commandAction validates the fields on Save or
 * goes back to the previous screen on Cancel; the lights come back on whenever the form is left.
 */
package unnamed;

import DropZone.DzMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
* Settings form
*/
public final class SettingsForm extends Form 
                                implements CommandListener {

    private TextField maxSpeedField;
    private TextField rangeField;
    private TextField timerField;
    private Form settingsForm = null;
    private Command cancelCommand = null;
    private Command saveCommand = null;
    private Displayable previous = null;
    private Session state = null;

    public SettingsForm(Displayable previous, Session state) {
        // show displays settingsForm, not this object; this object only listens to settingsForm's
        // commands.
        super("");
        this.previous = previous;
        this.state = state;

        settingsForm = new Form("Settings");
        
        // 1: imperial units
        if (state.unitSetting == 1) {
            // Units change only the labels; the stored numbers are shown as they are, without
            // conversion.
            maxSpeedField = new TextField("Max speed [mph]:", Integer.toString(state.speedSetting),
                                          10, TextField.NUMERIC);

            rangeField = new TextField("Range limit [yd]:", Integer.toString(state.alarmDistanceSetting),
                                       10, TextField.NUMERIC);
        } else {
            maxSpeedField = new TextField("Max speed [km/h]:", Integer.toString(state.speedSetting),
                                          10, TextField.NUMERIC);
            rangeField = new TextField("Range limit [m]:", Integer.toString(state.alarmDistanceSetting),
                                       10, TextField.NUMERIC);
        }
        settingsForm.append(maxSpeedField);
        settingsForm.append(rangeField);
        
        timerField = new TextField("Default timer [minutes]:", 
                                   Integer.toString(state.getTimeoutMinutes()), 
                                   10, TextField.NUMERIC);
        
        settingsForm.append(timerField);

        saveCommand = new Command("Save", Command.OK, 1);
        settingsForm.addCommand(saveCommand);

        cancelCommand = new Command("Cancel", Command.BACK, 2);
        settingsForm.addCommand(cancelCommand);

        settingsForm.setCommandListener(this);
    }
    
    public final void show() {
        DzMidlet.getDisplay().setCurrent(settingsForm);
        state.flashLights();
        // The lights stay disabled while the form is open and come back on only after a successful
        // Save or a Cancel.
        state.lightsEnabled = false;
    }

    public final void commandAction(Command command, Displayable displayable) {
        state.flashLights();        
        if (command == saveCommand) {

            int maxSpeed = 0;
            int rangeLimit = 0;
            int defaultTimerMinutes = 0;
            boolean errorOccured = false;
            boolean setDefault = false;
            
            // Maximum speed
            try {
                maxSpeed = Integer.parseInt(maxSpeedField.getString(), 10);
            } catch (Exception e) {
                errorOccured = true;
                setDefault = true;
            }
            
            // A value that fails to parse stays 0, which passes this check, but the catch has
            // already set setDefault.
            if (maxSpeed < 0 || maxSpeed > 250) {
                errorOccured = true;
                setDefault = true;
            }
            
            // A bad field is reset to its upper limit, e.g. "300" becomes "250"; setDefault is
            // then cleared so the next field is judged on its own.
            if (setDefault) {
                setDefault = false;
                maxSpeedField.setString("250");
            }
            
            // Range limit
            try {
                rangeLimit = Integer.parseInt(rangeField.getString(), 10);
            } catch (Exception e) {
                errorOccured = true;
                setDefault = true;
            }

            if (rangeLimit < 0 || rangeLimit > 32000) {
                errorOccured = true;
                setDefault = true;
            }
            
            if (setDefault) {
                setDefault = false;
                rangeField.setString("32000");
            }

            // Default timer
            try {
                defaultTimerMinutes = Integer.parseInt(timerField.getString(), 10);
            } catch (Exception e) {
                errorOccured = true;
                setDefault = true;
            }

            if (defaultTimerMinutes < 0 || defaultTimerMinutes > 250) {
                errorOccured = true;
                setDefault = true;
            }
            
            // The timer field is checked last, so its flag needs no clearing.
            if (setDefault) {
                timerField.setString("250");
            }
            
            // Any error leaves the form open with nothing saved; the user sees the corrected
            // fields and must press Save again.
            if (!errorOccured) {
                state.saveSettings(maxSpeed, rangeLimit, defaultTimerMinutes);
                DzMidlet.getDisplay().setCurrent(previous);
                state.lightsEnabled = true;
            }

            return;
        }

        if (command == cancelCommand) {
            DzMidlet.getDisplay().setCurrent(previous);
            state.lightsEnabled = true;
        }
    }
}

// EOF SettingsForm.java
