/*
 * Plays a sound bundled under /res/ through the Siemens media API. The player field is static, so
 * every instance shares it: each play closes the previous player before creating and starting a
 * new one. Media and I/O errors are ignored.
 */
package com.melterix;

import com.siemens.mp.media.Manager;
import com.siemens.mp.media.MediaException;
import com.siemens.mp.media.Player;

import java.io.IOException;

public final class SoundPlayer {
    /** The last player, closed when the next one is made. */
    private static Player player;
    private String fileName;

    public SoundPlayer(String name) {
        this.fileName = name;
    }

    public final void play() {
        try {
            if (player != null) player.close();
            (player = Manager.createPlayer(
                    new StringBuffer().append("/res/").append(this.fileName).toString())).start();
        } catch (MediaException ignore) {
        } catch (IOException ignore) {
        }
    }
}
