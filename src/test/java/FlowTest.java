/*
 * Drives whole games through the emulator, using taps and the game screen's fields read and set by
 * name, to check the flow between menus, level text, play, level end, game over, the ending and
 * the high-score name entry. The private helpers chain in a fixed order: newGame leaves the first
 * level text showing, passText pages it and waits for play, and cheat ends the level and waits for
 * the next text. Each helper therefore has to start from the state the one before it leaves.
 * restart replaces the emulator, so whatever a test reads afterwards comes from what the game
 * saved.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game flow: new game, continue, level text, level complete, game over, ending, name entry. */
public class FlowTest extends GameTest {
    /**
     * Negative codes are the game's direction, fire and soft keys. Number keys are sent as their
     * character codes, so 35, 48 and 55 are '#', '0' and '7'.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, PAUSE = -6;

    private void restart() throws Exception {
        // A new emulator with the same blood property. Nothing from the old run survives except
        // saved data.
        emu = emu.restart("blood: red");
        awaitMenu();
    }

    /** PLAY, then New Game (the first row) while no continues are left. */
    private void newGame() throws Exception {
        keys(OK);
        // menuScreen 16 is the PLAY menu. menuSize is 1 with only New Game and Back, and 2 once
        // Continue is offered.
        await("PLAY menu", () -> int_("menuScreen") == 16);
        assertEquals("only New Game and Back", 1, int_("menuSize"));
        keys(OK);
        // New Game goes straight to the level text. menuScreen 0 there means no menu is drawn.
        await("level text", () -> bool("waitingForKey") && int_("menuScreen") == 0);
    }

    private void passText() throws Exception {
        // One key turns each page, and level 0's text takes two keys before play starts.
        keys(OK, OK);
        await("play", () -> bool("gameRunning") && !bool("waitingForKey"));
    }

    /** The cheat # 0 0 7 during play marks the level done; its last key goes on to the next text. */
    private void cheat(int next) throws Exception {
        // The keys must arrive during play and in this order. The wait covers both the level end
        // and the next text appearing.
        keys(35, 48, 48, 55);
        await("level " + next + " text", () -> int_("levelIndex") == next && bool("waitingForKey"));
    }

    /**
     * On level 1 the first gunman shoots the player where he starts. Score and energy are set by
     * reflection (energy 1 makes his first hit fatal) to reach the death quickly.
     */
    private void dieOnLevel1(int score) throws Exception {
        newGame();
        passText();
        // Level 0 is skipped first so the death happens on level 1, where continues are kept after
        // game over.
        cheat(1);
        passText();
        set("totalScore", score);
        set("energy", 1);
        // No key is sent here; the gunman's shot alone must start the dying state.
        await("death animation", () -> bool("dying"));
    }

    @Test
    public void playOffersContinueAndAsksBeforeANewGameOverIt() throws Exception {
        // After newGame no progress is stored yet, so the continues start at 3.
        newGame();
        assertEquals(0, int_("levelIndex"));
        assertEquals(3, int_("continuesLeft"));
        passText();
        cheat(1);
        restart(); // the phone is switched off: level 1 and the continues were saved
        keys(OK);
        await("PLAY menu", () -> int_("menuScreen") == 16);
        // Progress saved before the restart makes the PLAY menu offer Continue.
        assertEquals("Continue offered", 2, int_("menuSize"));
        // Row 1 is Continue, below New Game at row 0.
        assertEquals("and preselected", 1, int_("menuSelection"));
        // UP moves to New Game. Choosing it while progress exists opens the confirm screen 17
        // instead of starting a game.
        keys(UP, OK);
        await("are you sure", () -> int_("menuScreen") == 17);
        // DOWN picks No. The PLAY menu comes back with Continue still selected and level 1 still
        // stored.
        keys(DOWN, OK);
        await("No goes back", () -> int_("menuScreen") == 16 && int_("menuSelection") == 1);
        assertEquals(1, int_("levelIndex"));
        keys(UP, OK);
        await("are you sure", () -> int_("menuScreen") == 17);
        // OK on the first row (Yes) starts level 0 with the continues unchanged.
        keys(OK);
        await("level 0 text", () -> bool("waitingForKey") && int_("levelIndex") == 0);
        assertEquals(3, int_("continuesLeft"));
        restart();
        assertEquals("the new game was saved", 0, int_("levelIndex"));
        assertEquals(3, int_("continuesLeft"));
    }

