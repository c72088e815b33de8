/*
 * Walks the main menu and each screen it opens by tapping keys and reading the game screen's
 * fields. menuScreen names the screen: 1 main, 3 options, 4 help list, 5 high scores, 14 about, 15
 * exit confirm, 16 PLAY. menuSelection is the selected row. Each test ends back on the main menu
 * or with the MIDlet ended, and the options test restarts the emulator to check what was saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

/** The main menu rows and the screens behind them (ids in menuScreen). */
public class MenuTest extends GameTest {
    static final int UP = -1, DOWN = -2, OK = -5;

    /**
     * The title tune is the fourth tone clip, whose own playing field tells whether it sounds.
     */
    boolean tune() throws Exception {
        return Emulator.getBool(((Object[]) get("toneClips"))[3], "playing");
    }

    /** Lets the screen draw a few frames; a failing draw would be logged in firstError. */
    void drawn() throws Exception {
        int f = int_("frameCount");
        await("frames", () -> int_("frameCount") > f + 3);
        assertNull(get("firstError"));
    }

    @Test
    public void mainMenuCursorWrapsAndSelectOrFivePicks() throws Exception {
        // 50 and 56 are the '2' and '8' keys, acting like UP and DOWN. The six main rows run from
        // 0 PLAY to 5 EXIT.
        keys(50);
        eq("menuSelection", 5); // '2' from PLAY wraps to EXIT
        keys(DOWN);
        eq("menuSelection", 0); // down from EXIT wraps to PLAY
        keys(56, 56, UP);
        eq("menuSelection", 1);
        keys(UP, 53);
        eq("menuScreen", 16); // '5' on PLAY
        // In the PLAY menu, DOWN from New Game reaches Back.
        keys(DOWN, OK);
        eq("menuScreen", 1);
    }

    @Test
    public void helpListOpensFivePagesAndBack() throws Exception {
        keys(DOWN, DOWN, OK);
        eq("menuScreen", 4);
        // The help rows open screens 7 to 10 and 12. OK on a page returns to the list with the
        // same row still selected.
        int[] pages = {7, 8, 9, 10, 12};
        Set<String> texts = new HashSet<>();
        for (int i = 0; i < 5; i++) {
            keys(OK);
            eq("menuScreen", pages[i]);
            String[] lines = (String[]) get("textLines");
            assertTrue("page text is wrapped", lines.length > 1);
            texts.add(String.join(" ", lines));
            drawn();
            keys(OK);
            eq("menuScreen", 4);
            eq("menuSelection", i);
            keys(DOWN);
        }
        assertEquals("five different pages", 5, texts.size());
        keys(OK); // Back
        eq("menuScreen", 1);
    }

    @Test
    public void optionsToggleSaveAndSurviveARestart() throws Exception {
        // Options is row 3 of the main menu. Its rows are 0 SOUND, 1 MUSIC, 2 Training Text and 3
        // Back.
        keys(56, 56, 56, OK);
        eq("menuScreen", 3);
        assertTrue(tune());
        keys(OK);
        await("sound off", () -> !bool("soundEnabled"));
        keys(DOWN, OK);
        await("music off stops the title tune", () -> !bool("musicEnabled") && !tune());
        // nextSoundTime is the earliest time for the next tone, so the test waits past it before
        // turning music back on.
        await("tone cooldown over", () -> System.currentTimeMillis() > (Long) get("nextSoundTime"));
        keys(OK);
        await("music on starts it", () -> bool("musicEnabled") && tune());
        // OK turns music off again, then DOWN and OK turn the hints off.
        keys(OK, DOWN, OK);
        await("music and hints off", () -> !bool("musicEnabled") && !tune() && !bool("hintsEnabled"));
        drawn();
        keys(DOWN, OK);
        eq("menuScreen", 1);
        emu = emu.restart("blood: red");
        awaitMenu();
        assertFalse(bool("soundEnabled") || bool("musicEnabled") || bool("hintsEnabled"));
        assertFalse("no title tune with music off", tune());
    }

