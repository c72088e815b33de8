/*
 * Starts the game in the emulator, waits for its canvas, then polls that canvas's fields while
 * loading runs until the main menu shows. It checks that the bar grew to its full width of 174 and
 * no error was recorded, then drives the menu cursor by key codes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartupTest {
    private Emulator emu;

    @After
    public void stop() {
        emu.stop();
    }

    @Test
    public void loadingBarRunsToTheEndThenTheMainMenuTakesKeys() throws Exception {
        emu = Emulator.start("GameMIDlet", "blood: red");
        Emulator.waitFor("game canvas", 10000, () -> emu.current() != null);
        Object screen = emu.current();
        // seen[0] counts polls that caught the bar part-filled; seen[1] keeps the widest bar seen.
        int[] seen = {0, 0};
        Emulator.waitFor("main menu", 20000, () -> {
            int bar = Emulator.getInt(screen, "barWidth");
            if (bar > 0 && bar < 174) {
                seen[0]++;
            }
            seen[1] = Math.max(seen[1], bar);
            return Emulator.getInt(screen, "splashState") == 0 && Emulator.getInt(screen, "menuScreen") == 1;
        });
        assertTrue("the bar was seen growing", seen[0] > 0);
        assertEquals(174, seen[1]);
        assertNull("no loader failed", Emulator.get(screen, "firstError"));
        emu.tap(-2);
        Emulator.waitFor("cursor on HIGH SCORE", 3000, () -> Emulator.getInt(screen, "menuSelection") == 1);
        // From selection 1, the first tap reaches 0 and the second wraps to 5.
        emu.tap(-1);
        emu.tap(-1);
        Emulator.waitFor("cursor wrapped to EXIT", 3000, () -> Emulator.getInt(screen, "menuSelection") == 5);
        emu.tap(-5);
        Emulator.waitFor("exit asks first", 3000, () -> Emulator.getInt(screen, "menuScreen") == 15);
    }
}
