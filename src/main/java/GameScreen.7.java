import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas that holds one level's state. Most per-level arrays are rebuilt by loadMap,
 * and bonusTimer doubles as the id of the current menu screen.
 */
public final class GameScreen extends FullCanvas implements Runnable {
    long lastFrameTime = 0L;
    int moveStep = 6;
    int barWidth = 115;
    public static int lastKeyCode = -1;
    Graphics screenGraphics;
    int animFrame = 0;
    private int jumpStep = 2;
    private int textOffset = 0;
    private boolean jumping = false;
    private boolean crouching = false;
    private int energy = 96;
    private int textPos = 0;
    int frameCounter = 0;
    private int score = 0;
    private boolean inGame = false;
    int weaponLevel = 2;
    private int[] nearbyObjects = new int[20];
    private boolean flipped = false;
    private boolean shooting = false;
    private boolean facingLeft = false;
    private boolean onLift = false;
    private int jumpHeight = 0;
    private int fallSpeed = 0;
    private int shotTimer = 0;
    private boolean falling = false;
    private boolean hitFlash = false;
    private int hostagesFreed = 0;
    private int criminalsArrested = 0;
    private int levelTime;
    private boolean keyHeld;
    private Image splashImage;
    private Image publisherImage;
    private int[] bulletPositions = new int[4];
    private boolean bossActive = false;
    private int bossHealth = 0;
    private int tickCount = 0;
    private int frameIndex = 0;
    private int livesLeft = 3;
    Image backgroundImage;
    private int activeCount;
    private int[] itemXs;
    private int[] itemYs;
    private int[] itemKinds;
    private boolean[] objectVisible;
    private boolean[] objectActive;
    private int[] itemCooldowns;
    byte[] levelEvents;
    private boolean levelLoaded;
    private int[] buttonX;
    private int playerHeight;
    int spriteCount;
    private int[] liftXs;
    private int[] step;
    private int[] liftStarts;
    private int[] liftEnds;
    private boolean[] liftHeld;
    private boolean[] liftAtEnd;
    private int levelTicks;
    private int pathIndex;
    public int progress;
    public int continuesLeft;
    boolean soundOn;
    boolean extraOptionOn;
    int[] menuLineXs;
    int[] menuLineYs;
    String[] menuLines;
    GameMIDlet midlet;
    public boolean gameActive;
    Image hudImage;
    private boolean gameRunning;
    private boolean isWon;
    public int currentLevel;
    public int bonusTimer;
    public int menuSelection;
    public int menuSize;
    public int menuStart;
    private boolean canAdvance;
    private boolean[] doorOpen;
    private boolean[] enemyActive;
    private int[] objectX;
    private int[] objectY;
    private int[] enemyKind;
    private long[] enemyNextTime;
    private int[] enemyFacing;
    private int[] enemyState;
    private int[] enemyFrame;
    private int[] objectHealth;
    private long[] objectCooldowns;
    private int[] enemyAux;
    private boolean[] criminalAlive;
    private byte[] enemyVelX;
    private byte[] enemyVelY;
    private boolean debugMode;
    int shakeTimer;
    int flashTimer;
    int bobTimer;
    int levelCount;
    int levelColumns;
    int levelHeightPx;
    private byte[][] tileMap;
    public int levelIndex;
    private int mapIndex;
    private static Random random;
    private static long gameTicks = 0L;
    int anchorFlags;
    private static int cameraBaseX;
    private static int cameraBaseY;
    private int playerX;
    private int playerY;
    private int cameraX;
    private int cameraY;

