/*
 * Implements multi-tap text entry for a menu item: the constructor builds the set of allowed
 * characters from mode bits, indexOfDigitKey maps a key to a row of keyTables, and pickChar cycles
 * through that row while skipping characters outside the set. The committed flag and cycleIndex
 * are shared state: a repeated key advances the cycle, onKeyChanged resets it, and scheduleTimeout
 * commits the pending character after 900 ms by moving the editor cursor right. Subclasses supply
 * the TextEditor through getHandler.
 */
package com.melterix.menu;

import com.melterix.CharSelector;

import java.util.Timer;
import java.util.TimerTask;

public abstract class MultiTapInput extends MenuItem {

    /**
     * Bit mask: 1 adds digits and plus/minus, 2 adds lowercase Cyrillic and Latin, and 4 adds
     * uppercase. 0x80 adds full punctuation with a space; without it, 8 adds ~_.@ and 0x10 adds a
     * space.
     */
    protected int mode = 0;
    protected char[] alphabet = null;

    /**
     * False while the character at the cursor can still be replaced by another tap of the same
     * key; it is volatile because the timer thread resets it.
     */
    protected volatile boolean committed = true;
    protected volatile int cycleIndex = 0;

    protected Timer timer = null;
    public boolean enabled = true;

    // Characters cycled through for each key index
    public static char[][] keyTables;

    /**
     * Key codes in keyTables row order, so '#' selects row 10.
     */
    protected static final int[] digitKeys = { '0','1','2','3','4','5','6','7','8','9','#' };

    /**
     * Only read here, so subclasses must store the last key for onKeyChanged to see a change.
     */
    protected int lastKey = 0;

    protected abstract TextEditor getHandler();

    public MultiTapInput(int modes) {
        mode = modes;
        focusable = true;
        // The sizing pass and the fill pass test the same bits, so the array ends exactly full;
        // modes 1|2 give 12 + 59 = 71 characters.
        int total = 0;
        if ((modes & 1) > 0) {
            total = total + "0123456789+-".length();
        }
        if ((modes & 2) > 0) {
            total = total + "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ".length() + "abcdefghijklmnopqrstuvwxyz".length();
        }
        if ((mode & 4) > 0) {
            total = total + "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ".length() + "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
        }
        if ((mode & 0x80) > 0) {
            total = total + " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".length();
        } else {
            if ((mode & 8) > 0) {
                total += "~_.@".length();
            }
            if ((mode & 0x10) > 0) {
                total += " ".length();
            }
        }
        alphabet = new char[total];
        int i = 0;
        if ((modes & 1) > 0) {
            int n = "0123456789+-".length();
            for (int j = 0; j < n; j++) alphabet[i++] = "0123456789+-".charAt(j);
        }
        if ((modes & 2) > 0) {
            int n = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя".length() + "abcdefghijklmnopqrstuvwxyz".length();
            for (int j = 0; j < n; j++) alphabet[i++] = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя".concat("abcdefghijklmnopqrstuvwxyz").charAt(j);
        }
        if ((modes & 4) > 0) {
            int n = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ".length() + "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length();
            for (int j = 0; j < n; j++) alphabet[i++] = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ".concat("ABCDEFGHIJKLMNOPQRSTUVWXYZ").charAt(j);
        }
        if ((modes & 0x80) > 0) {
            int n = " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".length();
            for (int j = 0; j < n; j++) alphabet[i++] = " ~`!@#$%^&*()_-+=\\|'\".,/?<>:;[]".charAt(j);
        } else {
            if ((modes & 8) > 0) {
                int n = "~_.@".length();
                for (int j = 0; j < n; j++) alphabet[i++] = "~_.@".charAt(j);
            }
            if ((modes & 0x10) > 0) {
                int n = " ".length();
                for (int j = 0; j < n; j++) alphabet[i++] = " ".charAt(j);
            }
        }
    }

    protected final boolean onKeyChanged(int n) {
        if (n != lastKey) {
            committed = true;
            cycleIndex = 0;
            return true;
        }
        return false;
    }

    // Returns the next allowed character for the key; leaves the input uncommitted while more choices remain
    protected final char pickChar(int keyCode, int keyIdx) {
        // A key outside digitKeys is inserted as its own code and committed at once.
        if (keyIdx == -1) {
            committed = true;
            cycleIndex = 0;
            return (char) keyCode;
        }
        int start = cycleIndex;
        int tableLen = keyTables[keyIdx].length;
        if (start >= tableLen) start %= tableLen;
        char result = 0;
        // Scans one full lap: the first allowed character becomes the result, with cycleIndex just
        // past it, and finding a second allowed one returns uncommitted. With row "abc2" and only
        // Latin allowed, cycleIndex 2 returns 'c', skips '2', finds 'a' and keeps cycleIndex 3, so
        // the next tap wraps to 'a'.
        for (int i = 0; i < tableLen; i++) {
            char c = keyTables[keyIdx][start];
            if (isInAlphabet(c)) {
                if (result != 0) {
                    committed = false;
                    return result;
                }
                cycleIndex = start + 1;
                result = c;
            }
            start = (start + 1) % tableLen;
        }
        // With at most one allowed character in the row, it is committed at once; if none is
        // allowed, 0 is returned.
        committed = true;
        cycleIndex = 0;
        return result;
    }

    protected final boolean isInAlphabet(char ch) {
        int n = alphabet.length;
        for (int i = 0; i < n; i++) {
            if (alphabet[i] == ch) return true;
        }
        return false;
    }

    protected static int indexOfDigitKey(int keyCode) {
        int n = digitKeys.length;
        for (int i = 0; i < n; i++) {
            if (digitKeys[i] == keyCode) return i;
        }
        return -1;
    }

    public final boolean setCursor(int n) {
        return getHandler().setCursor(n);
    }

    protected final void resetCycle() {
        committed = true;
        cycleIndex = 0;
    }

    protected final synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    // Commits the pending character after a short pause
    protected final void scheduleTimeout() {
        // A committed character schedules nothing; the task runs on the timer thread and clears
        // timer at the end.
        if (!committed) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                private final MultiTapInput owner;
                {
                    this.owner = MultiTapInput.this;
                }
                public final void run() {
                    owner.resetCycle();
                    owner.getHandler().moveRight();
                    CharSelector.reset();
                    guide.requestRepaint();
                    owner.cancelTimer();
                }
            }, 900L);
        }
    }
}
