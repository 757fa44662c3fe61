/*
 * Paints the notice shown when the TV schedule is missing or outdated: eight vertical bars, each a
 * gradient on its left half and solid on its right, under four centered text lines.
 */
package com.melterix.screens;

import com.melterix.GradientFill;
import com.melterix.TvCanvas;

import javax.microedition.lcdui.Graphics;

public final class TvStatusScreen {

    protected boolean outdated = false;

    public TvStatusScreen(boolean oldFlag) {
        outdated = oldFlag;
    }

    public final void paint(Graphics g) {
        int[][] colors = {
            {11842740, 14540253},
            {16776960, 16777113},
            {65535, 10092543},
            {65280, 7864183},
            {16711935, 16751103},
            {16711680, 16742263},
            {255, 7829503},
            {0, 4473924}
        };
        int n = colors.length;
        // Width truncates: fullWidth 176 gives w 22, so column 2 has a gradient from x 44 to 55
        // and is solid from 55.
        int w = TvCanvas.fullWidth / n;
        for (int i = 0; i < n; i++) {
            GradientFill fill = new GradientFill(
                i * w, 0,
                i * w + w / 2, TvCanvas.fullHeight,
                colors[i][1], colors[i][0], 1
            );
            fill.drawGradient(g);
            g.setColor(colors[i][0]);
            g.fillRect(i * w + w / 2, 0, (i + 1) * w, TvCanvas.fullHeight);
        }

        String[] lines = {"Телепрограмма", outdated ? "устарела" : "не загружена", "выберите Загрузить", "в меню"};
        int cnt = lines.length;
        for (int j = 0; j < cnt; j++) {
            // The top y is the same for every line. fullHeight 208, headerHeight 20 and itemHeight
            // 16 give 94 - 32 = 62, so the lines sit at 62, 78, 94 and 110.
            int y = (TvCanvas.fullHeight - TvCanvas.headerHeight) / 2 - cnt * TvCanvas.itemHeight / 2;
            String txt = lines[j];
            int x = TvCanvas.fullWidth / 2 - TvCanvas.measureText(txt) / 2;
            TvCanvas.drawText(g, txt, x, y + j * TvCanvas.itemHeight);
        }
    }
}