    /**
     * Returns false when an active item, a blocking enemy or a wall stands just right of the
     * player. It also runs updateEnemies and updateItems first, so every move check advances them.
     */
    private final boolean canMoveRight() {
        this.updateEnemies();
        this.updateItems();
        for (int i = 0; i < this.activeCount; i++) {
            if (this.objectActive[i]) {
                // The probe point is 41 px right of playerX, 5 px past the 36 px body width.
                int frontX = this.playerX + 36 + 5;
                int kind = this.itemKinds[i];
                if (frontX > this.itemXs[i] && frontX < this.itemXs[i] + GameData.itemWidths[kind]) {
                    // The vertical overlap ignores the top 10 px and the bottom 5 px of the
                    // player, so small edges don't block.
                    int top = this.playerY + 10;
                    int bottom = this.playerY + this.playerHeight - 5;
                    int itemTop = this.itemYs[i];
                    int itemBottom = itemTop + GameData.itemHeights[kind];
                    if (bottom >= itemTop && top < itemBottom) {
                        return false;
                    }
                }
            }
        }
        if (this.hitsEnemy(true)) {
            return false;
        }
        // This is the map tile just past the right edge, at the row 8 px above the player's feet.
        // For example, a world x of 100 gives (100 + 1 + 36) / 24 = tile 5.
        int tileX = (cameraBaseX + this.cameraX + 1 + 36) / 24;
        int tileY = (cameraBaseY + this.cameraY + this.playerHeight - 8) / 24;
        // Column 0 and row 0 are never probed, and anything outside the map never blocks.
        if (tileX > 0 && tileX < this.levelCount && tileY > 0 && tileY < this.levelColumns) {
            // These fields keep the last probed tile coordinates as a side effect.
            this.flashTimer = tileX;
            this.shakeTimer = tileY;
            this.bobTimer = tileY - 1;
            // A solid tile at foot level blocks only if the tile below it is solid too. Otherwise
            // the tile above and the foot tile are tested as a pair.
            if (this.isSolid(this.tileMap[this.flashTimer][this.shakeTimer])) {
                if (this.isSolid(this.tileMap[this.flashTimer][this.shakeTimer + 1])) {
                    return false;
                }
            } else if (this.isSolid(this.tileMap[tileX][this.bobTimer]) && this.isSolid(this.tileMap[tileX][this.bobTimer + 1])) {
                return false;
            }
        }
        return true;
    }

    /**
     * This mirrors canMoveRight, probing 4 px left of playerX and 1 px left of the camera edge.
     */
    private final boolean canMoveLeft() {
        this.updateEnemies();
        this.updateItems();
        for (int i = 0; i < this.activeCount; i++) {
            if (this.objectActive[i]) {
                int frontX = this.playerX - 4;
                if (frontX > this.itemXs[i] && frontX < this.itemXs[i] + GameData.itemWidths[this.itemKinds[i]]) {
                    int kind = this.itemKinds[i];
                    int top = this.playerY + 10;
                    int bottom = this.playerY + this.playerHeight - 5;
                    int itemTop = this.itemYs[i];
                    int itemBottom = itemTop + GameData.itemHeights[kind];
                    if (bottom >= itemTop && top < itemBottom) {
                        return false;
                    }
                }
            }
        }
        if (this.hitsEnemy(false)) {
            return false;
        }
        int tileX = (cameraBaseX + this.cameraX - 1) / 24;
        int tileY = (cameraBaseY + this.cameraY + this.playerHeight - 8) / 24;
        if (tileX > 0 && tileX < this.levelCount && tileY > 0 && tileY < this.levelColumns) {
            this.flashTimer = tileX;
            this.shakeTimer = tileY;
            this.bobTimer = tileY - 1;
            if (this.isSolid(this.tileMap[this.flashTimer][this.shakeTimer])) {
                if (this.isSolid(this.tileMap[this.flashTimer][this.shakeTimer + 1])) {
                    return false;
                }
            } else if (this.isSolid(this.tileMap[tileX][this.bobTimer]) && this.isSolid(this.tileMap[tileX][this.bobTimer + 1])) {
                return false;
            }
        }
        return true;
    }

