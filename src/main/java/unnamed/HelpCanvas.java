/*
 * Paints a fixed help text about landmark coordinate formats on a white background, with two more
 * lines when the session is locked. Its OK command brings the main canvas's destination list back.
 * Key and pointer presses are ignored.
 */
package unnamed;

import DropZone.DzMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HelpCanvas extends Canvas
    implements CommandListener
{
    private Command okCommand       = new Command("OK", Command.OK, 1);
    /**
     * Read once in the constructor, so unlocking later does not change a canvas that already
     * exists.
     */
    private boolean unregistered    = false;

    private Session session;

    public HelpCanvas(Displayable r, Session s)
    {
        unregistered = s.isLocked();

        session = s;

        addCommand(okCommand);
        setCommandListener(this);
    }

    public final void keyPressed(int keyCode)
    {
    }

    public final void paint(Graphics g)
    {
        // Both fonts are the same small bold proportional face, so headings and body text look
        // alike.
        Font f1 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        Font f2 = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        int x = 10;
        int y = 0;

        g.setFont(f1);
        g.setColor(0xffffff);
        // Filling the whole area first wipes whatever was drawn before, because paint redraws
        // everything.
        g.fillRect(0,0,getWidth(),getHeight());

        // Draw help text
        g.setColor(0x000f);
        g.setFont(f1);
        // The heading is drawn at y = 10. Each line then moves down by one font height, so with
        // 14-pixel fonts the next line starts at 24.
        g.drawString("Help on Landmarks", (getWidth()/2), y+=10, Graphics.HCENTER | Graphics.TOP);
        y+= f1.getHeight();
        g.setFont(f2);
        g.drawString("DropZones uses Landmarks", x, y, Graphics.LEFT | Graphics.TOP);
        y+= f2.getHeight();
        g.drawString("to set a destination.", x, y, Graphics.LEFT | Graphics.TOP);
        y+= f2.getHeight();
        g.drawString("Landmarks are defined with", x, y, Graphics.LEFT | Graphics.TOP);
        y+= f2.getHeight();
        g.drawString("position coordinates in format", x, y, Graphics.LEFT | Graphics.TOP);
        y+= f2.getHeight();
        g.drawString("dd:mm.ffff or dd:mm:ss.ff,", x, y, Graphics.LEFT | Graphics.TOP);
        y+= f2.getHeight();
        g.drawString("where d = deg, m = min, f = frac.", x, y, Graphics.LEFT | Graphics.TOP);

        if (unregistered) {
            y+= f2.getHeight();
            g.drawString("Unregistred version only accept ", x, y, Graphics.LEFT | Graphics.TOP);
            y+= f2.getHeight();
            g.drawString("one landmark at a time.", x, y, Graphics.LEFT | Graphics.TOP);

        }

        y+= f2.getHeight();
        g.drawString("Visit www.jumpguide.example for", x, y, Graphics.LEFT | Graphics.TOP);
        y+= f2.getHeight();
        g.drawString("more information.", x, y, Graphics.LEFT | Graphics.TOP);
        y+= f2.getHeight();
    }

    public final void pointerPressed(int x, int y)
    {
    }

    public final void commandAction(Command c, Displayable d)
    {
        if (c == okCommand) {
            // Requires session.callback to be set (see DzMidlet.cont); returns to the main
            // canvas's destination form.
            DzMidlet.getDisplay().setCurrent(session.callback.destinationForm);
            // show rebuilds the list from the archive and makes it current, replacing the form set
            // on the line above.
            session.callback.destinationForm.show();
        }
    }
}
