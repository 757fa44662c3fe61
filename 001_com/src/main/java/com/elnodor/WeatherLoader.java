/*
 * Downloads forecast data, or registers a new town, over HTTP on a worker thread the constructor
 * starts, and draws a progress bar while reading. The inherited downloadMode picks the work: mode
 * 2 fetches each selected menu item, 3 fetches the item at townIndex, 1 sends encodedName and adds
 * the reply as a menu entry, and 4 does that and then fetches the new town in the same loop. run
 * and keyPressed set the finished, failed and cancelled flags, and paint acts on them.
 */
package com.elnodor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;

import com.melterix.menu.MenuEntry;

public final class WeatherLoader extends MenuCanvas implements Runnable {
	private int progressStep = 100;
	private int progress2 = 1;
	private String errorText;
	private String statusText;
	private boolean finished;
	private boolean failed;
	private boolean cancelled;
	private Vector towns;
	private byte[] data;
	private String dataName;

	/**
	 * The size of towns is the number of passes in run; empty slots are fine because only modes 1
	 * and 4 read elements. Any other mode leaves towns empty, so run downloads nothing and
	 * finishes at once.
	 */
	public WeatherLoader() {
		this.statusText = getText(44);
		this.finished = false;
		this.failed = false;
		this.cancelled = false;
		this.towns = new Vector();
		if(downloadMode == 2) {
			this.towns.setSize(selectedIndexes.size());
		} else if(downloadMode == 1) {
			this.towns.addElement(encodedName);
		} else if(downloadMode == 3) {
			this.towns.setSize(1);
		} else if(downloadMode == 4) {
			this.towns.addElement(encodedName);
			this.towns.setSize(2);
		}

		worker = new Thread(this);
		worker.start();
	}

	private void setStatus(String statusText, int progress2) {
		this.statusText = statusText;
		this.progress2 = progress2;
		repaint();
		serviceRepaints();
	}

	/**
	 * Also the completion step: with finished set and no dialog pending, one paint clears the
	 * flag, saves, notifies the midlet and drops the worker. While failed or cancelled is set, the
	 * dialog stays and completion waits for keyPressed.
	 */
	protected final void paint(Graphics g) {
		if(this.failed) {	
			drawDialog(g, getText(26), this.errorText);
		} else if(this.cancelled) {
			drawDialog(g, getText(16), getText(24));
		} else {
			if(this.finished) {
				if(shownTown == 100) {
					shownTown = 0;
				}

				this.finished = false;
				saveAll();
				notifyLoadFinished();
				worker = null;
			}

			drawProgressBar(g, 0, screenHeight - 13, screenWidth - 1, screenHeight - 1, this.progressStep, this.progress2, this.statusText);
		}
	}

	private static void notifyLoadFinished() {
		((ClimateControl) midlet).onLoadFinished(downloadMode == 2);
	}

	/**
	 * Back sets cancelled, which run checks between steps. Any other non-zero key waits for the
	 * download, then clears both flags and sets finished, so dismissing a dialog still runs the
	 * completion step in paint.
	 */
	protected final void keyPressed(int keyCode) {
		if(keyCode == backKey) {
			this.cancelled = true;
			repaint();
		} else if(keyCode != 0) {
			// the download is waited for on a thread of its own: a join here would hold the event
			// thread that the download's status paints wait for
			final Thread download = worker;
			new Thread() {
				public final void run() {
					try {
						download.join();
					} catch(InterruptedException e) {
						setError(e);
					}

					WeatherLoader.this.failed = false;
					WeatherLoader.this.cancelled = false;
					WeatherLoader.this.finished = true;
					repaint();
				}
			}.start();
		}
	}
	
	private void closeStreams(HttpConnection httpconnection, InputStream inputstream) {
		try {
			if(inputstream != null) {
				inputstream.close();
			}
		} catch(IOException ioexception) {
			setError(ioexception);
		}
		
		try {
			if(httpconnection != null) {
				httpconnection.close();
			}
		} catch(IOException ioexception) {
			setError(ioexception);
		}
		
		System.gc();
	}

	/**
	 * Null class names or messages become empty strings. failed is not set after a cancel because
	 * paint checks failed first and would replace the cancel dialog with an error.
	 */
	public final void setError(Throwable throwable) {
		throwable.printStackTrace();
		String s = throwable.getClass().getName();
		String s1 = throwable.getMessage();
		
		if(s == null) {
			s = "";
		}
		
		if(s1 == null) {
			s1 = "";
		}
	
		this.errorText = s + " " + s1;
		if(!this.cancelled) {
			this.failed = true;
		}
	}
	