    // Only enemy kinds 7 and 12 block the player's way.
    private final boolean hitsEnemy(boolean movingRight) {
        for (int i = 0; i < 20; i++) {
            int enemy = this.nearbyObjects[i];
            if (enemy == -1) {
                break;
            }
            int edgeX;
            if (movingRight) {
                edgeX = this.playerX + 59 - 10;
            } else {
                edgeX = this.playerX - 10;
            }
            if (this.enemyKind[enemy] == 7) {
                if (edgeX > this.objectX[enemy] && this.playerY + this.playerHeight > this.objectY[enemy] && this.playerY < this.objectY[enemy] + GameData.enemyHeights[this.enemyKind[enemy]]) {
                    return true;
                }
            } else if (this.enemyKind[enemy] == 12 && edgeX > this.objectX[enemy] - 5 && this.playerY + this.playerHeight > this.objectY[enemy] && this.playerY < this.objectY[enemy] + GameData.enemyHeights[this.enemyKind[enemy]]) {
                return true;
            }
        }
        return false;
    }

    /**
     * On map 2, a tile of value 20 one row below the tile ahead stops the enemy. In every map, a
     * solid tile one row above its feet also stops it. Positions outside the map count as open.
     */
    private final boolean canStepRight(int i) {
        if (this.mapIndex == 2) {
            int tileX = (this.objectX[i] + GameData.enemyWidths[this.enemyKind[i]]) / 24 + 1;
            int tileY = (this.objectY[i] + GameData.enemyHeights[this.enemyKind[i]]) / 24 + 1;
            if (tileX > -1 && tileY > -1 && tileX < this.levelCount && tileY < this.levelColumns && this.tileMap[tileX][tileY] == 20) {
                return false;
            }
        }
        int tileX = (this.objectX[i] + GameData.enemyWidths[this.enemyKind[i]]) / 24 + 1;
        int tileY = (this.objectY[i] + GameData.enemyHeights[this.enemyKind[i]]) / 24 - 1;
        return tileX <= -1 || tileY <= -1 || tileX >= this.levelCount || tileY >= this.levelColumns || !this.isSolid(this.tileMap[tileX][tileY]);
    }

    /**
     * This is the left-hand twin of canStepRight, probing the column before objectX / 24.
     */
    private final boolean canStepLeft(int i) {
        if (this.mapIndex == 2) {
            int tileX = this.objectX[i] / 24 - 1;
            int tileY = (this.objectY[i] + GameData.enemyHeights[this.enemyKind[i]]) / 24 + 1;
            if (tileX > -1 && tileY > -1 && tileX < this.levelCount && tileY < this.levelColumns && this.tileMap[tileX][tileY] == 20) {
                return false;
            }
        }
        int tileX = this.objectX[i] / 24 - 1;
        int tileY = (this.objectY[i] + GameData.enemyHeights[this.enemyKind[i]]) / 24 - 1;
        return tileX <= -1 || tileY <= -1 || tileX >= this.levelCount || tileY >= this.levelColumns || !this.isSolid(this.tileMap[tileX][tileY]);
    }

