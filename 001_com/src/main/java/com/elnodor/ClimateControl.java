/*
 * Runs the application's lifecycle. startApp shows a LoadingScreen and starts its worker; a second
 * thread waits for that worker, then points MenuCanvas at this midlet, builds the Config screen
 * and asks it to show the forecast. Downloads go to a WeatherLoader screen, which reports back
 * through onLoadFinished.
 */
package com.elnodor;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class ClimateControl extends MIDlet {
	private Config mainScreen;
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
				ClimateControl.this.mainScreen = new Config();
				ClimateControl.this.mainScreen.showForecast();
			}
		}.start();
	}

	public final void showMainScreen() {
		this.display.setCurrent(this.mainScreen);
	}

	/**
	 * The sound plays only when the loader ran in download mode 2 and settings entry 1 parses to
	 * 1. A non-numeric entry throws NumberFormatException before settings entry 0 is reset.
	 */
	public final void onLoadFinished(boolean success) {
		if(success && Integer.parseInt(MenuCanvas.settings[1]) == 1) {
			AlertType.INFO.playSound(this.display);
		}

		MenuCanvas.settings[0] = "0";
		this.mainScreen.showForecast();
	}

	public final void startDownload() {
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
