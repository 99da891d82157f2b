/*
 * Collects a registration code in an inner Form named Register; show displays that inner form, not
 * this object. Register passes the code to session.tryUnlock and shows a success or failure alert.
 * The commands on that alert come back to the same commandAction, where Cancel, OK or dismiss
 * return to returnScreen. show pauses the session lights, and only that return turns them on
 * again.
 */
package unnamed;

import DropZone.DzMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class RegisterForm extends Form
    implements CommandListener
{
    /**
     * This inner form is what the user sees, and this object acts only as its command listener.
     */
    private Form registerForm;
    private TextField codeField;
    private Command cancelCommand   = new Command("Cancel", Command.BACK, 2);
    private Command registerCommand = new Command("Register", Command.OK, 1);
    private Command okCommand       = new Command("OK", Command.CANCEL, 1);
    private Command dismissCommand  = new Command("Cancel", Command.CANCEL, 1);
    private Displayable returnScreen = null;
    private Session session = null;

    /**
     * @param r Return screen.
     * @param s Session object.
     */
    public RegisterForm(Displayable r, Session s)
    {
        super("");

        returnScreen = r;
        session = s;

        registerForm = new Form("Register");
        // Accepts at most 8 characters of any kind.
        codeField    = new TextField("Enter code:", "", 8, TextField.ANY);
        registerForm.append(codeField);

        registerForm.addCommand(registerCommand);
        registerForm.addCommand(cancelCommand);
        registerForm.setCommandListener(this);
    }

    /**
     * Show the RegisterForm to a user.
     */
    public final void show()
    {
        DzMidlet.getDisplay().setCurrent(registerForm);
        session.flashLights();
        session.lightsEnabled = false;
    }

    public final void commandAction(Command c, Displayable d)
    {
        Alert alert = null;

        if (c == registerCommand) {
            // The result of tryUnlock chooses between the success and failure alerts; the code is
            // read from the field at the moment Register is pressed.
            if (session.tryUnlock(codeField.getString())) {
               alert = new Alert("Registration complete",
                    "Thank you for your registration!", null, AlertType.INFO);
               // Both alerts carry the same dismiss and OK pair, so even after a failed code
               // either choice leaves registration instead of returning to the code field.
               alert.addCommand(dismissCommand);
               alert.addCommand(okCommand);
               alert.setTimeout(5000);
               alert.setCommandListener(this);
               DzMidlet.getDisplay().setCurrent(alert, this);
            } else {
                alert = new Alert("Registration failed",
                "Code is incorrect! Visit www.jumpguide.example to get your license.", null, AlertType.ERROR);
                alert.addCommand(dismissCommand);
                alert.addCommand(okCommand);
                alert.setTimeout(5000);
                alert.setCommandListener(this);
                DzMidlet.getDisplay().setCurrent(alert, this);
            }
        } else if (c == cancelCommand || c == okCommand || c == dismissCommand) {
            DzMidlet.getDisplay().setCurrent(returnScreen);
            // The blink was stopped in show and resumes only here.
            session.lightsEnabled = true;
        }
    }
}
