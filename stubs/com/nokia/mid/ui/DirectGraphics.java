// Stand-in for the Nokia UI API's DirectGraphics (not served by any registry), a class here
// rather than an interface. It draws through MIDP 2.0 Graphics: ARGB-4444 pixel arrays and
// polygons in an ARGB colour become ARGB images (createRGBImage + drawImage, which blend, clip
// and translate; MicroEmulator 2.0.4's drawRGB does none of these), flipped images go through
// drawRegion. Only what the game uses. Constant values are the Nokia ones; rotations are
// counter-clockwise and flips are applied before a rotation.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Sets the Graphics colour; MIDP Graphics has no alpha, so the alpha byte is dropped. */
    public void setARGBColor(int argb) {
        g.setColor(argb & 0xFFFFFF);
    }

    /** manipulation: FLIP_HORIZONTAL | FLIP_VERTICAL, plus 0, 90, 180 or 270 (degrees). */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format) {
        // Other formats throw here; Nokia's also accepts other short formats such as
        // TYPE_USHORT_565_RGB.
        if (format != TYPE_USHORT_4444_ARGB) {
            throw new IllegalArgumentException("format " + format);
        }
        int rotation = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
        boolean turned = rotation == 90 || rotation == 270;
        int outW = turned ? height : width;
        int outH = turned ? width : height;
        int[] out = new int[width * height];
        for (int sy = 0; sy < height; sy++) {
            for (int sx = 0; sx < width; sx++) {
                int p = pixels[offset + sy * scanlength + sx] & 0xFFFF;
                int argb = ((p >> 12) & 0xF) * 0x11000000 | ((p >> 8) & 0xF) * 0x110000
                        | ((p >> 4) & 0xF) * 0x1100 | (p & 0xF) * 0x11;
                if (!transparency) {
                    argb |= 0xFF000000;
                }
                int fx = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - sx : sx;
                int fy = (manipulation & FLIP_VERTICAL) != 0 ? height - 1 - sy : sy;
                int dx, dy;
                if (rotation == 0) {
                    dx = fx; dy = fy;
                } else if (rotation == 90) {
                    dx = fy; dy = width - 1 - fx;
                } else if (rotation == 180) {
                    dx = width - 1 - fx; dy = height - 1 - fy;
                } else if (rotation == 270) {
                    dx = height - 1 - fy; dy = fx;
                } else {
                    throw new IllegalArgumentException("manipulation " + manipulation);
                }
                out[dy * outW + dx] = argb;
            }
        }
        g.drawImage(Image.createRGBImage(out, outW, outH, true), x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the whole image; manipulation: 0, FLIP_HORIZONTAL, FLIP_VERTICAL or both. */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        if (manipulation == 0) {
            transform = Sprite.TRANS_NONE;
        } else if (manipulation == FLIP_HORIZONTAL) {
            transform = Sprite.TRANS_MIRROR;
        } else if (manipulation == FLIP_VERTICAL) {
            transform = Sprite.TRANS_MIRROR_ROT180;
        } else if (manipulation == (FLIP_HORIZONTAL | FLIP_VERTICAL)) {
            transform = Sprite.TRANS_ROT180;
        } else {
            // Rotations throw here; Nokia's drawImage also accepts its 90, 180 and 270 degree
            // rotations, alone or with flips.
            throw new IllegalArgumentException("manipulation " + manipulation);
        }
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }

    /** Fills the polygon (even-odd, pixel centres) in argbColor, blending by its alpha. */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
            int argbColor) {
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            minX = Math.min(minX, xPoints[xOffset + i]);
            maxX = Math.max(maxX, xPoints[xOffset + i]);
            minY = Math.min(minY, yPoints[yOffset + i]);
            maxY = Math.max(maxY, yPoints[yOffset + i]);
        }
        if (nPoints < 3 || maxX <= minX || maxY <= minY) {
            return;
        }
        int w = maxX - minX;
        int[] box = new int[w * (maxY - minY)];
        int[] cross = new int[nPoints];
        for (int y = minY; y < maxY; y++) {
            int n = 0;
            for (int i = 0; i < nPoints; i++) {
                int j = (i + 1) % nPoints;
                int x1 = xPoints[xOffset + i], y1 = yPoints[yOffset + i];
                int x2 = xPoints[xOffset + j], y2 = yPoints[yOffset + j];
                if ((y1 <= y) != (y2 <= y)) {
                    // first pixel column whose centre lies right of the edge at row centre y + 0.5
                    double ex = x1 + (y + 0.5 - y1) * (x2 - x1) / (y2 - y1);
                    int c = (int) Math.ceil(ex - 0.5);
                    int k = n++;
                    while (k > 0 && cross[k - 1] > c) {
                        cross[k] = cross[k - 1];
                        k--;
                    }
                    cross[k] = c;
                }
            }
            for (int k = 0; k + 1 < n; k += 2) {
                for (int c = cross[k]; c < cross[k + 1]; c++) {
                    box[(y - minY) * w + c - minX] = argbColor;
                }
            }
        }
        g.drawImage(Image.createRGBImage(box, w, maxY - minY, true), minX, minY,
                Graphics.TOP | Graphics.LEFT);
    }
}