	public final void run() {
		HttpConnection httpconnection = null;
		this.setStatus(getText(44), 0);
		InputStream bais = null;
		String s = null;
		String s1 = null;
		int townCount = this.towns.size();
	
		try {
			// The break and each return leave through finally, which closes the streams, sets
			// finished and repaints.
			download: {
				for(int i = 0; i < townCount; ++i) {
					if(downloadMode == 2) {
						townIndex = getSelectedIndex(i);
						s1 = getMenuItem(townIndex).getCode();
						s = "http://climate.example/mob" + WeatherLoader.version + "/" + s1 + "/"
								+ String.valueOf(forecastLength + 1) + ".txt";
					} else if(downloadMode == 1 || downloadMode == 4) {
						s = (String) this.towns.elementAt(i);
						s1 = s;
						s = "http://climate.example/town.php?t=" + s;
					} else if(downloadMode == 3) {
						s = getMenuItem(townIndex).getCode();
						System.out.println(s);
						s1 = s;
						s = "http://climate.example/mob" + WeatherLoader.version + "/" + s + "/"
								+ String.valueOf(forecastLength + 1) + ".txt";
					}

					if(this.cancelled) {
						return;
					}
					 
					httpconnection = (HttpConnection)Connector.open(s);
					httpconnection.setRequestMethod("GET");
					this.setStatus(i == 0?getText(45):getText(46) + " " + i + " " + getText(106) + " " + townCount, 0);
					bais = httpconnection.openInputStream();
					if(this.cancelled) {
						break download;
					}

					int length;
					// A length of 2 or less, including -1 when the server sends none, counts as a
					// failed download and ends the loop.
					if((length = (int)httpconnection.getLength()) > 2) {
						byte[] buffer = new byte[length];
						int k = 0;
						int chunkCount = 0;
						int chunkProgress = 5;
						// For a 900-byte body progressStep is 30, and the status call after the
						// loop sets progress2 to that value.
						this.progressStep = buffer.length < 30?buffer.length:buffer.length / 30;

						// progress is updated every 30 bytes read
						while(k < buffer.length && !this.cancelled) {
							int b = bais.read();
							// a body shorter than its length is an error, not bytes of 0xff
							if(b < 0) {
								throw new IOException();
							}
							buffer[k] = (byte)b;
							++chunkCount;
							if(chunkCount == 30) {
								++chunkProgress;
								this.setStatus(getText(46) + " " + i + " " + getText(106) + " " + townCount, buffer.length < 30?k:chunkProgress);
								chunkCount = 0;
							}
							++k;
						}

						this.setStatus(getText(46) + " " + (i + 1) + " " + getText(106) + " " + townCount, this.progressStep);
						if(this.cancelled) {
							break download;
						}

						// Modes 2 and 3 store the bytes under the town code; modes 1 and 4 read
						// the body as a town code.
						if(downloadMode != 2 && downloadMode != 3) {
							if(downloadMode == 1 || downloadMode == 4) {
								this.addTown(new String(buffer));
							}
						} else {
							this.saveData(buffer, s1, townIndex);
						}

						MenuCanvas.sessionBytes += length;
						this.closeStreams(httpconnection, bais);
					} else {
						this.errorText = getText(25);
						this.failed = true;
						this.closeStreams(httpconnection, bais);
						break download;
					}
				}

				return;
			}

			return;
		} catch(OutOfMemoryError outofmemoryerror) {
			this.setError(outofmemoryerror);
			return;
		} catch(Exception exception) {
			this.setError(exception);
			return;
		} finally {
			this.closeStreams(httpconnection, bais);
			if(!this.cancelled || !this.failed) {
				this.finished = true;
			}

			this.repaint();
		}
	}
	
	private void addTown(String townname) {
		// A 6-character reply is cut to its first 5 characters; "00000" or fewer than 3 characters
		// is an error.
		if(townname.length() == 6) {
			townname = townname.substring(0, 5);
		}
	
		if(townname.equals("00000") || townname.length() < 3) {
			this.errorText = getText(9);
			this.failed = true;
		} else {
			MenuCanvas.menuItems.addElement(new MenuEntry(newTownName, townname, 0));
			saveAll();
			// Switching to mode 3 with townIndex on the new last entry makes run's second pass
			// fetch that town's data.
			if(downloadMode == 4) {
				int count = menuItemCount();
				downloadMode = 3;
				townIndex = count - 1;
			}
		}
	}
	
	/**
	 * Marks the entry with state 2 and writes the bytes as record 1 of a store named by the town
	 * code. Only NullPointerException is caught.
	 */
	private void saveData(byte[] bytes, String name, int index) {
		this.dataName = name;
		this.data = bytes;
		MenuEntry menuitem = (MenuEntry) MenuCanvas.menuItems.elementAt(index);
		menuitem.setState(2);
		// the downloaded data is written to the record store before the next town or the main screen reads it
		new Thread() {
			public final void run() {
				try {
					MenuCanvas.soundOn = true;
					WeatherLoader.this.store = new RecordStoreHandle(WeatherLoader.this.dataName);
					if(!WeatherLoader.this.store.writeRecord(1, WeatherLoader.this.data)) {
						System.out.println("Косяк");
					}

					WeatherLoader.this.store.closeStore();
					WeatherLoader.this.data = null;
					WeatherLoader.this.dataName = null;
				} catch(NullPointerException e) {
					WeatherLoader.this.setError(e);
				}
			}
		}.run();
	}
}
