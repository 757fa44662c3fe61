package com.melterix.tv;

import com.melterix.GuideCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Entry point of the TV application.
 * 
 * Detects the platform, shows the loading canvas while resources are loaded
 * on a background thread and then switches to the main canvas.
 */
public class TVControl extends MIDlet {

	public void startApp() {
		final Display display = Display.getDisplay(this);
		Canvas canvas = null;
		int platformId = 0;
		// Probes run from most to least general, and the first class found sets platformId, so a
		// MIDP 2.0 device gets 4 even when vendor classes are present.
		try {  // MIDP 2.0
			Class.forName("javax.microedition.lcdui.Spacer");
			platformId = 4;
		} catch (Throwable notMidp2) {  // Motorola
			try {
				Class.forName("com.motorola.game.BackgroundMusic"); 
				platformId = 3;
			} catch (Throwable notMotorola) {  // Siemens  
				try {
					Class.forName("com.siemens.mp.media.Player"); 
					platformId = 2;
				} catch (Throwable notSiemens) {  // Nokia
					try {
						Class.forName("com.nokia.mid.ui.DirectUtils");
						// The class is loaded by name, so platforms without it never resolve it.
						canvas = (Canvas) Class.forName("com.melterix.tv.nokia.b").newInstance();
						platformId = 1;
					} catch (Throwable notNokia) {
						platformId = 0;
					}
				}
			}
		}
		// Zero arguments make TVCanvas take the screen size. Its constructor also creates
		// loaderThread.
		if (canvas == null) canvas = new TVCanvas(0, 0);
		display.setCurrent(canvas);
		TVCanvas.platformCode = (short) platformId;
		TVCanvas.midlet = this;
		// platformCode and midlet are set before the start because run() reads both.
		TVCanvas.loaderThread.start();
		final Canvas loading = canvas;
		final boolean nokia = platformId == 1;
		// The main canvas follows the loading on a thread of its own, so that startApp returns.
		new Thread() {
			public final void run() {
				Canvas canvas = loading;
				try {
					// Any failure keeps the loading canvas current.
					TVCanvas.loaderThread.join();
					if (nokia) {
						canvas = (Canvas) Class.forName("com.melterix.tv.nokia.a").newInstance();
					} else {
						canvas = new GuideCanvas();
					}
				} catch (Throwable ignored) {
				}
				display.setCurrent(canvas);
			}
		}.start();
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
	}

	public final void quit() {
		try {
			destroyApp(false);
			notifyDestroyed();
		} catch (Exception ignored) {
		}
	}
}
