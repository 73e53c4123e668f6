import javax.microedition.lcdui.Graphics;

public abstract class Renderer
{
	private static Renderer instance;

	public abstract void setMode(byte mode);
	public abstract void paint(Graphics g, byte height);
	public abstract void setLevel(byte level);
	public abstract void drawAt(int x, int y, byte h);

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
