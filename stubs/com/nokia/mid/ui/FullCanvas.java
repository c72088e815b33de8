// Stand-in for the Nokia UI API's FullCanvas (not served by any registry): a MIDP 2.0 Canvas
// that is always in full-screen mode. Only what the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
