/*
 * Shows a full-screen panel with a logo, product name, version and web address, used either as a
 * start-up splash or as an about screen. The mode chosen at construction decides the commands
 * offered and where dismiss() leads: the splash hands control back to the midlet, the about screen
 * returns to the displayable it was given. Any key, pointer press or matching command dismisses
 * the screen, and the splash also dismisses itself three seconds after being shown.
 */
package unnamed;

import DropZone.DzMidlet;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash/about screen.
 */
public final class AboutForm extends Canvas implements CommandListener {

    /**
     * Only scheduled in splash mode, by showNotify; dismiss cancels it so the delayed task stops
     * once the screen has been left by hand.
     */
    private Timer timer = new Timer();

    private final DzMidlet midlet;
    private Command continueCommand = new Command("Continue", Command.OK, 1);
    private Command exitCommand = new Command("Exit", Command.EXIT, 1);
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Displayable returnDisplay = null;
    /**
     * Zero selects splash behaviour, meaning Continue/Exit commands, an auto-dismiss timer and
     * midlet.cont() on dismiss; any other value gives the about behaviour.
     */
    private int mode;
    private boolean unregistered = false;
    
    /**
     * Creates a new instance.
     * 
     * @param midlet  reference back to midlet coordinating app
     * @param returnDisplay  reference to screen to activate when this one closes
     * @param mode  usage mode: 0 = splash, otherwise about screen with a back command
     * @param unregistered  flag showing if the current session is unlicensed
     */
    public AboutForm(DzMidlet midlet, Displayable returnDisplay, int mode, boolean unregistered) {
        
        this.midlet = midlet;
        this.mode = mode;
        this.unregistered = unregistered;
        this.returnDisplay = returnDisplay;
        
        // The command set follows the mode, so commandAction only ever receives Continue and Exit
        // in splash mode, or Back otherwise.
        if(mode == 0) {
            addCommand(continueCommand);
            addCommand(exitCommand);
        } else {
            addCommand(backCommand);
        }

        setCommandListener(this);
        
    }
    
    // call back
    // fallback to dismiss the screen when whatever key is pressed
    public final void keyPressed(int keyCode) {
        
        dismiss();
        
    }
    
    /**
     * Loads an image resource
     * 
     * @param location string with the resource name
     * @return Image object, null on error
     */
    private Image loadImage(String location) {
        
        Image image = null;

        try {
            // A missing or unreadable resource throws IOException, which is logged here so the
            // caller receives null.
            image = Image.createImage(location);
        } catch (IOException e) {
            System.out.println("Method: loadImage");
            e.printStackTrace();
        }
        
        return image;
        
    }
    
    // call back 
    // paint the text
    public final void paint(Graphics g) {
        
        int y = 0;
        int white = 0xffffff;
        int background = 0x333366;

        // Loaded again on every repaint; when it is null, paint draws only the background and the
        // panel, with no text.
        Image dzlogo = loadImage("/zone.gif");
        Font fBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

        g.setFont(fBold);
        g.setColor(white);        

        g.setColor(background);
        g.fillRect(0, 0, getWidth(), getHeight());

        g.setColor(white);
        
        // A 240-pixel-wide screen gets a panel 80 pixels shorter than the screen, other widths 60
        // shorter; in both cases it is inset 40 pixels from the left and right edges, so at width
        // 240 it spans x 40 to 200.
        if (getWidth() == 240) {
            g.fillRoundRect(40, 40, getWidth() - 80, getHeight() - 80, 10, 10);
            g.setColor(0x000f);
            g.drawRoundRect(40, 40, getWidth() - 80, getHeight() - 80, 10, 10);
        } else {
            g.fillRoundRect(40, 40, getWidth() - 80, getHeight() - 60, 10, 10);
            g.setColor(0x000f);
            g.drawRoundRect(40, 40, getWidth() - 80, getHeight() - 60, 10, 10);
        }

        if (dzlogo != null) {
            g.drawImage(dzlogo, getWidth() / 2, 10 + getHeight() / 6, Graphics.TOP | Graphics.HCENTER);

            // Text rows start at getHeight()/5 + 10 + logo height and each later row moves down
            // one bold-font height through y, so the unregistered layout uses four rows and the
            // registered one three.
            if (unregistered) {
                g.drawString("DropZone (unreg.)", getWidth() / 2, getHeight() / 5 + 10 + dzlogo.getHeight() + y, Graphics.TOP | Graphics.HCENTER);
                y = y + fBold.getHeight();
                g.drawString("version " + midlet.version, getWidth() / 2, getHeight() / 5 + 10 + dzlogo.getHeight() + y, Graphics.TOP | Graphics.HCENTER);
                
            } else {
                g.drawString("DropZone, v. " + midlet.version, getWidth() / 2, getHeight() / 5 + 10 + dzlogo.getHeight() + y, Graphics.TOP | Graphics.HCENTER);
            }

            y = y + fBold.getHeight();
            g.drawString("\u00a9 2009", getWidth() / 2, getHeight() / 5 + 10 + dzlogo.getHeight() + y, Graphics.TOP | Graphics.HCENTER);
            y = y + fBold.getHeight();
            g.drawString("www.landfall.example", getWidth() / 2, getHeight() / 5 + 10 + dzlogo.getHeight() + y, Graphics.TOP | Graphics.HCENTER);
        }            
        
    }
    
    // call back
    public final void pointerPressed(int x, int y) {
        dismiss();
    }

    // call back
    public final void showNotify() {
        // Runs each time the canvas becomes visible, but only the splash schedules the 3000 ms
        // auto-dismiss.
        if (mode == 0)
            timer.schedule(new TimerTask() {
                public final void run() {
                    dismiss();
                }
            }, 3000);
    }

    /**
     * Dismiss the screen and reflect action in the app.
     */
    private void dismiss() {
        timer.cancel();
        if(mode == 0) {
            midlet.cont();
        } else {
            DzMidlet.getDisplay().setCurrent(returnDisplay);
        }
    }
    
    // call back
    public final void commandAction(Command c, Displayable s) {
        
        if (c == continueCommand) {
            dismiss();
        } else if (c == exitCommand) {
            // Exit skips dismiss and ends the application through destroyApp followed by
            // notifyDestroyed.
            midlet.destroyApp(false);
            midlet.notifyDestroyed();
        } else if (c == backCommand) {
            dismiss();
        }
        
    }
    
}