    /**
     * maps.bin starts with a short map count. Each map follows as an int byte length and its
     * payload, and the maps before index i are skipped whole. On any error, only a log line is
     * written, and tileMap may stay null.
     */
    private final void loadMap(int i) {
        try {
            this.tileMap = null;
            DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/maps.bin"));
            // stage only records how far parsing got.
            int stage = 100;
            short mapCount = dataInputStream.readShort();
            stage = 101;
            int index = 0;
            while (index < mapCount) {
                stage = 102;
                int length = dataInputStream.readInt();
                if (index != i) {
                    dataInputStream.skipBytes(length);
                    ++index;
                    continue;
                }
                stage = 103;
                // Width in columns, then height in rows. The map is stored row by row, but tileMap
                // is indexed [column][row].
                this.levelCount = dataInputStream.readByte();
                this.levelColumns = dataInputStream.readByte();
                this.levelHeightPx = this.levelColumns * 24;
                this.tileMap = new byte[this.levelCount][this.levelColumns];
                for (int row = 0; row < this.levelColumns; ++row) {
                    for (int col = 0; col < this.levelCount; ++col) {
                        // Stored tile values are one higher than the values used in play, so a
                        // stored 0 becomes -1.
                        this.tileMap[col][row] = (byte) (dataInputStream.readByte() - 1);
                    }
                }
                stage = 104;
                // The start tile becomes a camera position. Column 3, for example, gives 3 * 24 -
                // 54 = 18, before the per-level shifts below.
                this.cameraX = dataInputStream.readByte() * 24 - 59 + 5;
                if (this.levelIndex == 0) {
                    this.cameraX += 10;
                } else if (this.levelIndex == 1) {
                    this.cameraX += 60;
                }
                this.cameraY = dataInputStream.readByte() * 24 - (50 + this.playerHeight) + 32;
                stage = 105;
                short objectCount = dataInputStream.readShort();
                for (int l = 0; l < objectCount; ++l) {
                    // Object rows are read 1-based, so the row is decreased before scaling to
                    // pixels.
                    this.addObject(dataInputStream.readByte(), dataInputStream.readByte() * 24, (dataInputStream.readByte() - 1) * 24);
                }
                stage = 106;
                // levelTicks is the enemy count here and sizes every enemy array below.
                this.levelTicks = dataInputStream.readShort();
                stage = 1;
                this.enemyActive = new boolean[this.levelTicks];
                this.objectX = new int[this.levelTicks];
                this.objectY = new int[this.levelTicks];
                this.enemyKind = new int[this.levelTicks];
                this.doorOpen = new boolean[this.levelTicks];
                this.enemyFacing = new int[this.levelTicks];
                this.enemyState = new int[this.levelTicks];
                this.enemyFrame = new int[this.levelTicks];
                this.objectHealth = new int[this.levelTicks];
                this.objectCooldowns = new long[this.levelTicks];
                this.enemyNextTime = new long[this.levelTicks];
                this.enemyAux = new int[this.levelTicks];
                this.criminalAlive = new boolean[this.levelTicks];
                this.enemyVelX = new byte[this.levelTicks];
                this.enemyVelY = new byte[this.levelTicks];
                stage = 2;
                for (int j = 0; j < this.levelTicks; ++j) {
                    this.enemyKind[j] = dataInputStream.readByte();
                    // Enemy y is set so the enemy's feet rest on the top of the given row.
                    this.objectX[j] = (short) (dataInputStream.readByte() * 24) + 5;
                    this.objectY[j] = (short) (dataInputStream.readByte() * 24 - GameData.enemyHeights[this.enemyKind[j]]);
                    if (this.enemyKind[j] == 4) {
                        this.objectX[j] -= 15;
                        this.objectY[j] += 35;
                    } else if (this.enemyKind[j] == 8) {
                        // nextInt may be negative, so % 3 gives -2..2, / 2 gives -1..1, and the
                        // speed lands in 2..4.
                        this.enemyVelX[j] = (byte) (random.nextInt() % 3 / 2 + 3);
                    } else if (this.enemyKind[j] == 12) {
                        this.objectY[j] += 16;
                    } else if (this.enemyKind[j] == 7) {
                        this.objectY[j] += 29;
                    }
                    // The first action time is jittered by -9..9 ticks around the kind's delay.
                    this.enemyNextTime[j] = gameTicks + GameData.enemyDelays[this.enemyKind[j]] + random.nextInt() % 10;
                    this.enemyActive[j] = true;
                    this.criminalAlive[j] = false;
                    // initEnemy sees the stored kind, because the per-level swaps below happen
                    // after it. Health, however, is taken from the swapped kind.
                    this.initEnemy(j, 0, true);
                    // Some levels swap enemy kinds for their own variants.
                    if (this.levelIndex == 1 && this.enemyKind[j] == 2) {
                        this.enemyKind[j] = 12;
                    } else if (this.levelIndex == 7 && this.enemyKind[j] == 0) {
                        this.enemyKind[j] = 13;
                    } else if ((this.levelIndex == 4 || this.levelIndex == 9) && this.enemyKind[j] == 6) {
                        this.enemyKind[j] = 14;
                    } else if (this.levelIndex == 4 && j == 19) {
                        this.enemyKind[j] = 14;
                    }
                    this.objectHealth[j] = GameData.enemyHealth[this.enemyKind[j]];
                }
                stage = 3;
                this.buttonX = new int[dataInputStream.readByte()];
                for (int j = 0; j < this.buttonX.length; ++j) {
                    this.buttonX[j] = dataInputStream.readByte();
                }
                this.spriteCount = dataInputStream.readInt();
                this.liftXs = new int[this.spriteCount];
                this.step = new int[this.spriteCount];
                this.liftStarts = new int[this.spriteCount];
                this.liftEnds = new int[this.spriteCount];
                this.liftHeld = new boolean[this.spriteCount];
                this.liftAtEnd = new boolean[this.spriteCount];
                int liftOffset = -16;
                int liftBase = 4;
                for (int l = 0; l < this.spriteCount; ++l) {
                    // Lift values are scaled by 3/2, so 40 becomes 60. Start and end are then
                    // offset by 4 px, and x by -23 px.
                    this.liftXs[l] = dataInputStream.readInt() * 3 / 2;
                    this.liftStarts[l] = dataInputStream.readInt() * 3 / 2 + liftBase;
                    this.liftEnds[l] = dataInputStream.readInt() * 3 / 2 + liftBase;
                    // A nonzero flag starts the lift at its end point.
                    if (dataInputStream.readInt() == 0) {
                        this.liftAtEnd[l] = false;
                        this.step[l] = this.liftStarts[l];
                    } else {
                        this.liftAtEnd[l] = true;
                        this.step[l] = this.liftEnds[l];
                    }
                    this.liftHeld[l] = false;
                    this.flipped = false;
                    // On level 7, every lift starts held and not at its end, whatever the stored
                    // flag says.
                    if (this.levelIndex == 7) {
                        this.liftAtEnd[l] = false;
                        this.liftHeld[l] = true;
                    }
                    this.liftXs[l] += liftOffset - 7;
                }
                stage = 4;
                byte eventCount = dataInputStream.readByte();
                this.levelEvents = new byte[eventCount];
                for (int l = 0; l < eventCount; ++l) {
                    this.levelEvents[l] = dataInputStream.readByte();
                }
                this.activeCount = dataInputStream.readShort();
                this.itemXs = new int[this.activeCount];
                this.itemYs = new int[this.activeCount];
                this.itemKinds = new int[this.activeCount];
                this.objectVisible = new boolean[this.activeCount];
                this.objectActive = new boolean[this.activeCount];
                this.itemCooldowns = new int[this.activeCount];
                for (int l = 0; l < this.activeCount; ++l) {
                    this.itemXs[l] = dataInputStream.readByte() * 24;
                    // The item's bottom sits on the bottom of its row, and its right edge is
                    // aligned to the right of its tile. A 48 px wide item at column 2, for
                    // example, gets x = 48 - 24 = 24.
                    this.itemYs[l] = (dataInputStream.readByte() + 1) * 24;
                    this.itemKinds[l] = dataInputStream.readByte();
                    this.itemYs[l] -= GameData.itemHeights[this.itemKinds[l]];
                    this.itemXs[l] -= GameData.itemWidths[this.itemKinds[l]] - 24;
                    this.objectVisible[l] = true;
                    this.objectActive[l] = false;
                    this.itemCooldowns[l] = GameData.itemDefaultTimers[this.itemKinds[l]];
                }
                stage = 5;
                break;
            }
            dataInputStream.close();
            DataInputStream released = null;
            // Save data is loaded after every map read, once the stream is closed.
            this.loadSaveData();
        } catch (Throwable e) {
            logError(";s;s:" + e);
        }
    }

