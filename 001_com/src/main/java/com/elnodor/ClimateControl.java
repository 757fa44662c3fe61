package com.elnodor;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ClimateControl extends MIDlet {
	private Config loader;
	private Display display = Display.getDisplay(this);

	public void startApp() {
		final LoadingScreen loadingScreen = new LoadingScreen();
		this.display.setCurrent(loadingScreen);
		loadingScreen.worker.start();

		// the main screen follows the loading on a thread of its own, so that startApp returns
		new Thread() {
			public final void run() {
				try {
					loadingScreen.worker.join();
				} catch (InterruptedException e) {
					;
				}

				MenuCanvas.midlet = ClimateControl.this;
				ClimateControl.this.loader = new Config();
				ClimateControl.this.loader.serializeMenuItems();
			}
		}.start();
	}

	public final void showLoader() {
		this.display.setCurrent(this.loader);
	}

	public final void onLoadFinished(boolean success) {
		if(success && Integer.parseInt(MenuCanvas.settings[1]) == 1) {
			AlertType.INFO.playSound(this.display);
		}

		MenuCanvas.settings[0] = "0";
		this.loader.serializeMenuItems();
	}

	public final void startNewLoader() {
		this.display.setCurrent(new WeatherLoader());
	}

	public void pauseApp() {
	}

	public final void exit() {
		try {
			this.destroyApp(false);
			this.notifyDestroyed();
		} catch(Exception e) {
			;
		}

	}

	public void destroyApp(boolean unconditional) {
	}
}
