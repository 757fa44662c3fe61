/*
 * Stand-in for the Siemens M55 media API: a player with no sound device behind it.
 */
package com.siemens.mp.media;

public final class Player {
    public void start() throws MediaException {
    }

    public void close() {
    }
}
