/*
 * Draws one shared, centered box with a title bar and a word-wrapped message. setTitleAndMessage
 * computes the box geometry and sizes the height with countLines. paint draws the frame and then
 * calls paintWrappedText, whose wrapping mirrors countLines so the lines fit that height.
 * setParent must be called before dismiss, which only asks the parent canvas to repaint.
 */
package com.melterix.screens;

import com.melterix.GuideCanvas;
import com.melterix.TvCanvas;

import javax.microedition.lcdui.Graphics;

public final class TvMessageBox {

    private String title;
    private String message;
    private byte[] messageBytes;
    private int messageLength;
    private int titleBarHeight;
    private int lineCount;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private GuideCanvas parent;
    private static TvMessageBox instance = null;

    public static TvMessageBox getInstance() {
        if (instance == null) {
            instance = new TvMessageBox();
        }
        return instance;
    }

    public final void setParent(GuideCanvas guide) {
        parent = guide;
    }

    private TvMessageBox() {
        titleBarHeight = TvCanvas.lineHeight + 3;
        // Gives the box valid geometry, with the default processing text, before any caller sets a
        // message.
        show(null);
    }

    public final void show(String msg) {
        setTitleAndMessage("TV Control", msg);
    }

    public final void setTitleAndMessage(String title, String msg) {
        this.title = title;
        message = (msg == null) ? " Обработка... " : msg;
        messageBytes = TvCanvas.encodeText(message);
        messageLength = messageBytes.length;
        // Text width plus four character widths, capped at fullWidth - 4. With fullWidth 128,
        // charWidth 6 and text width 140, this gives 164, capped to 124, so boxX = 64 - 62 - 1 =
        // 1.
        int w = measureText(message) + TvCanvas.charWidth * 4;
        boxWidth = (w >= TvCanvas.fullWidth) ? TvCanvas.fullWidth - 4 : w;
        boxX = TvCanvas.fullWidth / 2 - boxWidth / 2 - 1;
        lineCount = countLines();
        // Two spare text lines plus the title bar, and 6 more pixels when the message wraps.
        boxHeight = TvCanvas.lineHeight * (lineCount + 2) + titleBarHeight + ((lineCount > 1) ? 6 : 0);
        boxY = TvCanvas.fullHeight / 2 - boxHeight / 2;
    }

    public final void setMessage(String msg) {
        setTitleAndMessage(title, msg);
    }

    public final void dismiss() {
        parent.requestRepaint();
    }

    public final void paint(Graphics g) {
        g.setColor(0x646464);
        // A gray copy offset by one pixel forms a shadow under the box.
        g.setClip(boxX + 1, boxY + 1, boxWidth + 1, boxHeight + 1);
        g.fillRect(boxX + 1, boxY + 1, boxWidth + 1, boxHeight + 1);
        g.setColor(0xE3EEFE);
        g.setClip(boxX, boxY, boxWidth + 1, boxHeight + 1);
        g.fillRect(boxX, boxY, boxWidth, boxHeight);
        g.setColor(0x333300);
        g.drawLine(boxX, boxY + titleBarHeight, boxX + boxWidth, boxY + titleBarHeight);
        g.drawRect(boxX, boxY, boxWidth, boxHeight);
        // The clip keeps the header image inside the title bar.
        g.setClip(boxX + 1, boxY + 1, boxWidth - 1, titleBarHeight - 1);
        g.drawImage(TvCanvas.headerImage, boxX - 1, boxY - 1, Graphics.TOP | Graphics.LEFT);
        drawText(g, title, TvCanvas.fullWidth / 2 - measureText(title) / 2 - 1, boxY + 2);
        paintWrappedText(g);
    }

    // Breaks the message at the last space that fits and draws each line centered
    private void paintWrappedText(Graphics g) {
        int mark = 0;
        int wordBreak = 0;
        int lineWidth = 0;
        int line = 0;

        // Byte indices are reused as indices into message, so encodeText must yield one byte per
        // character. A line breaks once its width exceeds boxWidth - charWidth, and the scan then
        // restarts at mark with the width reset.
        for (int i = 0; i < messageLength; ) {
            byte b = messageBytes[i];
            if (b == 32) wordBreak = i;
            lineWidth += TvCanvas.glyphWidth(b);

            if (boxWidth - TvCanvas.charWidth < lineWidth) {
                // With no space since the line start, the word is cut at the current byte, which
                // begins the next line.
                boolean cut = wordBreak < mark;
                if (cut) wordBreak = i;
                String textLine = message.substring(mark, wordBreak).trim();
                int tw = measureText(textLine);
                // Centers lineCount lines of lineHeight + 1 pixels on the midpoint of the area
                // below the title bar.
                int baseY = boxY + ((boxHeight + titleBarHeight) / 2 - (TvCanvas.lineHeight + 1) * lineCount / 2) + (TvCanvas.lineHeight + 1) * line;
                drawText(g, textLine, TvCanvas.fullWidth / 2 - tw / 2, baseY);
                line++;
                // Starting at wordBreak + 1 drops the space that ended the line.
                mark = cut ? i : wordBreak + 1;
                i = mark;
                lineWidth = 0;
            } else {
                i++;
            }
        }

        // The remainder is drawn even when no break occurred.
        String lastLine = message.substring(mark);
        int tw = measureText(lastLine);
        int baseY = boxY + ((boxHeight + titleBarHeight) / 2 - (TvCanvas.lineHeight + 1) * lineCount / 2) + (TvCanvas.lineHeight + 1) * line;
        drawText(g, lastLine, TvCanvas.fullWidth / 2 - tw / 2, baseY);
    }

    /**
     * Must follow the same break rule as paintWrappedText, or the box height stops matching the
     * lines drawn.
     */
    private int countLines() {
        int mark = 0;
        int wordBreak = 0;
        int lineWidth = 0;
        int lines = 1;

        for (int i = 0; i < messageLength; ) {
            byte b = messageBytes[i];
            if (b == 32) wordBreak = i;
            lineWidth += TvCanvas.glyphWidth(b);

            if (boxWidth - TvCanvas.charWidth < lineWidth) {
                boolean cut = wordBreak < mark;
                if (cut) wordBreak = i;
                lines++;
                mark = cut ? i : wordBreak + 1;
                lineWidth = 0;
                i = mark;
            } else {
                i++;
            }
        }

        return lines;
    }

    private static int measureText(String text) {
        return TvCanvas.measureText(text);
    }

    private static void drawText(Graphics g, String text, int x, int y) {
        TvCanvas.drawText(g, text, x, y);
    }
}