    public final void selectLevel(int n) {
        // The HUD image must be loaded before beginLevel uses currentLevel.
        this.loadHud(n);
        this.currentLevel = n;
        this.beginLevel();
    }

    public final void setBonusTimer(int k) {
        this.bonusTimer = k;
    }

    private final void updateMenu() {
        // State 16 is the continue prompt. Entry 0 goes to state 17 while continues remain, and
        // otherwise saves and ends the game.
        if (this.bonusTimer == 16) {
            if (this.menuSelection == 0) {
                if (this.continuesLeft > 0) {
                    this.menuSelection = 0;
                    this.menuSize = 1;
                    this.menuStart = 0;
                    this.bonusTimer = 17;
                } else {
                    this.saveProgress();
                    this.resetTimer();
                    this.resetMenu();
                }
            } else if (this.continuesLeft <= 0 || this.menuSelection != 1) {
                this.bonusTimer = 1;
                this.menuSelection = 0;
                this.menuSize = 5;
                this.menuStart = 0;
            } else {
                this.progress = 0;
                if (this.continuesLeft <= 0) {
                    this.saveProgress();
                } else {
                    // Continuing costs one continue and resets progress to 0.
                    --this.continuesLeft;
                }
                this.resetTimer();
                this.resetMenu();
            }
        } else if (this.bonusTimer == 1) {
            if (this.menuSelection == 0) {
                this.bonusTimer = 16;
                this.menuSelection = 0;
                // The continue entry is offered, and preselected, only after the first level and
                // while continues remain.
                if (this.continuesLeft > 0 && this.levelIndex > 0) {
                    this.menuSize = 2;
                    this.menuSelection = 1;
                } else {
                    this.menuSize = 1;
                }
                this.menuStart = 0;
            } else if (this.menuSelection == 1) {
                this.bonusTimer = 5;
                this.menuSelection = 0;
            } else if (this.menuSelection == 3) {
                this.menuSelection = 0;
                this.menuSize = 3;
                this.menuStart = 0;
                this.bonusTimer = 3;
            } else if (this.menuSelection == 4) {
                // about.
                this.setMenuText("Robocop v0.2.2 ROBOCOP(TM) & (C) 2004 Sample Film Studio. All Rights Reserved. Published by Acme Mobile, a division of Example Holdings Inc. (C) 2004. Support contact: support@publisher.example. CREDITS: Code - Alex Sample. Design - Sam Example. Production - Jordan Demo. Art - Casey Placeholder, Robin Test.");
                this.bonusTimer = 14;
            } else if (this.menuSelection == 2) {
                // help.
                this.menuSelection = 0;
                this.menuSize = 5;
                this.menuStart = 0;
                this.bonusTimer = 4;
            } else if (this.menuSelection == 5) {
                // Quit
                this.menuSelection = 0;
                this.menuSize = 1;
                this.menuStart = 0;
                this.textPos = 0;
                this.bonusTimer = 15;
            }
        } else if (this.bonusTimer == 17) {
            if (this.menuSelection == 0) {
                this.saveProgress();
                this.resetTimer();
                this.resetMenu();
            } else if (this.menuSelection == 1) {
                this.bonusTimer = 16;
                this.menuSelection = 0;
                if (this.continuesLeft > 0 && this.levelIndex > 0) {
                    this.menuSize = 2;
                    this.menuSelection = 1;
                } else {
                    this.menuSize = 1;
                }
                this.menuStart = 0;
            }
        } else if (this.bonusTimer == 15) {
            // QUIT??
            if (this.menuSelection == 0) {
                try {
                    // The quit path shows screen 3 and stops music, then waits 2 seconds before
                    // destroying the MIDlet. A failure there is only logged, and the app is
                    // destroyed anyway.
                    this.selectLevel(3);
                    this.stopMusic(3);
                    this.pause(2000);
                } catch (Throwable e) {
                    logError("2..s:" + e);
                }
                this.midlet.destroyApp(true);
            } else if (this.menuSelection == 1) {
                this.menuSelection = 0;
                this.menuSize = 5;
                this.menuStart = 0;
                this.bonusTimer = 1;
            }
        } else if (this.bonusTimer == 5) {
            this.bonusTimer = 1;
        } else if (this.bonusTimer == 4) {
            // "Help"
            if (this.menuSelection == 0) {
                this.setMenuText("Your life as agent Murphy ended  when criminals shot you dead - OCP, a powerful corporation, used your undamaged brain to create a super cop, half man, half machine. the most powerful cop in town - ROBOCOP!");
                this.bonusTimer = 7;
            } else if (this.menuSelection == 5) {
                this.menuSelection = 0;
                this.menuSize = 5;
                this.menuStart = 0;
                this.bonusTimer = 1;
            } else if (this.menuSelection == 1) {
                this.setMenuText("Move Left - 4 or D-pad left. Move Right - 6 or D-pad right. Jump - 7, 9 or D-pad up. Crouch - 8 or D-pad down.");
                this.bonusTimer = 8;
            } else if (this.menuSelection == 2) {
                this.setMenuText("Use the lift - 0. Set hostages free or arrest criminals - walk to them. Bad guys may surrender allowing you to arrest them.");
                this.bonusTimer = 9;
            } else if (this.menuSelection == 3) {
                this.setMenuText("Shoot Up Left - 1. Shoot Up - 2. Shoot Up Right - 3. Shoot Forward - 5 or press D-pad.");
                this.bonusTimer = 10;
            } else if (this.menuSelection == 4) {
                this.setMenuText("Toggle sound On or Off - Star Key. Pause - Left Soft Key. Menu Navigation: Move up - 2 or D-pad up. Move down - 8 or D-pad down. Select - 5 or press D-pad.");
                this.bonusTimer = 12;
            }
        } else if (this.bonusTimer == 8 || this.bonusTimer == 10 || this.bonusTimer == 9 || this.bonusTimer == 7 || this.bonusTimer == 12) {
            this.bonusTimer = 4;
        } else if (this.bonusTimer == 14) {
            this.bonusTimer = 1;
        } else if (this.bonusTimer == 11) {
            this.bonusTimer = 3;
        } else if (this.bonusTimer == 3) {
            if (this.menuSelection == 0) {
                this.newGame();
            } else if (this.menuSelection == 1) {
                // Toggling sound also starts or stops music 3 at once.
                if (this.soundOn) {
                    this.soundOn = false;
                    this.stopMusic(3);
                } else {
                    this.soundOn = true;
                    this.playMusic(3);
                }
                this.resetTimer();
            } else if (this.menuSelection == 3) {
                // Back to the Menu
                this.menuSize = 5;
                this.menuStart = 0;
                this.bonusTimer = 1;
                this.menuSelection = 0;
            } else if (this.menuSelection == 2) {
                if (this.extraOptionOn) {
                    this.extraOptionOn = false;
                } else {
                    this.extraOptionOn = true;
                }
                this.resetTimer();
            }
        }
    }

