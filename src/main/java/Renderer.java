/*
 * Abstract base for screens driven by a byte state: subclasses handle confirm, paint, init and
 * tap, while getInstance lazily creates one shared SplashScreen.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Renderer
{
	private static Renderer instance;

	public abstract void confirm(byte state);
	public abstract void paint(Graphics g, byte state);
	public abstract void initState(byte state);
	public abstract void tap(int x, int y, byte state);

	public static Renderer getInstance()
	{
		if (instance == null) {
			instance = new SplashScreen();
		}

		return instance;
	}

	
}
