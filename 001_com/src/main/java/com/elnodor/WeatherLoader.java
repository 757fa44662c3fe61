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

	public WeatherLoader() {
		this.statusText = getText(44);
		this.finished = false;
		this.failed = false;
		this.cancelled = false;
		this.towns = new Vector();
		if(screenState == 2) {
			this.towns.setSize(selectedIndexes.size());
		} else if(screenState == 1) {
			this.towns.addElement(currentText);
		} else if(screenState == 3) {
			this.towns.setSize(1);
		} else if(screenState == 4) {
			this.towns.addElement(currentText);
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

	protected final void paint(Graphics g) {
		if(this.failed) {	
			drawDialog(g, getText(26), this.errorText);
		} else if(this.cancelled) {
			drawDialog(g, getText(16), getText(24));
		} else {
			if(this.finished) {
				if(progress == 100) {
					progress = 0;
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
		((ClimateControl) midlet).onLoadFinished(screenState == 2);
	}

	protected final void keyPressed(int keyCode) {
		if(keyCode == rowCount) {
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
		int town_count = this.towns.size();
	
		try {
			download: {
				for(int i = 0; i < town_count; ++i) {
					if(screenState == 2) {
						level = getSelectedIndex(i);
						s1 = getMenuItem(level).getCode();
						s = "http://climate.example/mob" + WeatherLoader.version + "/" + s1 + "/"
								+ String.valueOf(lives + 1) + ".txt";
					} else if(screenState == 1 || screenState == 4) {
						s = (String) this.towns.elementAt(i);
						s1 = s;
						s = "http://climate.example/town.php?t=" + s;
					} else if(screenState == 3) {
						s = getMenuItem(level).getCode();
						System.out.println(s);
						s1 = s;
						s = "http://climate.example/mob" + WeatherLoader.version + "/" + s + "/"
								+ String.valueOf(lives + 1) + ".txt";
					}

					if(this.cancelled) {
						return;
					}
					 
					httpconnection = (HttpConnection)Connector.open(s);
					httpconnection.setRequestMethod("GET");
					this.setStatus(i == 0?getText(45):getText(46) + " " + i + " " + getText(106) + " " + town_count, 0);
					bais = httpconnection.openInputStream();
					if(this.cancelled) {
						break download;
					}

					int length;
					if((length = (int)httpconnection.getLength()) > 2) {
						byte[] buffer = new byte[length];
						int k = 0;
						int chunkCount = 0;
						int chunkProgress = 5;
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
								this.setStatus(getText(46) + " " + i + " " + getText(106) + " " + town_count, buffer.length < 30?k:chunkProgress);
								chunkCount = 0;
							}
							++k;
						}

						this.setStatus(getText(46) + " " + (i + 1) + " " + getText(106) + " " + town_count, this.progressStep);
						if(this.cancelled) {
							break download;
						}

						if(screenState != 2 && screenState != 3) {
							if(screenState == 1 || screenState == 4) {
								this.addTown(new String(buffer));
							}
						} else {
							this.saveData(buffer, s1, level);
						}

						MenuCanvas.bonusCount += length;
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
		if(townname.length() == 6) {
			townname = townname.substring(0, 5);
		}
	
		if(townname.equals("00000") || townname.length() < 3) {
			this.errorText = getText(9);
			this.failed = true;
		} else {
			MenuCanvas.menuItems.addElement(new MenuEntry(recordName, townname, 0));
			saveAll();
			if(screenState == 4) {
				int count = menuItemCount();
				screenState = 3;
				level = count - 1;
			}
		}
	}
	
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
					WeatherLoader.this.store = new RecordStoreHandle(WeatherLoader.getDataName(WeatherLoader.this));
					if(!WeatherLoader.this.store.writeRecord(1, WeatherLoader.getData(WeatherLoader.this))) {
						System.out.println("Косяк");
					}

					WeatherLoader.this.store.closeStore();
					WeatherLoader.setData(WeatherLoader.this, (byte[])null);
					WeatherLoader.setDataName(WeatherLoader.this, (String)null);
				} catch(NullPointerException e) {
					WeatherLoader.this.setError(e);
				}
			}
		}.run();
	}

	static String getDataName(WeatherLoader loader) {
		return loader.dataName;
	}

	static byte[] getData(WeatherLoader loader) {
		return loader.data;
	}

	static byte[] setData(WeatherLoader loader, byte[] bytes) {
		return loader.data = bytes;
	}

	static String setDataName(WeatherLoader loader, String name) {
		return loader.dataName = name;
	}
}
