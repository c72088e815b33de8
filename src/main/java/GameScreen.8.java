import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

//##########################################################################
//## Main game screen

public final class GameScreen extends FullCanvas
        implements Runnable {
    long frameTime = 0;
    int spriteOffsetX = -6;
    int spriteOffsetY = 6;
    String statusMark = "=";
    private static final Sound[] sounds = new Sound[4];
    private Sound[] soundClips;
    int groundY = 115;
    private String[] toneFiles = {
            "tone1.ott", "tone5.ott", "tone4.ott", "tone2.ott", "tone3.ott", "tone0.ott"
    };
    public static int savedLevel = -1;
    public static int savedSlot = -1;
    private static int stageTimeLimit = 1000;
    private static int stageTimeBonus = 2000;
    private final int[] bossTriggerX =
            new int[]{1096, 1596, 1084, 3044};
    private final int[] bossTriggerY =
            new int[]{553, 325, 439, 374};
    Graphics backBuffer;
    Graphics frontBuffer;
    // top-left corner of the 2x2 grid of off-screen layers
    int scrollX = 0;
    int scrollY = 0;
    // first error caught, later ones are dropped
    static String firstError = null;
    private int layerBack = 0;
    private int layerMid = 1;
    private int layerFront = 2;
    private int layerHud = 3;
    private int[] layerX = new int[4];
    private int[] layerY = new int[4];
    boolean layersReady = false;
    private Image[] layerImages;
    Graphics[] layerGraphics;
    private boolean needsRedraw = false;
    private int menuState = 0;
    private long markerTime = 0;
    private boolean initDone = false;
    private boolean wasPaused = false;
    private int phaseTimer = 0;
    private int spawnCounter = 0;
    private int spriteTop = 72;
    private int spriteBottom = 96;
    private int hudState = 0;
    private int cursorFrame = 0;
    int menuCursor = 0;
    private int logCount = 0;
    private boolean fullRedraw = false;
    int visibleRows = 2;
    private boolean roundActive = false;
    // indices of the objects near the camera, ended by -1
    private int[] visibleObjects = new int[20];
    private boolean frameReady = false;
    private boolean loadDone = false;
    private int stateCounter = 0;
    private int hintIndex;
    private boolean hintShown;
    private int difficulty = 3;
    private String messageLine1 = null;
    private String hudText = null;
    private String errorText = null;
    private long lastResetTime = 0;
    private int[] enemyTypes;
    private boolean initialized;
    int spriteCount;
    private boolean[] itemActive2;
    private short[] badgeSprites;
    private int levelTicks;
    private int pathIndex;
    private boolean isFlipped;
    public final int[] highScoreValues;
    public final String[] highScoreNames;
    public int currentScore;
    public int levelScore;
    public int bonusScore;
    public int continuesLeft;
    int selectedMenuItem;
    boolean soundEnabled;
    boolean musicEnabled;
    boolean hintsEnabled;
    String[] enemyNames;
    GameMIDlet midlet;
    Image cursorImage;
    short[] enemyFrames2;
    private boolean gameRunning;
    private boolean isWon;
    public int currentLevel;
    public int menuSelection;
    private boolean canAdvance;
    private boolean[] objectActive;
    private int[] objectX;
    private int[] objectY;
    private int[] enemyKind;
    private int levelTime;
    private int cameraTileX;
    int levelCount;
    int levelColumns;
    private byte[][] levelMaps;
    public int levelIndex;
    private int mapIndex;
    private int comboCount;
    private boolean canFire;
    private static long gameTicks = 0;
    private int scrollPhase;
    private int animSet;
    private int animFrame;
    private static Image[] bgImages;
    private static Image[] imageSetB;
    int anchorFlags;
    private int playerX;
    private int playerY;
    private int cameraX;
    private int cameraY;
    private boolean leftPressed;
    private boolean downHeld;
    private final byte[] bitDepths;

    /**
     * Menu rows are 16 px apart starting at y 80. The cursor animation loops through cursorFrames
     * and wraps to frame 0.
     */
    private final void drawCursor(Graphics g) {
        int y = 80 + menuSelection * 16 + 1;
        drawPackedImage(g, badgeSprites, 4, y, GameData.cursorFrames[cursorFrame], 12, 12, false);
        ++cursorFrame;
        if (cursorFrame >= GameData.cursorFrames.length) {
            cursorFrame = 0;
        }
    }

    /**
     * Sets the continues from the selected menu item. It also sets both levelTime and cameraTileX
     * to 100, so scrollCamera starts at its upper clamp.
     */
    private final void resetLevel() {
        levelScore = 0;
        bonusScore = 0;
        levelIndex = 0;
        continuesLeft = GameData.startingContinues[selectedMenuItem];
        levelTime = 100;
        cameraTileX = levelTime;
        isFlipped = false;
    }

    private final void setLevel(int level) {
        levelIndex = level;
    }

    /**
     * Returns the first slot whose score is beaten, or -1 when the score beats none. A tie does
     * not beat a slot.
     */
    private final int rankOf(int score) {
        for (int i = 0; i < highScoreValues.length; i++) {
            if (score > highScoreValues[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turning sound on plays a confirmation tone. Every toggle is saved right away.
     */
    private final void toggleSound() {
        if (soundEnabled) {
            soundEnabled = false;
        } else {
            soundEnabled = true;
            playTone(2);
        }
        saveGame();
    }

    /**
     * Centers on x 88, half of the 176 px screen width.
     */
    private final void drawTextCentered(Graphics g, String s, int y) {
        drawText(g, s, 88 - measureText(s) / 2, y);
    }

    /**
     * The field order written here must match loadGame exactly. A change to the number of
     * high-score entries or their order makes existing saves misread.
     */
    public final void saveGame() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bos);
            data.writeInt(levelScore);
            data.writeInt(currentScore);
            data.writeInt(levelIndex);
            data.writeInt(continuesLeft);
            for (int i = 0; i < highScoreValues.length; ++i) {
                data.writeInt(highScoreValues[i]);
                data.writeUTF(highScoreNames[i]);
            }
            data.writeBoolean(musicEnabled);
            data.writeBoolean(soundEnabled);
            data.writeBoolean(hintsEnabled);
            data.writeInt(selectedMenuItem);
            GameScreen.writeStore(bos.toByteArray(), "store");
            bos.close();
            data.close();
            return;
        } catch (Throwable ex) {
            GameScreen.logError("zw4:" + ex);
            return;
        }
    }

    // replaces the whole record store with a single record
    protected static final void writeStore(byte[] data, String name) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            if (store != null) {
                store.closeRecordStore();
                RecordStore.deleteRecordStore(name);
                store = RecordStore.openRecordStore(name, true);
                store.addRecord(data, 0, data.length);
                store.closeRecordStore();
                store = null;
            }
        } catch (Throwable ex) {
            GameScreen.logError("1ff:" + ex);
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (Exception ex2) {
                    GameScreen.logError("E2:" + ex2);
                }
                store = null;
                System.gc();
            }
        }
    }

    public final byte[] readStore(String name) {
        try {
            // A null list means the MIDlet has no record stores yet, so there is nothing to load.
            if (RecordStore.listRecordStores() == null) {
                return null;
            }
            RecordStore store = RecordStore.openRecordStore(name, false);
            // Record 1 is read because writeStore leaves exactly one record, and the first added
            // record gets id 1.
            byte[] aRet = store.getRecord(1);
            store.closeRecordStore();
            return aRet;
        } catch (Throwable ex) {
            GameScreen.logError("BS:" + ex);
            return null;
        }
    }

    /**
     * Reads fields in the same order saveGame writes them. A short or corrupt record throws part
     * way through, and the catch leaves the fields read so far already applied.
     */
    public final void loadGame() {
        try {
            byte[] store = readStore("store");
            if (store == null) {
                return;
            }
            ByteArrayInputStream bis =
                    new ByteArrayInputStream(store);
            DataInputStream data = new DataInputStream(bis);
            levelScore = data.readInt();
            currentScore = data.readInt();
            levelIndex = data.readInt();
            continuesLeft = data.readInt();
            for (int i = 0; i < highScoreValues.length; ++i) {
                highScoreValues[i] = data.readInt();
                highScoreNames[i] = data.readUTF();
            }
            musicEnabled = data.readBoolean();
            soundEnabled = data.readBoolean();
            hintsEnabled = data.readBoolean();
            selectedMenuItem = data.readInt();
            bis.close();
            data.close();
            return;
        } catch (Throwable t) {
        }
    }

    private final void drawMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(-1);
        for (int i = 0; i < enemyNames.length; ++i) {
            drawText(g, enemyNames[i], 3, 4 + i * 12 + pathIndex * 12);
        }
    }

    private final void drawMenuItems(Graphics g, int offsetY) {
        for (int i = 0; i < enemyNames.length; ++i) {
            drawText(g, enemyNames[i], 3, offsetY + (4 + i * 12));
        }
    }

    /**
     * The step value records how far loading got before an exception. Off-screen layers must exist
     * before entering state 3 and before starting the loop with callSerially.
     */
    public final void startGame() {
        // progress marker while loading
        int step = 0;
        try {
            loadImageSet(2);
            step = 1;
            loadFont();
            step = 2;
            loadImageSet(3);
            loadSprites();
            step = 3;
            loadLevels();
            step = 4;
            loadSounds();
            step = 5;
            buildEnemyTable();
            currentLevel = 0;
            setState(1);
            step = 6;
            loadGame();
            step = 7;
            layerImages = new Image[4];
            layerGraphics = new Graphics[4];
            // Each layer is one screen, 176x208.
            for (int i = 0; i < 4; ++i) {
                layerImages[i] = Image.createImage(176, 208);
                layerGraphics[i] = layerImages[i].getGraphics();
            }
            step = 8;
            enterState(3);
            step = 9;
            GameMIDlet.display.callSerially(this);
            return;
        } catch (Throwable ex) {
            GameScreen.logError("IOUE:" + ex);
            return;
        }
    }

    // busy-waits until the frame is ready or the time runs out
    private final void waitForFrame(int millis) {
        frameReady = false;
        long curTime = System.currentTimeMillis();
        while ((!frameReady) && (System.currentTimeMillis()
                < curTime + millis)) {
            Thread.yield();
        }
    }

    /**
     * Does nothing while currentLevel is above 0. Otherwise it pauses, marks the game as
     * interrupted if a round was running or won, and repaints at once.
     */
    protected final void hideNotify() {
        if (currentLevel > 0) {
            return;
        }
        pauseGame();
        suspendState(3);
        if (gameRunning || isWon) {
            initialized = true;
        }
        refreshScreen();
    }

    /**
     * Valid indices for the current map run from 0 up to, but not including, tileLimits[mapIndex].
     */
    private final boolean isValidIndex(int dy) {
        if ((dy >= 0) && (dy < GameData.tileLimits[mapIndex])) {
            return true;
        }
        return false;
    }

    private final void resetAnimation() {
        try {
            scrollPhase = 0;
            animFrame = 0;
            if (canFire) {
                if (animSet == 4) {
                    setAnimation(3, true);
                } else if ((leftPressed)
                        || (downHeld)) {
                    setAnimation(0, true);
                } else {
                    setAnimation(1, true);
                }
            } else {
                setAnimation(5, true);
            }
            return;
        } catch (Throwable ex2) {
            logError(";s;S:" + ex2);
            return;
        }
    }

    // digits 0-9, '%' is glyph 10
    private final void drawDigits(Graphics g, String text, int x0, int y0) {
        try {
            int dx;
            int x = x0;
            int y = y0;
            int w = 6;
            int h = 9;
            for (int i = 0; i < text.length(); ++i) {
                // Character 37 is '%'. Any other non-digit makes parseInt throw, and the catch
                // stops drawing the rest of the string.
                if (text.charAt(i) == 37) {
                    dx = 10;
                } else {
                    dx = Integer.parseInt(text.substring(i, i + 1));
                }
                drawPackedImage(g, enemyFrames2, x, y, dx, w, h, false);
                x += w + 1;
            }
            return;
        } catch (Throwable ex3) {
        }
    }

    private final void drawText(Graphics g, String text, int x, int y) {
        int xPos;
        char cChar;
        int charDef = -1;
        try {
            xPos = x;
            int yPos = y;
            int w = 10;
            int h = 12;
            for (int i = 0; i < text.length(); ++i) {
                cChar = text.charAt(i);
                if (cChar == 32) {
                    xPos += 4;
                } else {
                    // Upper-case glyphs are looked up first, then lower-case in a second table at
                    // the same cell index. Characters in neither table are skipped and take no
                    // width.
                    charDef = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ'#ÏÂÇÔÈÑ()?@.-ÌÀÙ:,¿ÉÚÓÁÍ!¡ÄÜÖÒßÊÛÎ&".indexOf(text.charAt(i));
                    if (charDef != -1) {
                        drawImageCell(g, cursorImage, xPos, yPos, charDef, w, h, false, "cv-1");
                        xPos += w - 2;
                    } else {
                        charDef = "0123456789abcdefghijklmnopqrstuvwxyz'#ïâçôèñ()?@.-ìàù:,¿éúóáí!¡äüöòßêûî&".indexOf(text.charAt(i));
                        if (charDef != -1) {
                            drawImageCell(g, cursorImage, xPos, yPos, charDef, w, h, false, "mf");
                            xPos += w - 2;
                        }
                    }
                }
            }
            return;
        } catch (Throwable ex4) {
            logError("PPW:" + ex4);
        }
    }

    // text on a dark grey box
    private final void drawTextBox(Graphics g, String text, int x0, int y0) {
        int w = 10;
        int h = 12;
        g.setColor(70, 70, 70);
        g.fillRect(x0, y0, measureText(text) + 4, h + 3);
        int charDef = -1;
        try {
            int x = x0;
            int y = y0;
            for (int i = 0; i < text.length(); ++i) {
                if (text.charAt(i) == 32) {
                    x += 4;
                } else {
                    charDef = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ'#ÏÂÇÔÈÑ()?@.-ÌÀÙ:,¿ÉÚÓÁÍ!¡ÄÜÖÒßÊÛÎ&".indexOf(text.charAt(i));
                    if (charDef != -1) {
                        drawImageCell(g, cursorImage, x, y, charDef, w, h, false, "cv-1");
                        x += w - 2;
                    } else {
                        charDef = "0123456789abcdefghijklmnopqrstuvwxyz'#ïâçôèñ()?@.-ìàù:,¿éúóáí!¡äüöòßêûî&".indexOf(text.charAt(i));
                        if (charDef != -1) {
                            drawImageCell(g, cursorImage, x, y, charDef, w, h, false, "mf");
                            x += w - 2;
                        }
                    }
                }
            }
            return;
        } catch (Throwable ex5) {
            logError("LKE:" + ex5);
        }
    }

    /**
     * Measures case-insensitively, at 8 px per glyph and 4 px per space. Note that the glyphs
     * actually advance by w-2 = 8 px.
     */
    private final int measureText(String text) {
        text = text.toUpperCase();
        try {
            int w = 0;
            for (int i = 0; i < text.length(); ++i) {
                w += charWidth(text.charAt(i));
            }
            return w;
        } catch (Throwable ex6) {
            GameScreen.logError("NDN:" + ex6);
            return 0;
        }
    }

    private final int charWidth(char c) {
        if (c == 32) {
            return 4;
        }
        return 8;
    }

    // running sums of bitDepths, restarted after entry 29
    private final void buildEnemyTable() {
        int bitDepth = bitDepths.length;
        enemyTypes = new int[bitDepth];
        int path = 0;
        for (int i = 0; i < bitDepth; ++i) {
            path += bitDepths[i];
            if (i == 29) {
                path = 0;
            }
            enemyTypes[i] = path;
        }
    }

    private final void showMessage(String line1) {
        messageLine1 = line1;
        hudText = null;
        errorText = null;
        lastResetTime = gameTicks;
    }

    private final void showMessage(String line1, String line2) {
        messageLine1 = line1;
        hudText = line2;
        errorText = null;
        lastResetTime = gameTicks;
    }

    private final void showMessage(String line1, String line2, String line3) {
        messageLine1 = line1;
        hudText = line2;
        errorText = line3;
        lastResetTime = gameTicks;
    }

    /**
     * Picks active objects within a margin around the camera: 100 px left, 70 px right of a 176 px
     * screen, 120 px above, and 70 px below a 208 px screen. The list is capped at 20 entries. The
     * -1 end marker is only written when there is room for it. If more than 20 objects qualify,
     * the array write throws and the catch ends the scan.
     */
    private final void collectVisible() {
        int wallID = -1;
        try {
            int visibleCount = 0;
            int tile = 2;
            for (int _level = 0; _level < levelTicks; ++_level) {
                tile = 2;
                int localX = objectX[_level] - cameraX;
                int localY = objectY[_level] - cameraY;
                tile = 3;
                // The bounds extend past the screen so objects entering from an edge are already
                // listed.
                if ((objectActive[_level]) && (localX > -100)
                        && (localX < 246) && (localY > -120)
                        && (localY < 278)) {
                    tile = 5;
                    visibleObjects[visibleCount] = _level;
                    tile = 6;
                    ++visibleCount;
                }
            }
            tile = 7;
            if (visibleCount < visibleObjects.length) {
                visibleObjects[visibleCount] = -1;
            }
            tile = 8;
            return;
        } catch (Throwable ex7) {
            GameScreen.logError("^^:" + ex7);
        }
    }

    /**
     * Adds amount and clamps the result to no more than levelTime. There is no lower clamp.
     */
    private final void scrollCamera(int amount) {
        cameraTileX += amount;
        if (cameraTileX > levelTime) {
            cameraTileX = levelTime;
        }
    }

    private final void refreshScreen() {
        repaint();
        serviceRepaints();
    }

    /**
     * The level counts as cleared when no active object remains except types 3, 9, 10 and 11. This
     * check only applies to levels flagged in clearRequired.
     */
    private final void checkLevelClear() {
        if (!GameData.clearRequired[levelIndex]) {
            return;
        }
        for (int i = 0; i < levelTicks; ++i) {
            if (objectActive[i]) {
                int type = enemyKind[i];
                if ((type != 9) && (type != 11) && (type != 10)) {
                    if (type != 3) {
                        return;
                    }
                }
            }
        }
        setupLevelMessage();
    }

    private final void setupLevelMessage() {
        showMessage(GameData.levelMessages[levelIndex], GameData.levelSubMessages[levelIndex]);
        initDone = true;
    }

    private final void beginRound() {
        // The tone plays only when sound is enabled.
        if (soundEnabled) {
            playTone(0);
        }
        canAdvance = true;
        gameRunning = false;
        roundActive = true;
        refreshScreen();
    }

    /**
     * Hints appear only on level 0 while hints are on. Entries are consumed in pairs of text
     * lines, with indices 0..14 in steps of 2. The hint position index is hintIndex/2, in tiles of
     * 24 px.
     */
    private final void checkHints() {
        if ((hintsEnabled) && (levelIndex == 0)
                && (hintIndex >= 0) && (hintIndex <= 14)
                && (playerX > GameData.hintPositions[hintIndex / 2] * 24)) {
            // The last pair at index 14 is shown only when cameraY is below 120. It is still
            // consumed either way, so it is never shown later.
            if ((hintIndex != 14)
                    || ((hintIndex == 14)
                    && (cameraY < 120))) {
                showMessage(GameData.hintTexts[hintIndex], GameData.hintTexts[hintIndex + 1]);
            }
            // The index always advances once the position is passed, so each hint is offered only
            // once.
            hintIndex += 2;
        }
    }

    // bar of value out of max, red while marked this tick
    private final void drawBar(Graphics g, int x0, int y0, int value, int max) {
        try {
            int x = x0;
            int y = y0 - 5;
            int w;
            int h = 5;
            if (value > 0) {
                if (markerTime == gameTicks) {
                    g.setColor(255, 0, 0);
                } else {
                    g.setColor(0, 255, 0);
                }
                w = value * 2;
                g.fillRect(x, y, w, h);
            }
            g.setColor(0);
            w = max * 2;
            g.drawRect(x, y, w, h);
        } catch (Throwable ex8) {
            GameScreen.logError("" + ex8);
        }
    }

    /**
     * Updates one frame and queues itself again on the display thread, so the game loop keeps
     * running. The lock keeps updateFrame from overlapping other synchronized work on this screen.
     */
    public final void run() {
        synchronized (this) {
            statusMark = "-";
            updateFrame();
            GameMIDlet.display.callSerially(this);
        }
        return;
    }

    /**
     * Each of these position checks for levels 3, 5 and 8 repeats the level message every frame
     * while the player stays inside the area.
     */
    private final void checkScreenEvents() {
        if ((levelIndex == 3) && (playerX < 1152)
                && (playerX > 1104) && (playerY < 168)) {
            setupLevelMessage();
        } else if ((levelIndex == 5) && (playerX < 192)) {
            setupLevelMessage();
        } else if ((levelIndex == 8) && (playerX > 1608)
                && (playerY < 144)) {
            setupLevelMessage();
        }
    }

    // draws the 24x24 tiles covering one screen from the given map pixel position
    private final void drawTiles(Graphics g, int mapX, int mapY) {
        try {
            int tileX = mapX / 24;
            int tileY = mapY / 24;
            for (int x = 0; x < 9; ++x) {
                for (int y = 0; y < 10; ++y) {
                    int qx = tileX + x;
                    int qy = tileY + y;
                    int x0 = -(mapX % 24) + x * 24;
                    int y0 = -(mapY % 24) + y * 24;
                    // Cells outside the map are skipped, and so are negative tile bytes, so those
                    // areas keep whatever was drawn beneath them.
                    if ((qx < 0) || (qx >= levelCount)
                            || (qy < 0) || (qy >= levelColumns)) {
                        continue;
                    }
                    byte tile = levelMaps[qx][qy];
                    if (tile < 0) {
                        continue;
                    }
                    drawTileImage(g, imageSetB[mapIndex], x0, y0, tile, 24, 24);
                }
            }
            return;
        } catch (Throwable ex0) {
            logError("9087)" + ex0);
        }
    }

    /**
     * Keeps only the first message, so later errors cannot hide the original cause.
     */
    private static final void logError(String message) {
        if (firstError == null) {
            firstError = message;
        }
    }

    /**
     * Runs only once until layersReady is cleared. The four 176x208 layers tile a 2x2 area
     * starting at the camera x and 60 px above the camera y: back is top-left, mid is top-right,
     * front is bottom-left, hud is bottom-right.
     */
    private final void prepareLayers() {
        if (!layersReady) {
            layersReady = true;
            layerBack = 0;
            layerMid = 1;
            layerFront = 2;
            layerHud = 3;
            scrollX = cameraX;
            scrollY = cameraY - 60;
            layerX[layerBack] = scrollX;
            layerY[layerBack] = scrollY;
            layerX[layerMid] = scrollX + 176;
            layerY[layerMid] = scrollY;
            layerX[layerFront] = scrollX;
            layerY[layerFront] = scrollY + 208;
            layerX[layerHud] = scrollX + 176;
            layerY[layerHud] = scrollY + 208;
            for (int i = 0; i < 4; ++i) {
                layerGraphics[i] = layerImages[i].getGraphics();
                // On maps 0 and 2 the two lower layers get the plain sky fill instead of the
                // background image. All other layers get the image.
                if (((mapIndex != 0) && (mapIndex != 2))
                        || ((i != 2) && (i != 3))) {
                    layerGraphics[i].drawImage(bgImages[comboCount], 0, 0, anchorFlags);
                } else {
                    fillBackground(layerGraphics[i]);
                }
                drawTiles(layerGraphics[i], layerX[i], layerY[i]);
            }
            return;
        }
    }

    private final void fillBackground(Graphics g) {
        g.setColor(136, 170, 204);
        g.fillRect(0, 0, 176, 208);
    }
}
