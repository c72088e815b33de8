// Stand-in for the Nokia UI API's DirectUtils (not served by any registry): wraps a MIDP
// Graphics in the DirectGraphics stand-in. Only what the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
