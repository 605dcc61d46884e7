/*
 * Loads the saved settings, the localized strings and a bitmap font, then shows a white canvas
 * with a title line and the current server as host:port. The only command added is Exit, and any
 * command ends the MIDlet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import DrawControls.BitmapFont;

/**
 * Loads the settings, the strings and the font, and shows the current profile's server.
 */
public final class IrcMidlet extends MIDlet implements CommandListener {

	protected void startApp() {
		// The paint code reads serverHost and serverPort from ConfigStore, so the settings must be
		// loaded before the canvas is shown.
		ConfigStore.loadSettings();
		final LocalizedStrings strings = new LocalizedStrings("/lang.txt");
		final BitmapFont font = new BitmapFont("/font.dat");
		font.loadImage("/font.png");

		Canvas canvas = new Canvas() {
			protected void paint(Graphics g) {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, getWidth(), getHeight());
				font.drawString(g, 2, 2, strings.getString("title"), 0);
				// The second line sits one font height below the first and uses shade 4, where the
				// title uses shade 0.
				font.drawString(g, 2, 2+font.getHeight(), strings.getFormattedString("server", ConfigStore.serverHost+":"+ConfigStore.serverPort), 4);
			}
		};
		canvas.addCommand(new Command(strings.getString("exit"), Command.EXIT, 1));
		canvas.setCommandListener(this);
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public void commandAction(Command c, Displayable d) {
		// Every command ends the app, because Exit is the only one added.
		notifyDestroyed();
	}
}
