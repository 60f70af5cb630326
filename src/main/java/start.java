/*
 * Midlet entry point. On its first start it reads the display's alpha levels, builds the resistor
 * canvas with one exit command and shows it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class start extends MIDlet implements CommandListener
{
	Display display = Display.getDisplay(this);

	int alphaLevels;

	/**
	 * Keeps startApp from rebuilding the canvas when it runs again after a pause.
	 */
	boolean started = false;

	ResistorCanvas canvas;

	Command exitCommand = new Command("Koniec", Command.BACK, 1);

	protected final void startApp() throws MIDletStateChangeException
	{
		if (!started)
		{
			// Must be read before the canvas constructor runs, because the constructor uses it to
			// decide which overlay images to load.
			alphaLevels = display.numAlphaLevels();
			canvas = new ResistorCanvas(this);
			canvas.addCommand(exitCommand);
			canvas.setCommandListener(this);
			display.setCurrent(canvas);
			started = true;
		}
	}
	protected final void pauseApp()
	{
	}
	protected final void destroyApp(boolean unconditional)
		throws MIDletStateChangeException
	{
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		// Only one command is added, so any command saves the settings and exits.
		canvas.exitApp();
	}
}
