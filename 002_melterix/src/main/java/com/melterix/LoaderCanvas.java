/*
 * Downloads per-channel data over HTTP on its own thread while painting progress, then hands the
 * display to the next screen. run fetches one page for each queued channel, or a single news page
 * in the other launch mode. It reads each body byte by byte, then stores it or splits it into
 * fields. recordError turns a failure into text shown through the shared message box, and the
 * finally block marks loading as done. The next paint with no error pending saves state, plays an
 * end sound if enabled and switches to the next canvas.
 */
package com.melterix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import com.melterix.screens.TvMessageBox;

public final class LoaderCanvas extends TvCanvas implements Runnable {
   private int progressMax = 100;
   private int progress = 1;
   private String errorText;
   private String statusText = "подготовка";
   private boolean loaded = false;
   private boolean failed = false;
   private byte[] pendingData;
   private String pendingName;
   private ProgressBar progressBar;
   /**
    * When set, progress repaints go to this canvas instead of the loader itself.
    */
   private Canvas canvas = null;

   public LoaderCanvas() {
      this.setFullScreenMode(fullScreen);
      this.progressBar = ProgressBar.getInstance();
      drawThread = new Thread(this);
      drawThread.start();
   }

   public final void setCanvas(Canvas canvas) {
      this.canvas = canvas;
   }

   /**
    * serviceRepaints returns only after the paint has run, so each status shows on screen while
    * the download thread keeps working.
    */
   private void setStatus(String statusText, int progress) {
      this.statusText = statusText;
      this.progress = progress;
      if (this.canvas != null) {
         this.canvas.repaint();
         this.canvas.serviceRepaints();
      } else {
         this.repaint();
         this.serviceRepaints();
      }
   }

   public final void paint(Graphics graphics) {
      if (this.failed) {
         drawError(graphics, "Ошибка", this.errorText);
         return;
      }

      // A pending error keeps this branch from running; once a key clears failed, the loaded flag
      // set by run's finally block lets it finish loading. loaded is cleared first so later paints
      // do not repeat the work.
      if (this.loaded) {
         if (currentChannel > 997) {
            currentChannel = 0;
         }

         this.loaded = false;
         saveState(2);
         saveState(1);
         this.finishLoading();
         drawThread = null;
      }

      this.progressBar.drawProgressText(graphics, this.progress, this.statusText, this.progressMax);
   }

   private static void drawError(Graphics graphics, String title, String message) {
      TvMessageBox.getInstance().setTitleAndMessage(title, message);
      TvMessageBox.getInstance().paint(graphics);
   }

   private void closeQuietly(HttpConnection connection, InputStream stream) {
      try {
         if (stream != null) {
            stream.close();
         }
      } catch (IOException e) {
         this.recordError(e);
      }

      try {
         if (connection != null) {
            connection.close();
         }
      } catch (IOException e) {
         this.recordError(e);
      }

      System.gc();
   }

   private void recordError(Throwable error) {
      error.printStackTrace();
      String name = error.getClass().getName();
      String message = error.getMessage();
      if (name == null) {
         name = "";
      }

      if (message == null) {
         message = "";
      }

      // The shown text is the exception's class name followed by its message, with a null message
      // replaced by an empty string.
      this.errorText = name + " " + message;
      this.failed = true;
   }

   /** A key on the error goes on, as after a download. */
   protected final void keyPressed(int keyCode) {
      if (this.failed) {
         this.failed = false;
         this.repaint();
      }
   }

