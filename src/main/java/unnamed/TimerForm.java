package unnamed;

import DropZone.DzMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form class for setting the countdown timer.
 */
public final class TimerForm extends Form
    implements CommandListener
{
    private TextField minutesField;
    private Form timerForm;
    private Command cancelCommand;
    private Command okCommand;

    private Displayable returnScreen = null;
    private Session session = null;

    /**
     * @param displayable Return screen.
     * @param session Session object.
     * @param minutes Timer length in minutes.
     */
    public TimerForm(Displayable displayable, Session session, int minutes)
    {
        // This form itself is never shown; all content goes on timerForm.
        super("");

        returnScreen = displayable;
        this.session = session;

        timerForm = new Form("Timer");
        minutesField = new TextField(
                "Set timer [minutes]:", Integer.toString(minutes), 10, TextField.NUMERIC);
        timerForm.append(minutesField);

        okCommand = new Command("OK", Command.OK, 1);
        timerForm.addCommand(okCommand);
        cancelCommand = new Command("Cancel", Command.BACK, 2);
        timerForm.addCommand(cancelCommand);

        timerForm.setCommandListener(this);
    }

    /**
     * Show the TimerForm to a user.
     */
    public final void show()
    {
        DzMidlet.getDisplay().setCurrent(timerForm);
        // The light flashes, and the periodic blink stops while the dialog is open, until OK or
        // Cancel.
        session.flashLights();
        session.lightsEnabled = false;
    }

    /**
     * Accepts or cancels a timer length.
     */
    public final void commandAction(Command c, Displayable d)
    {
        // Every command flashes the light, even an unknown one.
        session.flashLights();

        if (c == okCommand) { // timer = number
            boolean failed = false;
            int     minutes = 0;

            try {
                minutes = Integer.parseInt(minutesField.getString(), 10);
            } catch (Exception e) {
                failed = true;
            }

            // Accepted range is 0 to 250 minutes; 250 minutes is stored as 15000 seconds.
            if (minutes < 0 || minutes > 250) {
                failed = true;
            }

            if (failed == false) {
                // Session timers are kept in seconds.
                session.setCountdown(minutes * 60);

                DzMidlet.getDisplay().setCurrent(returnScreen);

                session.lightsEnabled = true;
            } else {
                // set to MAX on error
                minutesField.setString("250");
            }
        } else if (c == cancelCommand) {
            DzMidlet.getDisplay().setCurrent(returnScreen);

            // Cancel turns the blink back on without changing the timer length.
            session.lightsEnabled = true;
        }
    }
}
