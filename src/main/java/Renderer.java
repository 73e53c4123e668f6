import javax.microedition.lcdui.Graphics;

public abstract class Renderer
{
	private static Renderer instance;

	public abstract void setMode(byte state);
	public abstract void paint(Graphics g, byte state);
	public abstract void setLevel(byte state);
	public abstract void drawAt(int x, int y, byte state);

	/**
	 * Created on first use and never reset, so every caller shares the same SplashScreen.
	 */
	public static Renderer getInstance()
	{
		if (instance == null) {
			instance = new SplashScreen();
		}

		return instance;
	}

	
}