    @Test
    public void levelTextPagesWithEachKeyThenTheLevelLoads() throws Exception {
        newGame();
        // The map is not loaded until the text has been paged through.
        assertEquals(0, int_("cursor"));
        assertNull(get("tileMap"));
        // RIGHT turns the page but is not taken as a walk key.
        keys(RIGHT);
        await("page 2", () -> int_("cursor") == 1);
        assertTrue(bool("waitingForKey"));
        assertFalse("a key on a text page does not walk", bool("rightHeld"));
        assertFalse(bool("gameRunning"));
        keys(OK);
        await("play", () -> bool("gameRunning") && !bool("waitingForKey"));
        assertNotNull("the map is loaded", get("tileMap"));
        assertEquals(100, int_("energy"));
        int x = int_("playerX");
        // press holds the key across frames, unlike tap, so a 20 px gain shows the hero walking
        // steadily.
        emu.press(RIGHT);
        await("walking", () -> int_("playerX") > x + 20);
        emu.release(RIGHT);
        // firstError holds the first exception the game logged, if any.
        assertNull(get("firstError"));
    }

    @Test
    public void freeingTheLastHostageShowsTheScoreThenTheNextLevelText() throws Exception {
        newGame();
        passText();
        // Past the lift ledge, a few steps before the hostage (walking there takes long).
        set("cameraX", 960);
        emu.press(RIGHT);
        // Walking right into the hostage ends the level. canAdvance tells that the score screen
        // now takes a key.
        await("level complete", () -> bool("levelCompleteShowing") && bool("canAdvance"));
        emu.release(RIGHT);
        assertFalse(bool("gameRunning"));
        // The 1000 bonus stays in levelScore until the player moves on.
        assertEquals(1000, int_("levelScore"));
        assertEquals(0, int_("totalScore"));
        keys(OK);
        await("level 1 text", () -> int_("levelIndex") == 1 && bool("waitingForKey"));
        assertEquals("bonus added", 1000, int_("totalScore"));
        assertEquals(0, int_("cursor"));
        // Both flags are cleared once the next level text shows.
        assertFalse(bool("levelCompleteShowing") || bool("canAdvance"));
    }

    @Test
    public void leavingByTheExitZoneEndsTheLevelWhenItsMessageTimesOut() throws Exception {
        newGame();
        set("levelIndex", 5); // skip to level 5 while its text is showing
        passText();
        assertTrue("level 5 starts facing left", bool("facingLeft"));
        set("cameraX", 160); // near the exit at the left end (x < 192)
        // Walking left crosses x 192, which sets levelCleared and shows the exit message.
        emu.press(LEFT);
        await("exit message", () -> "EXIT REACHED".equals(get("messageLine1")) && bool("levelCleared"));
        emu.release(LEFT);
        // The score screen waits until the message times out, which also clears messageLine1.
        assertFalse("the message shows first", bool("canAdvance"));
        await("level complete", () -> bool("levelCompleteShowing") && bool("canAdvance"));
        assertNull(get("messageLine1"));
        keys(OK);
        await("level 6 text", () -> int_("levelIndex") == 6 && bool("waitingForKey"));
    }

