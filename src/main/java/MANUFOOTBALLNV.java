/*
 * Boots the game: the constructor builds the single FootballCanvas, and startApp shows it and
 * starts it, while openResource hands out class-path streams.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MANUFOOTBALLNV extends MIDlet {
    private static FootballCanvas screen;
    private static Display display;

    public MANUFOOTBALLNV() {
        screen = new FootballCanvas(this);
        display = Display.getDisplay(this);
    }

    public void startApp() {
        if(screen != null) {
            Display.getDisplay(this).setCurrent(screen);
            screen.start();
        }
    }

    public void pauseApp() {}
    public void destroyApp(boolean unconditional) {}

    public InputStream openResource(String path) {
        // Returns null when no resource matches the path.
        return getClass().getResourceAsStream(path);
    }
}
