/*
 * Draws grey points that stream outward from the screen centre and respawn at random spots once
 * out of bounds. init sizes every array to the screen width, render clears to black and plots the
 * points, and update fades, moves and respawns them. render and update must not run after release
 * clears the arrays.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Snow {
	private int[] m_SpeedX;
	private int[] m_SpeedY;
	private int[] m_Brightness;
	private int[] m_PosX;
	private int[] m_PosY;
	private int[] m_Color;
	private boolean[] is_single;
	private int Max;
	private int Sub_Brightness_value;
	private int w;
	private int h;
	private static Random m_Rand = new Random();

	public Snow() {
		init();
	}

	private void init() {
		w = Game.screenWidth;
		h = Game.screenHeight;
		Max = w;
		
		m_SpeedX = new int[Max];
		m_SpeedY = new int[Max];
		m_Brightness = new int[Max];
		m_PosX = new int[Max];
		m_PosY = new int[Max];
		is_single = new boolean[Max];
		for (int i = 0; i < Max; i++) {
			int x = m_Rand.nextInt();
			x = Math.abs(x % 10);
			// Values 6 to 9 out of 0..9 make about 40% of the points 2x2 squares; the rest are
			// single pixels.
			is_single[i] = x > 5 ? true : false;
		}
		m_Color = new int[256];
		for (int i = 0; i < 256; i++) {
			// 65793 is 0x010101, so index i gives equal red, green and blue: 128 gives 0xFF808080.
			m_Color[i] = 0xFF000000 | i * 65793;
		}
		Sub_Brightness_value = 2;
		for (int i = 1; i < Max; i++) {
			m_PosX[i] = Math.abs(m_Rand.nextInt() % 240);			//x
			m_PosY[i] = Math.abs(m_Rand.nextInt() % 320);			//y
			m_SpeedX[i] = Math.abs(m_Rand.nextInt() % 8) + 1;
			m_SpeedY[i] = Math.abs(m_Rand.nextInt() % 8) + 1;
		}
	}

	public final void release() {
		m_SpeedX = null;
		m_SpeedY = null;
		m_Brightness = null;
		m_PosX = null;
		m_PosY = null;
		is_single = null;
		m_Color = null;
	}

	public final void render(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, w, h);
	
		for (int i = 1; i < Max; i++) {
			// 255 minus brightness picks the shade; brightness drops by 2 per update down to 0, so
			// a respawned point brightens toward white.
			g.setColor(m_Color[255 - m_Brightness[i]]);

			if (is_single[i])
				g.fillRect(m_PosX[i], m_PosY[i], 2, 2);
			else
				g.drawLine(m_PosX[i], m_PosY[i], m_PosX[i], m_PosY[i]);
		}
	}

	public final void update() {
		for (int i = 1; i < Max; i++) {
			m_Brightness[i] -= Sub_Brightness_value;
			if (m_Brightness[i] < 0)
				m_Brightness[i] = 0;
			// Each point moves away from the centre in its quadrant; one exactly on a centre line
			// moves up and left.
			if (m_PosX[i] < (Game.screenWidth / 2)
					&& m_PosY[i] < (Game.screenHeight / 2)) {
				m_PosX[i] = m_PosX[i] - m_SpeedX[i];
				m_PosY[i] = m_PosY[i] - m_SpeedY[i];
			} else if (m_PosX[i] > (Game.screenWidth / 2)
					&& m_PosY[i] < (Game.screenHeight / 2)) {
				m_PosX[i] = m_PosX[i] + m_SpeedX[i];
				m_PosY[i] = m_PosY[i] - m_SpeedY[i];
			} else if (m_PosX[i] < (Game.screenWidth / 2)
					&& m_PosY[i] > (Game.screenHeight / 2)) {
				m_PosX[i] = m_PosX[i] - m_SpeedX[i];
				m_PosY[i] = m_PosY[i] +m_SpeedY[i];
			} else if (m_PosX[i] > (Game.screenWidth / 2)
					&& m_PosY[i] > (Game.screenHeight / 2)) {
				m_PosX[i] = m_PosX[i] + m_SpeedX[i];
				m_PosY[i] = m_PosY[i] + m_SpeedY[i];
			} else if (m_PosX[i] == (Game.screenWidth / 2)
					|| m_PosY[i] == (Game.screenHeight / 2)) {
				m_PosX[i] = m_PosX[i] - m_SpeedX[i];
				m_PosY[i] = m_PosY[i] - m_SpeedY[i];
			}

			// Bounds use Max, the screen width, on both axes; respawn positions are drawn from
			// 0..239 by 0..319.
			if (m_PosX[i] < 0 || m_PosX[i] > Max || m_PosY[i] < 0
					|| m_PosY[i] > Max) {
				m_PosX[i] = Math.abs(m_Rand.nextInt() % 240);
				m_PosY[i] = Math.abs(m_Rand.nextInt() % 320);
				m_Brightness[i] = Math.abs(m_Rand.nextInt() % 255) + 1;
			}
		}
	}
}