    private final void loadHud(int n) {
        try {
            if (n == 2) {
                this.hudImage = Image.createImage("/mgms60.png");
            }
        } catch (Throwable e) {
            logError("dsn#:" + e);
        }
    }

    public final void releaseHud() {
        this.hudImage = null;
    }

    private final void resetGame() {
        try {
            this.inGame = false;
            this.gameActive = false;
            this.gameRunning = false;
            this.canAdvance = false;
            this.debugMode = false;
            // Continues are cleared only when restarting from the first level.
            if (this.levelIndex == 0) {
                this.continuesLeft = 0;
            }
            this.bonusTimer = 1;
            this.frameCounter = 0;
            // gameTicks is static, so this resets the clock shared by every instance.
            gameTicks = 0L;
            this.playMusic(3);
        } catch (Throwable e) {
            logError("-d-:" + e);
        }
    }

    private final void resetMenu() {
        this.bonusTimer = 0;
        this.canAdvance = false;
        this.gameActive = false;
        this.isWon = true;
        this.textOffset = 0;
    }

    /**
     * A trailing separator is added so the last token is collected. Consecutive separators yield
     * empty strings. Null or empty input gives an empty Vector.
     */
    final Vector splitText(String string, char c) {
        String string2;
        short start = 0;
        short end;
        Vector vector = new Vector();
        if (string == null || string.length() == 0) {
            return vector;
        }
        string2 = string.trim();
        if (!string2.endsWith(String.valueOf(c))) {
            string2 = string2 + c;
        }
        start = 0;
        for (end = (short) string2.indexOf(c, start); end >= 0; end = (short) string2.indexOf(c, start)) {
            vector.addElement(string2.substring(start, end));
            start = (short) (end + 1);
        }
        return vector;
    }