    @Test
    public void aboutScrollsWithinItsText() throws Exception {
        // About is row 4, reached by wrapping up twice from PLAY.
        keys(UP, UP, OK);
        eq("menuScreen", 14);
        int n = ((String[]) get("textLines")).length;
        assertTrue(n > 10);
        // Alternates DOWN and '8' for n - 8 steps. pathIndex stops at 10 - n, so for n = 12 four
        // steps reach -2 and the last two are ignored.
        for (int i = 0; i < n - 8; i++) {
            keys(i % 2 == 0 ? DOWN : 56);
        }
        eq("pathIndex", 10 - n); // the last ten lines stay on screen
        for (int i = 0; i < n - 8; i++) {
            keys(i % 2 == 0 ? UP : 50);
        }
        eq("pathIndex", 0);
        drawn();
        keys(OK);
        eq("menuScreen", 1);
    }

    @Test
    public void highScoreShowsTheFiveRowTable() throws Exception {
        keys(DOWN, OK);
        eq("menuScreen", 5);
        // The default table, as a fresh emulator's saved data gives it.
        assertArrayEquals(new int[] {5000, 4000, 3000, 2000, 1000}, (int[]) get("highScoreValues"));
        assertArrayEquals(new String[] {"AAA", "AAA", "AAA", "AAA", "AAA"}, (String[]) get("highScoreNames"));
        drawn();
        keys(OK);
        eq("menuScreen", 1);
    }

    @Test
    public void exitAsksFirstThenShowsTheSplashStopsTheTuneAndEnds() throws Exception {
        // EXIT is row 5, one UP from PLAY. Its confirm screen starts on Yes at row 0.
        keys(UP, OK);
        eq("menuScreen", 15);
        keys(DOWN, OK); // No
        eq("menuScreen", 1);
        keys(UP, OK);
        eq("menuScreen", 15);
        eq("menuSelection", 0);
        emu.tap(OK); // Yes
        // Reads the game screen kept before Yes, since the current displayable may change.
        // splashState 3 is the splash shown on exit.
        Emulator.waitFor("splash, tune stopped", 3000, () -> Emulator.getInt(screen, "splashState") == 3
                && !Emulator.getBool(((Object[]) Emulator.get(screen, "toneClips"))[3], "playing"));
        assertFalse("it waits on the splash", emu.destroyed());
        await("MIDlet ended", emu::destroyed);
    }

    @Test
    public void subMenusWrapInTheirOwnRowsAndTrainingTextOffKeepsHintsAway() throws Exception {
        // UP from SOUND wraps to Back at row 3, and one more UP selects Training Text.
        keys(56, 56, 56, OK, UP);
        eq("menuSelection", 3); // options: up from SOUND wraps to Back
        keys(UP, OK); // Training Text off
        await("hints off", () -> !bool("hintsEnabled"));
        // Back to the main menu, down two rows into help, where UP from the first row wraps to
        // Back at row 5.
        keys(DOWN, OK, DOWN, DOWN, OK, UP);
        eq("menuSelection", 5); // help: up from Overview wraps to Back
        keys(OK, OK, OK); // main menu PLAY, New Game
        await("level text", () -> bool("waitingForKey"));
        // Taps the right soft key on every poll until play starts, so the level text is paged
        // whatever its length.
        Emulator.waitFor("play", 15000, () -> bool("gameRunning") || tapFalse(-7));
        emu.press(-4);
        await("past the first hint column", () -> int_("playerX") > 200);
        emu.release(-4);
        // With training text off, walking past x 200 offers no hint.
        assertEquals("no hint offered", 0, int_("hintIndex"));
    }

    /**
     * Taps a key and returns false, so the tap can sit inside a wait condition.
     */
    boolean tapFalse(int key) throws Exception {
        emu.tap(key);
        return false;
    }
}
