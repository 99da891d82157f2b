/*
 * Draws the main screen from a shared Session: three stacked boxes for destination, distance or
 * timer, and range limit, or a single "Destination not set" panel. It also handles every menu and
 * alert command. setMode rebuilds the menu whenever paint switches between distance mode, used
 * while the session has a location, and timer mode. notifyArrived and commandAction share the
 * arrivedAlertShown and alertDismissed flags, which decide whether the arrival alert, vibration
 * and sound recur. Key and pointer presses flash the lights and, while nothing is set, open a
 * destination form; sub-forms are given this canvas and the session.
 */
package unnamed;

import DropZone.DzMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Main display canvas
*/
public final class MainCanvas extends Canvas
                              implements CommandListener {

    /**
     * commandAction matches commands by identity, so the two "OK" and the two "Cancel" commands
     * stay distinct even though their labels are equal.
     */
    private Command
        destinationCommand = new Command("Destination", Command.SCREEN, 1),
	settingsCommand = new Command("Settings", Command.SCREEN, 1),
	selectUnitCommand = new Command("Select unit", Command.SCREEN, 1),
	selectArchiveCommand = new Command("Select Landmark archive", 
                                               Command.SCREEN, 1),
        registerCommand = new Command("Register", Command.SCREEN, 1),
        aboutCommand = new Command("About", Command.SCREEN, 1),
        exitCommand = new Command("Exit", Command.EXIT, 1),
        confirmExitCommand = new Command("OK", Command.OK, 1),
        okCommand = new Command("OK", Command.OK, 1),
        cancelAlertCommand = new Command("Cancel", Command.CANCEL, 1),
        updateTimerCommand = new Command("Update timer", Command.SCREEN, 1),
        cancelExitCommand = new Command("Cancel", Command.CANCEL, 1);
        
    /**
     * Built once in the constructor and reused by destinationCommand, whereas key and pointer
     * presses build a new DestinationForm each time.
     */
    public DestinationForm destinationForm;

    private final DzMidlet midlet;
    private Session state = null;
    /**
     * Starts at 0xff, a value neither mode uses, so the first setMode call always builds the menu;
     * paint sets it back to 0xff to force a rebuild.
     */
    private int mode = 0xff;
    /**
     * True once the arrival Alert has been shown; it blocks another Alert until destinationCommand
     * or paint clears it.
     */
    private boolean arrivedAlertShown = false;
    /**
     * Set by OK or Cancel on the arrival alert; while true, notifyArrived neither vibrates nor
     * plays the sound.
     */
    private boolean alertDismissed = false;
    
    public MainCanvas(DzMidlet midlet, Session state) {
	this.midlet = midlet;
        this.state = state;
        destinationForm = new DestinationForm(this, state);
        // Builds the menu at once because mode is still 0xff; paint later moves the mode to follow
        // hasLocation.
        setMode(0);
        setCommandListener(this);
    }
    
    // mode 0: distance, mode 1: timer
    private void setMode(int mode) {
        // The menu is rebuilt only on a real change, so paint can call this on every repaint.
        // Removing all eight commands first keeps the order fixed: timer mode differs only by
        // Update timer after Destination, and a locked session shows Register where an unlocked
        // one shows the archive choice.
        if (this.mode != mode) {
            this.mode = mode;
            removeCommand(destinationCommand);
            removeCommand(settingsCommand);
            removeCommand(selectUnitCommand);
            removeCommand(selectArchiveCommand);
            removeCommand(updateTimerCommand);
            removeCommand(registerCommand);
            removeCommand(aboutCommand);
            removeCommand(exitCommand);
            
            if (mode == 0) {
                addCommand(destinationCommand);
                addCommand(settingsCommand);
                addCommand(selectUnitCommand);
                
                if (state.isLocked()) {
                    addCommand(registerCommand);
                } else {
                    addCommand(selectArchiveCommand);
                }
                addCommand(aboutCommand);
                addCommand(exitCommand);
            } else {
                addCommand(destinationCommand);
                addCommand(updateTimerCommand);
                addCommand(settingsCommand);
                addCommand(selectUnitCommand);

                if (state.isLocked()) {
                    addCommand(registerCommand);
                } else {
                    addCommand(selectArchiveCommand);
                }
                addCommand(aboutCommand);
                addCommand(exitCommand);
            }
        }
    }

    /**
     * Any key flashes the lights; while no destination is ready it also opens a new
     * DestinationForm.
     */
    public final void keyPressed(int keyCode) {
        state.flashLights();
        if (!state.isReady()) {
            DestinationForm df = new DestinationForm(this, state);
            df.show();
        }
    }

    /**
     * Touch counterpart of keyPressed, with the same effect.
     */
    public final void pointerPressed(int x, int y) {
        state.flashLights();
        if (!state.isReady()) {
            DestinationForm df = new DestinationForm(this, state);
            df.show();
        }
    }
    
    /**
     * Returns null when the resource cannot be read, after printing the name and the stack trace.
     */
    private Image loadImage(String iconName) {
        Image img = null;
        
        try {
            img = Image.createImage(iconName);
        } catch (IOException ioe) {
            System.out.println("Method: loadImage " + iconName);
            ioe.printStackTrace();
        }
        
        return img;
    }
    
    /**
     * Centres the image on (x, y) by moving its top-left corner back by half its width and height;
     * nothing is drawn if loading failed, and each call loads the image again.
     */
    private void drawIcon(Graphics g, String iconName, int x, int y) {
        Image img = loadImage(iconName);
        
        if (img != null) {
            g.drawImage(img, x - img.getWidth() / 2, y - img.getHeight() / 2,
                        Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void paint(Graphics g) {
        // When consumeUnlockFlag returns true, mode is reset to 0xff so setMode rebuilds the menu
        // even if the mode is unchanged. This makes the isLocked check choose between Register and
        // the archive item again.
        if (state.consumeUnlockFlag()) {
            mode = 0xff;
            if (state.hasLocation()) {
                setMode(0);
            } else {
                setMode(1);
            }
        }

        final int cWhite = 0xffffff;
        final int cBackground = 0x333366;

        Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                    Font.SIZE_SMALL);
        Font middleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                    Font.SIZE_MEDIUM);
        Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                                    Font.SIZE_LARGE);
        
        String unit = "m";
        int decimals = 0;        
        final int height = getHeight();
        final int width = getWidth();
        // Layout example for a 240x320 screen: boxes are 69 high (320/5+5) and 200 wide
        // (10*240/12), starting at x 20, and text starts at x 90 (120-30). Each box's top sits
        // height/9 above its centre, e.g. 80-35 = 45 for the first.
        final int boxVertical = height / 5 + 5;
        final int boxHorizontal = 10 * width / 12;
        final int textLeft = width / 2 - width / 8;
        g.setColor(cBackground);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (state.isReady()) {
            g.setColor(15);
            g.drawRoundRect(width / 12, height / 4 - height / 9, boxHorizontal, 
                            boxVertical, 20, 20);
            g.setColor(cWhite);
            g.fillRoundRect(width / 12, height / 4 - height / 9, boxHorizontal, 
                            boxVertical, 20, 20);
            g.setColor(15);
            drawIcon(g, "/destination.gif", width / 4, height / 4);
            g.setFont(smallFont);
            g.drawString("Destination", textLeft, height / 4 - height / 12, 
                         Graphics.TOP | Graphics.LEFT);

            String destName = UnitConverter.abbreviate(state.getLandmarkName(), 16);

            // Under 8 characters uses the large font, 8 or 9 the medium font, and anything longer
            // the small font.
            if (destName.length() < 8) {
                g.setFont(largeFont);
            } else if (destName.length() < 10) {
                g.setFont(middleFont);
            } else {
                g.setFont(smallFont);
            }
            g.drawString(destName, textLeft, height / 4, 
                         Graphics.TOP | Graphics.LEFT);
            g.setColor(15);
            g.drawRoundRect(width / 12, height / 2 - height / 9, boxHorizontal, 
                            boxVertical, 20, 20);
            g.setColor(cWhite);
            g.fillRoundRect(width / 12, height / 2 - height / 9, boxHorizontal, 
                            boxVertical, 20, 20);
            g.setColor(15);

            if (state.hasLocation()) {
                // A located destination means distance mode, so the menu follows the session on
                // every paint.
                setMode(0);
                drawIcon(g, "/roadsign.gif", width / 4, height / 2);
                g.setFont(smallFont);
                g.drawString("Distance", textLeft, height / 2 - height / 12, 
                             Graphics.TOP | Graphics.LEFT);
                g.setFont(largeFont);
                if (state.alarmActive) {
                    g.drawString("Arrived!", textLeft, height / 2, 
                                 Graphics.TOP | Graphics.LEFT);
                } else {
                    
                    // distanceMeters stays unchanged for the 10-mile comparison, while distance is
                    // converted for display.
                    double distanceMeters = state.getDistance();
                    double distance = distanceMeters;

                    // Leaving the alarm zone after a dismissal re-arms the alert, so entering the
                    // zone again triggers it once more.
                    if (alertDismissed && !state.isInAlarmZone()) {
                        alertDismissed = false;
                        arrivedAlertShown = false;
                    }                   

                    // Imperial
                    if (1 == state.unitSetting) {
                        // Beyond 10 miles the distance is shown in miles with 2 decimals,
                        // otherwise in whole yards.
                        if (distanceMeters > UnitConverter.milesToMeters(10.0) ) {
                            distance = UnitConverter.metersToMiles(distance);
                            unit = "miles";
                            decimals = 2;
                        } else {
                            distance = UnitConverter.metersToYards(distance);
                            unit = "yd";
                        }
                    } else {
                        // Metric
                        if (distance > 10000) {
                            // Beyond 10000 m the value becomes km with 2 decimals, e.g. 12500 m
                            // gives 12.5 km; otherwise it stays in whole metres.
                            distance /= 1000.;
                            unit = "km";
                            decimals = 2;
                        }
                    }
                    
                    g.drawString(UnitConverter.formatDecimal(distance, decimals) + " " + unit, 
                                 textLeft, height / 2, 
                                 Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // With no location the destination is a timer, so the menu switches to timer mode
                // with Update timer.
                setMode(1);

                // timer set again: allow the expiry alert once more
                if (alertDismissed && state.countdown > 45) {
                    // The re-arm needs both a prior dismissal and a countdown above 45.
                    alertDismissed = false;
                    arrivedAlertShown = false;
                }

                drawIcon(g, "/timer.gif", width / 4, height / 2);
                g.setFont(smallFont);
                g.drawString("Timer", textLeft, height / 2 - height / 12, 
                             Graphics.TOP | Graphics.LEFT);
                g.setFont(middleFont);
                if (state.alarmActive) {
                    g.drawString("Timer expired!", textLeft, height / 2, 
                                 Graphics.TOP | Graphics.LEFT);
                } else {
                    // The countdown is truncated to an int before formatDuration formats it.
                    g.drawString(UnitConverter.formatDuration((int)state.countdown), 
                                 textLeft, height / 2, 
                                 Graphics.TOP | Graphics.LEFT);
                }
            }
            g.setColor(15);
            g.drawRoundRect(width / 12, 3 * height / 4 - height / 9, boxHorizontal, 
                            boxVertical, 20, 20);
            g.setColor(cWhite);
            g.fillRoundRect(width / 12, 3 * height / 4 - height / 9, boxHorizontal, 
                            boxVertical, 20, 20);
            g.setColor(15);
            drawIcon(g, "/limit.gif", width / 4, 3 * height / 4);


            // rangeLimit is held in metres and converted only for display.
            double rangeLimit = state.alertDistance;
            

            String unitString;
            if (1 == state.unitSetting) {
                unitString = "yd";
                // Only the displayed value is converted: unit setting 1 selects yards, and any
                // other value selects metres.
                rangeLimit = UnitConverter.metersToYards(rangeLimit);
            } else {
                unitString = "m";
            }

            g.setFont(smallFont);
            g.drawString("Range limit", textLeft, 
                         3 * height / 4 - height / 12, 
                         Graphics.TOP | Graphics.LEFT);
            g.setFont(largeFont);
            g.drawString(UnitConverter.formatDecimal(rangeLimit, 0) + " " + unitString, 
                         textLeft, 3 * height / 4, 
                         Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(15);
            // A single box inset by width/8 and height/8 and spanning three quarters of each
            // dimension, e.g. 30,40 to 210,280 on a 240x320 screen.
            g.drawRoundRect(width / 8, height / 8, 
                            6 * width / 8, 6 * height / 8, 20, 20);
            g.setColor(cWhite);
            g.fillRoundRect(width / 8, height / 8, 
                            6 * width / 8, 6 * height / 8, 20, 20);
            g.setColor(15);
            drawIcon(g, "/stop.gif", width / 2, height / 2);
            // The countdown is reset to the default timer while painting the "not set" screen.
            state.resetCountdown();
            // The text is anchored by its top centre at 5/8 of the height, below the stop icon
            // drawn at the middle.
            g.drawString("Destination not set", width / 2, 
                         3 * height / 4 - height / 8, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    /**
     * Each call vibrates for 700 ms and plays the alarm sound until the user dismisses the alert;
     * the Alert itself appears only once per arming. It stays up to 45 seconds, after which the
     * display returns to this canvas.
     */
    public final void notifyArrived() {
        if (!alertDismissed) {
            DzMidlet.getDisplay().vibrate(700);        
            AlertType.ALARM.playSound(DzMidlet.getDisplay());
        }
        
        if (!arrivedAlertShown) {
            arrivedAlertShown = true;
            Alert alert = new Alert("Arrived", "You have arrived!", 
                                  null, AlertType.ALARM);
            alert.addCommand(cancelAlertCommand);
            alert.addCommand(okCommand);
            alert.setTimeout(45000);
            alert.setCommandListener(this);
            DzMidlet.getDisplay().setCurrent(alert, this);
            state.flashLights();
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        state.flashLights();
        
        // Clears the landmark, the alarm, the distance and both alert flags before showing the
        // shared form, so a new destination starts a fresh alert cycle.
        if (command == destinationCommand) {
            state.landmark = null;
            state.alarmActive = false;
            state.resetDistance();

            arrivedAlertShown = false;
            alertDismissed = false;
            
            destinationForm.show();
            return;
        }

	if (command == settingsCommand) {
	    // The settings, unit, archive and register screens are built anew on each selection, with
	    // this canvas and the session.
	    SettingsForm settingsForm = new SettingsForm(this, state);
	    settingsForm.show();
	    return;
	}

	if (command == selectUnitCommand) {
	    UnitDialog unitDialog = new UnitDialog(this, state);
	    unitDialog.show();
	    return;
        }
        
        if (command == selectArchiveCommand) {
            ArchiveDialog archiveDialog = new ArchiveDialog(this, state);
            archiveDialog.show();
            return;
        }

        if (command == registerCommand) {
            RegisterForm registerForm = new RegisterForm(this, state);
            registerForm.show();
            return;
        }
        
        if (command == aboutCommand) {
            AboutForm aboutForm = new AboutForm(midlet, this,
                                                1,
                                                state.isLocked());
            DzMidlet.getDisplay().setCurrent(aboutForm);
            return;
        }
        
        if (command == exitCommand) {
            // The confirmation times out after 5 seconds and falls back to this canvas, as Cancel
            // does; only OK ends the midlet.
            Alert alert = new Alert("Confirmation", "Do you really want to exit?", 
                                    null, AlertType.WARNING);
            alert.addCommand(cancelExitCommand);
            alert.addCommand(confirmExitCommand);
            alert.setTimeout(5000);
            alert.setCommandListener(this);
            DzMidlet.getDisplay().setCurrent(alert, this);
            return;
        }
        
        // OK and Cancel on the arrival alert both mark it dismissed, which stops further vibration
        // and sound.
        if (command == okCommand) {
            DzMidlet.getDisplay().setCurrent(this);
            alertDismissed = true;
            return;
        }

        if (command == cancelAlertCommand) {
            DzMidlet.getDisplay().setCurrent(this);
            alertDismissed = true;
            return;
        }
        
        if (command == cancelExitCommand) {
            DzMidlet.getDisplay().setCurrent(this);
            return;
        }
        
        if (command == confirmExitCommand) {
            // destroyApp runs before notifyDestroyed, so the midlet's own shutdown happens first.
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
            return;
        }
        
        if (command == updateTimerCommand) {
            // The countdown is divided by 60 and truncated, e.g. 150 gives 2.
            TimerForm timerForm = new TimerForm(this, 
                                                state, 
                                                (int)(state.countdown / 60.0));
            timerForm.show();
            return;
        }
    }
}
// EOF MainCanvas.java
