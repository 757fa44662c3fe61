/*
 * Plays a sound file from the /res/ folder through MIDP media. Each play opens a new stream of
 * that file and starts a new Player for the given MIME type right away.
 */
package com.melterix;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MmapiSoundPlayer {
   /** The last player, closed when the next one is made. */
   private static Player player;
   private String resourceName;
   private String mimeType;

   public MmapiSoundPlayer(String resourceName, String mimeType) {
      this.resourceName = resourceName;
      this.mimeType = mimeType;
   }

   public final void play() {
      InputStream stream = this.getClass().getResourceAsStream("/res/" + this.resourceName);

      try {
         // The static player is closed before the next one is made, so only the latest player
         // stays referenced; media and I/O exceptions are caught and ignored.
         if (player != null) player.close();
         (player = Manager.createPlayer(stream, this.mimeType)).start();
      } catch (MediaException e) {
      } catch (IOException e) {
      }

   }
}
