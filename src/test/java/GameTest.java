import javax.microedition.lcdui.Display;
import org.junit.After;
import org.junit.Before;

/** Starts GameMIDlet in the emulator for each test and waits for the main menu. */
public abstract class GameTest {
    protected Emulator emu;
    protected Object screen;

    @Before
    public void startGame() throws Exception {
        // The blood property is read by the MIDlet as its bloodType.
        emu = Emulator.start("GameMIDlet", "blood: red");
        awaitMenu();
        screen = emu.current();
    }

    @After
    public void stopGame() {
        if (emu != null) {
            emu.stop();
        }
    }

    /** The main menu, once start-up has ended (settings loaded) and the game loop runs. */
    protected void awaitMenu() throws Exception {
        // Start-up gets 20 s, more than the 15 s of await, because it also loads the settings.
        Emulator.waitFor("main menu", 20000,
                () -> int_("splashState") == 0 && int_("menuScreen") == 1 && int_("frameCount") > 0);
    }

    protected int int_(String field) throws Exception {
        return Emulator.getInt(emu.current(), field);
    }

    protected boolean bool(String field) throws Exception {
        return Emulator.getBool(emu.current(), field);
    }

    protected Object get(String field) throws Exception {
        return Emulator.get(emu.current(), field);
    }

    protected void set(String field, Object value) throws Exception {
        Emulator.set(emu.current(), field, value);
    }

    /** Taps each key in turn, leaving the game a few frames after each. */
    protected void keys(int... codes) throws Exception {
        for (int k : codes) {
            emu.tap(k);
            // 100 ms lets the game run several frames, so each tap is handled on its own.
            Thread.sleep(100);
        }
    }

    /** Pages the level text a page a frame with '#' (idle in play), then waits for play. */
    protected void enterLevel() throws Exception {
        await("level text", () -> bool("waitingForKey"));
        while (bool("waitingForKey")) {
            int f = int_("frameCount");
            emu.tap(35);
            // Waiting two frames keeps each '#' tap in a separate frame, so one tap turns exactly
            // one page.
            await("a frame", () -> int_("frameCount") > f + 1);
        }
        // gameTicks > 5 makes sure the level has run a few ticks, not just started.
        await("play", () -> bool("gameRunning") && (Long) get("gameTicks") > 5);
    }

    /** The cheat # 0 0 7 (the game's own key path) skips n levels, each into play. */
    protected void skipLevels(int n) throws Exception {
        for (; n > 0; n--) {
            keys(35, 48, 48, 55);
            enterLevel();
        }
    }

    /** PLAY, New Game, then skipLevels(n). */
    protected void playLevel(int n) throws Exception {
        keys(-5, -5);
        enterLevel();
        skipLevels(n);
    }

    protected int[] ia(String field) throws Exception {
        return (int[]) get(field);
    }

    protected void eq(String field, int v) throws Exception {
        await(field + " == " + v, () -> int_(field) == v);
    }

    protected void await(String what, Emulator.Check check) throws Exception {
        Emulator.waitFor(what, 15000, check);
    }

    /**
     * Like await, but the check runs on the display thread queued behind the game's own tick, so
     * it sees the state after every tick, however busy the machine is.
     */
    protected void awaitEachTick(String what, Emulator.Check check) throws Exception {
        Display display = Display.getDisplay(emu.midlet);
        // These are one-element holders because the anonymous Runnable can only capture
        // effectively final variables.
        Throwable[] failed = {null};
        boolean[] done = {false};
        display.callSerially(new Runnable() {
            public void run() {
                try {
                    // |= keeps done true once the finally below has set it.
                    done[0] |= check.ok();
                } catch (Throwable e) {
                    failed[0] = e;
                    done[0] = true;
                }
                if (!done[0]) {
                    // The Runnable re-queues itself behind the next tick, so the check runs once
                    // between every two ticks until it passes.
                    display.callSerially(this);
                }
            }
        });
        try {
            await(what, () -> done[0]);
        } finally {
            // If await times out, this stops the re-queuing chain.
            done[0] = true;
        }
        // Errors (assertion failures) are rethrown as they are. Anything else thrown by the check
        // is an Exception.
        if (failed[0] instanceof Error) {
            throw (Error) failed[0];
        } else if (failed[0] != null) {
            throw (Exception) failed[0];
        }
    }
}