   public final void run() {
      this.setStatus("подготовка", 2);
      // Launch mode 0 downloads every queued channel; any other mode fetches the single news page.
      int total = launchMode == 0 ? DataStore.queue.length : 1;
      HttpConnection connection = null;
      InputStream stream = null;

      try {
         for (int index = 0; index < total; index++) {
            String channelId = "";
            String url;
            if (launchMode == 0) {
               DataStore.currentIndex = DataStore.queue[index];
               channelId = String.valueOf(DataStore.ids[DataStore.currentIndex]);
               String code = DataStore.codes[DataStore.currentIndex];
               url = "http://schedule.example/mob4/" + GuideCanvas.pathPrefix + "/" + code + "/" + channelId + ".htm";
            } else {
               url = "http://schedule.example/mob/news.htm";
            }

            connection = (HttpConnection)Connector.open(url);
            connection.setRequestMethod("GET");
            this.setStatus(index == 0 ? "соединение" : "закачано " + index + " из " + total, 3);
            stream = connection.openInputStream();
            // A missing TV_Length header gives null, so parseInt throws and the catch below
            // records the error.
            int length = Integer.parseInt(connection.getHeaderField("TV_Length"));
            String lastDate = "0000-00-00";
            if (launchMode == 0) {
               lastDate = connection.getHeaderField("TV_LastDate");
               int lastNewsId = Integer.parseInt(connection.getHeaderField("TV_LastNewsID"));
               if (lastNewsId > newsId) {
                  GuideCanvas.newsAlert = true;
                  newsId = lastNewsId;
               }
            }

            byte[] data = new byte[length];
            this.setStatus(index == 0 ? "установлено" : "закачано " + index + " из " + total, 4);
            // Bodies under 31 bytes use a 30-step bar advancing every 25 bytes; longer ones use
            // length/60 steps advancing every 60 bytes. A 20-byte body never completes a chunk, so
            // the bar stays at 5 of 30 until the final status sets it full.
            this.progressMax = length < 31 ? 30 : length / 60;
            this.setStatus("закачано " + index + " из " + total, 5);
            int step = 5;
            int chunk = 0;

            // Read byte by byte, advancing the progress bar every fixed-size chunk
            for(int pos = 0; pos < length; ++pos) {
               int b = stream.read();
               // a body shorter than its length is an error, not bytes of 0xff
               if (b < 0) {
                  throw new IOException();
               }
               data[pos] = (byte)b;
               ++chunk;
               if (chunk == (this.progressMax == 30 ? 25 : 60)) {
                  ++step;
                  this.setStatus("закачано " + index + " из " + total, step);
                  chunk = 0;
               }
            }

            this.setStatus("закачано " + (index + 1) + " из " + total, this.progressMax);
            // Bodies of 20 bytes or fewer are counted in sessionBytes but neither stored nor
            // split.
            if (length > 20) {
               if (launchMode == 0) {
                  this.storeDownload(data, channelId, DataStore.currentIndex, lastDate);
               } else {
                  this.splitData(data);
               }
            }

            sessionBytes += length;
            this.closeQuietly(connection, stream);
         }
      } catch (OutOfMemoryError e) {
         this.recordError(e);
      } catch (Exception e) {
         this.recordError(e);
      } finally {
         this.closeQuietly(connection, stream);
         this.loaded = true;
         this.repaint();
      }

   }

   /**
    * Marks the channel's state as 2 and replaces the code used in its URL path with the
    * TV_LastDate header value. The anonymous thread's run is called directly, not through start,
    * so the save runs on the calling thread and finishes before this method returns.
    */
   private void storeDownload(byte[] data, String name, int channel, String lastDate) {
      this.pendingName = name;
      this.pendingData = data;
      DataStore.states[channel] = 2;
      DataStore.codes[channel] = lastDate;
      removeFavoritesOf(channel);
      // Saves the downloaded data before the next channel or screen needs it, then releases it
      new Thread() {
         public void run() {
            saveBytes(pendingName, pendingData);
            pendingData = null;
            pendingName = null;
         }
      }.run();
   }

   private void splitData(byte[] data) {
      newsFields = splitBytes(data, '|');
   }

   private void finishLoading() {
      // Setting 1 equal to 1 turns the end sound on; platforms 2 and 4 with an endSound go through
      // playSound, and all others play the default info alert.
      if (Integer.parseInt(settingValues[1]) == 1) {
         if ((platformCode == 4 || platformCode == 2) && endSound != null) {
            this.playSound(endSound);
         } else {
            playAlert();
         }
      }

      settingValues[0] = "0";
      Canvas next = null;
      if (platformCode == 1) {
         try {
            // The platform-specific canvas is loaded by name; if loading throws anything, next
            // stays null.
            next = (Canvas)Class.forName("com.melterix.tv.nokia.a").newInstance();
         } catch (Throwable e) {
         }
      } else {
         next = new GuideCanvas();
      }

      Display.getDisplay(midlet).setCurrent(next);
   }

   private static void playAlert() {
      AlertType.INFO.playSound(Display.getDisplay(midlet));
   }

   private void playSound(String resource) {
      String mimeType;
      // Known sound types play through MmapiSoundPlayer except on the one platform named here,
      // which uses SoundPlayer; a file with no known type falls back to the info alert.
      if ((mimeType = mimeTypeFor(resource)) != null && !platformName.equals("M55")) {
         (new MmapiSoundPlayer(resource, mimeType)).play();
      } else if (mimeType != null && platformName.equals("M55")) {
         (new SoundPlayer(resource)).play();
      } else {
         playAlert();
      }

   }

   private static String mimeTypeFor(String resource) {
      String mimeType = null;
      if (resource.endsWith("wav")) {
         mimeType = "audio/x-wav";
      } else if (resource.endsWith("mid")) {
         mimeType = "audio/midi";
      }

      return mimeType;
   }
}