    @Test
    public void deathShowsGameOverThenTheMenuAndAContinueRestartsTheLevel() throws Exception {
        dieOnLevel1(1000); // a tie with the last record does not rank
        // PAUSE is the left soft key, which is ignored during the death animation.
        keys(PAUSE);
        assertFalse("keys are blocked while dying", bool("paused"));
        // heroLocked with the loop stopped is the game over text. The main menu follows without
        // any key.
        await("game over text", () -> bool("heroLocked") && !bool("gameRunning"));
        await("main menu", () -> int_("menuScreen") == 1 && !bool("heroLocked"));
        assertEquals(1000, int_("totalScore"));
        assertEquals("continues kept past level 0", 3, int_("continuesLeft"));
        // Continue is preselected. Taking it costs one continue, restarts level 1 and zeroes the
        // score.
        keys(OK);
        await("PLAY menu", () -> int_("menuScreen") == 16 && int_("menuSelection") == 1);
        keys(OK);
        await("level 1 text", () -> bool("waitingForKey") && int_("levelIndex") == 1);
        assertEquals(2, int_("continuesLeft"));
        assertEquals(0, int_("totalScore"));
        passText();
        assertEquals(100, int_("energy"));
        assertFalse(bool("dying") || bool("heroLocked"));
    }

    @Test
    public void winningTheLastLevelShowsTheNewsThenTheNameEntry() throws Exception {
        newGame();
        set("levelIndex", 9); // the state before the last level, with a top score
        set("totalScore", 6000);
        passText();
        assertNotNull(get("tileMap"));
        // On the last level the cheat leads to the ending news (finishing) rather than to another
        // level's text.
        keys(35, 48, 48, 55);
        await("winning news", () -> bool("finishing"));
        // The ending uses up the continues and resets the saved level, so the next PLAY starts
        // fresh.
        assertEquals(0, int_("continuesLeft"));
        await("name entry", () -> int_("menuScreen") == 6);
        assertFalse(bool("finishing") || bool("pendingAdd") || bool("gameRunning"));
        assertEquals(0, int_("insertSlot"));
        // 6000 beats the top entry of 5000, so it is placed in slot 0 before any name is typed.
        assertEquals(6000, ((int[]) get("highScoreValues"))[0]);
        assertEquals("progress reset", 0, int_("levelIndex"));
    }

    @Test
    public void nameEntryEditsThreeLettersAndTheTableIsKept() throws Exception {
        dieOnLevel1(4500);
        await("name entry", () -> int_("menuScreen") == 6);
        // 4500 falls between 5000 and 4000, so it ranks second (slot 1).
        assertEquals(1, int_("insertSlot"));
        String[] n = (String[]) get("nameLetters");
        // LEFT and RIGHT step the current letter through a wrapping ring that holds the blank '_'
        // and '-'. OK or '5' confirms and moves to the next letter.
        keys(LEFT, LEFT);
        await("left wraps past the blank to '-'", () -> n[0].equals("-"));
        keys(RIGHT, RIGHT, OK);
        await("right wraps to A, then B", () -> n[0].equals("B") && int_("letterSlot") == 1);
        keys(LEFT, 53); // '_' is a blank, 5 confirms
        await("blank", () -> n[1].equals("_") && int_("letterSlot") == 2);
        // Confirming '-' empties that letter and steps back one slot.
        keys(LEFT, LEFT, OK); // '-' deletes back to the second letter
        await("deleted", () -> n[2].equals("") && int_("letterSlot") == 1);
        // From '_' on the second letter three RIGHTs give C, OK moves on, and LEFT puts '_' in the
        // third.
        keys(RIGHT, RIGHT, RIGHT, OK, LEFT);
        await("third letter", () -> n[1].equals("C") && n[2].equals("_"));
        assertEquals(6, int_("menuScreen"));
        // OK on the third letter ends entry and shows the table on screen 5. The restart checks
        // that the name and the shifted scores were saved, with 1000 dropped off the end.
        keys(OK);
        await("table shown", () -> int_("menuScreen") == 5);
        restart();
        assertEquals("BC_", ((String[]) get("highScoreNames"))[1]);
        assertArrayEquals(new int[] {5000, 4500, 4000, 3000, 2000}, (int[]) get("highScoreValues"));
    }
}
