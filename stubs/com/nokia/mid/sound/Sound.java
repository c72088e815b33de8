// Stand-in for the Nokia UI API's Sound, the phone's tone/WAV player (not served by any
// registry). There is no audio device here: it keeps the data and a playing state, and nothing
// is heard. Only what the game uses.
package com.nokia.mid.sound;

public class Sound {
    private byte[] data;
    private int type;
    private boolean playing;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        if (data == null) {
            throw new NullPointerException();
        }
        this.data = data;
        this.type = type;
        playing = false;
    }

    /**
     * Ignores loops and never ends, unlike Nokia's.
     */
    public void play(int loops) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