    /**
     * Null input gives null, and blank input gives a single empty line. The first word starts a
     * line even if it is wider than maxWidth.
     */
    final Vector wrapText(int maxWidth, String string) {
        try {
            if (string == null) {
                return null;
            }
            Vector vector = new Vector();
            if (string.trim().length() == 0) {
                vector.addElement("");
                return vector;
            }
            Vector split = this.splitText(string, ' ');
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append((String) split.elementAt(0));
            String lastWord = "";
            for (short idx = 1; idx < split.size(); ++idx) {
                String word = (String) split.elementAt(idx);
                String lastLastWord = "";
                if (lastWord.length() > 0) {
                    lastLastWord = lastWord.substring(lastWord.length() - 1, lastWord.length());
                }
                if (this.textWidth(stringBuffer.toString() + " " + word) > maxWidth || lastLastWord.equals("\\n")) {
                    vector.addElement(stringBuffer.toString());
                    stringBuffer.setLength(0);
                } else {
                    stringBuffer.append(" ");
                }
                stringBuffer.append(word);
                lastWord = word;
            }
            vector.addElement(stringBuffer.toString());
            vector.trimToSize();
            return vector;
        } catch (Throwable e) {
            logError("]]:" + e);
            return null;
        }
    }

    private final void setMenuText(String string) {
        this.pathIndex = 0;
        // The text is wrapped to 172 px, and lines are placed at x 12 starting at y 12, 11 px
        // apart.
        Vector lines = this.wrapText(172, string);
        int top = 12;
        int offset = 0;
        int count = lines.size();
        this.menuLines = new String[count];
        this.menuLineYs = new int[count];
        this.menuLineXs = new int[count];
        for (int i = 0; i < count; i++) {
            this.menuLines[i] = this.fixSeparators((String) lines.elementAt(i));
            this.menuLineYs[i] = top + offset;
            this.menuLineXs[i] = 12;
            offset += 11;
        }
    }

    private final String fixSeparators(String string) {
        // Underscores in menu text are shown as dots.
        return string.replace('_', '.');
    }

    /**
     * The screen is cleared to 176x208. The splash is drawn just under the logo, and the publisher
     * image is centered along the bottom edge.
     */
    private final void drawSplash(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(this.splashImage, 0, this.backgroundImage.getHeight(), this.anchorFlags);
        graphics.drawImage(this.backgroundImage, 0, 0, this.anchorFlags);
        graphics.drawImage(this.publisherImage, (176 - this.publisherImage.getWidth()) / 2, 208 - this.publisherImage.getHeight(), this.anchorFlags);
    }

    /**
     * Each image is loaded once and then kept. A load or draw failure is only logged.
     */
    private final void loadSplash(Graphics graphics, boolean bl) {
        try {
            if (this.splashImage == null) {
                this.splashImage = Image.createImage("/robosplashs60.png");
            }
            if (this.backgroundImage == null) {
                this.backgroundImage = Image.createImage("/logo.png");
            }
            if (this.publisherImage == null) {
                this.publisherImage = Image.createImage("/dbis60.png");
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            graphics.drawImage(this.splashImage, 0, this.backgroundImage.getHeight(), this.anchorFlags);
            graphics.drawImage(this.backgroundImage, 0, 0, this.anchorFlags);
            graphics.drawImage(this.publisherImage, (176 - this.publisherImage.getWidth()) / 2, 208 - this.publisherImage.getHeight(), this.anchorFlags);
        } catch (Throwable e) {
            logError("-]-:" + e);
        }
    }

    static {
        // A single Random serves all instances, including the enemy timing jitter.
        random = new Random();
    }
}
