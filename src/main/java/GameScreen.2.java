import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {
    long absTime = 0L;
    int slotCode = -6;
    int menuCode = 6;
    String separator = "=";
    private static final Sound[] staticSounds = new Sound[4];
    private Sound[] sounds;
    int hudOffset = 115;
    public static int SLOT_CEILING = -1;
    public static int SLOT_BASE = -1;
    private static int shortDelay = 1000;
    private static int longDelay = 2000;
    private final int[] mXarr = {1096, 1596, 1084, 3044};
    private final int[] mYarr = {553, 325, 439, 374};
    Graphics mainGraphics;
    Graphics backGraphics;
    static String statusMessage = null;
    Graphics[] layerGraphics;
    private boolean gameCompleted = false;
    private int skipCount = 0;
    private boolean inputBlocked = false;
    private int loadingStep = 0;
    private int messageY = 72;
    private int menuIndex = 0;
    private boolean confirmDialog = false;
    private boolean idleMode = false;
    // key codes of the cheat sequence
    private final int[] CODE_CHEAT = {35, 48, 48, 55};
    private boolean platformBusy = false;
    private boolean keyWasPressed = false;
    private boolean platformsFrozen = false;
    private Image pickupsImg;
    private Image baseBmp;
    private int[] keyHistory = new int[4];
    private int waitFrames = 3;
    DirectGraphics directGraphics;
    private boolean levelTransition;
    private boolean subMenuOpen;
    int platformCount;
    private int[] platformPos;
    private int[] platformMin;
    private int[] platformMax;
    private boolean[] platformMoving;
    private boolean[] platformForward;
    private boolean finishing;
    public int score;
    public int bonus;
    public int levelTicks;
    public boolean paused;
    private boolean playing;
    private boolean waitingForKey;
    public int dialogState;
    private boolean levelComplete;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyType;
    private int[] enemyDir;
    private int[] enemyState;
    private int[] enemyFrame;
    private int[] enemyMoveDir;
    private boolean[] enemyDead;
    private boolean heroLocked;
    private int weaponType;
    private long lastShotTick;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletKind;
    private int[] bulletDx;
    private int[] bulletDy;
    private int[] bulletDir;
    private int[] bulletOwner;
    private boolean[] bulletActive;
    private int ammo;
    private long jumpTicks;
    private long jumpStartTick;
    private boolean crouching;
    boolean facingLeft;
    int mapColumns;
    private boolean fireHeld;
    private boolean aimDiagLeft;
    private boolean aimDiagRight;
    private boolean aimUp;
    public int level;
    private boolean onGround;
    private static Random RND = new Random();
    private static long gameTicks = 0L;
    boolean shootLeft;
    private int shotCooldown;
    private int heroState;
    private int heroX;
    private int heroY;
    private int platformShift;
    private boolean movingLeft;
    private boolean movingRight;

    private final void updatePlatforms() {
        for (int i = 0; i < platformCount; i++) {
            // Platforms never move while platformsFrozen is set. On level 7 they also stop while
            // the first enemy is in state 1.
            if (platformMoving[i] && !platformsFrozen && (level != 7 || enemyState[0] != 1)) {
                if (platformForward[i]) {
                    platformPos[i] += 5;
                    if (level != 7) {
                        // platformShift adds up the distance the platforms travel, except on level
                        // 7. It is trimmed by the overshoot at the upper end, so it matches the
                        // clamped position.
                        platformShift += 5;
                    }
                    if (platformPos[i] > platformMax[i]) {
                        // A step of 5 can pass the limit. For example, with pos 98 and max 100 the
                        // next step gives 103, so the shift is reduced by 3 and pos is clamped
                        // back to 100.
                        int overshoot = Math.abs(platformPos[i] - platformMax[i]);
                        platformShift -= overshoot;
                        platformPos[i] = platformMax[i];
                        platformMoving[i] = false;
                        // Reaching either end stops the platform and clears platformBusy, which
                        // lets the hero jump again.
                        platformBusy = false;
                        // on level 7 platforms keep going back and forth
                        if (level == 7) {
                            platformMoving[i] = true;
                            platformForward[i] = false;
                        }
                    }
                } else {
                    platformPos[i] -= 5;
                    if (level != 7) {
                        platformShift -= 5;
                    }
                    // Unlike the upper end, the overshoot here is not taken back out of
                    // platformShift.
                    if (platformPos[i] < platformMin[i]) {
                        platformPos[i] = platformMin[i];
                        platformMoving[i] = false;
                        platformBusy = false;
                        if (level == 7) {
                            platformMoving[i] = true;
                            platformForward[i] = true;
                        }
                    }
                }
            }
        }
    }

    public final void keyPressed(int keyCode) {
        synchronized (this) {
            if (keyCode == -5) {
                statusMessage = null;
            }
            keyWasPressed = true;
            idleMode = false;
            // While input is blocked during active play, keys are ignored, apart from the flags
            // set above. In a pause menu keys still get through.
            if (inputBlocked && !paused && playing) {
                return;
            }
            try {
                if (playing) {
                    // keep the last keys to detect the cheat sequence
                    for (int k = 1; k < keyHistory.length; k++) {
                        keyHistory[k - 1] = keyHistory[k];
                    }
                    keyHistory[keyHistory.length - 1] = keyCode;
                    int matches = 1;
                    for (int k = 0; k < keyHistory.length; k++) {
                        if (keyHistory[k] != CODE_CHEAT[k]) {
                            matches = 0;
                        }
                    }
                    // The cheat fires on every key press that completes the sequence, and only
                    // while playing.
                    if (matches != 0) {
                        activateCheat();
                    }
                }
                // The 0 and 1 keys get their extra handling before the menu, dialog and pause
                // checks. That handling runs even when a later check returns early.
                if (keyCode == 48) {
                    handleZeroKey();
                }
                if (keyCode == 49) {
                    movingLeft = false;
                    movingRight = false;
                }
                // While diagonal-left aiming is active, the left and right keys (4, 6 and the
                // navigation codes) are ignored.
                if ((keyCode == 52 || keyCode == -3 || keyCode == -4 || keyCode == 54) && aimDiagLeft) {
                    return;
                }
                // While waiting for a key, every press is only counted in skipCount and does
                // nothing else.
                if (waitingForKey) {
                    skipCount++;
                    return;
                }
                // The confirm dialog takes every key. The right soft key (-7) closes it, the left
                // soft key (-6) leaves to the menu, and any other key is swallowed.
                if (confirmDialog) {
                    if (keyCode == -7) {
                        confirmDialog = false;
                        return;
                    }
                    if (keyCode == -6) {
                        exitToMenu();
                    }
                    return;
                }
                if (paused) {
                    handlePauseKey(keyCode);
                    return;
                }
                if (dialogState == 6) {
                    handleDialogKey(keyCode);
                    return;
                }
                if (dialogState > 0) {
                    handleMessageKey(keyCode);
                    return;
                }
                // Any key continues after a level is complete. The bonus is added to the score
                // first, then level 9 or above ends the game and lower levels load the next one.
                if (levelComplete && !levelTransition) {
                    score += bonus;
                    if (level >= 9) {
                        playing = false;
                        levelTransition = true;
                        clearLevel();
                        finishing = true;
                        gameCompleted = true;
                        levelTicks = 0;
                        resetLevel();
                        clearLevel();
                        // This blocks the key handler for five seconds while it holds the lock on
                        // this canvas.
                        waitFor(5000);
                        finishing = false;
                        levelTransition = false;
                        exitToMenu();
                        levelTicks = 0;
                        showEnding();
                        return;
                    }
                    loadLevel(level + 1);
                    playing = false;
                    resetLevel();
                    clearLevel();
                    startLevel();
                    return;
                }
                // Movement keys are handled in nested checks. 9, 7 and up mean jump. 8 and down
                // mean crouch. 4 and left mean move left. 6 and right mean move right. 5 and fire
                // mean shoot. Other keys fall through to the aim, menu and star checks.
                if (!heroLocked || levelTransition) {
                    if (keyCode != 57 && keyCode != 55 && keyCode != -1) {
                        if (keyCode != 56 && keyCode != 56 && keyCode != -2) {
                            if (keyCode != 52 && keyCode != -3) {
                                if (keyCode != -4 && keyCode != 54) {
                                    if (keyCode != 53 && keyCode != -5) {
                                        if (keyCode == 50) {
                                            crouching = false;
                                            aimUp = true;
                                            aimDiagLeft = false;
                                            aimDiagRight = false;
                                            fireHeld = false;
                                            movingLeft = false;
                                            movingRight = false;
                                            return;
                                        }
                                        if (keyCode == 51) {
                                            crouching = false;
                                            aimDiagRight = true;
                                            movingLeft = false;
                                            movingRight = false;
                                            return;
                                        }
                                        if (keyCode == 49) {
                                            crouching = false;
                                            aimDiagLeft = true;
                                            movingLeft = false;
                                            movingRight = false;
                                            return;
                                        }
                                        if (keyCode == -6) {
                                            if (!paused) {
                                                paused = true;
                                                menuIndex = 0;
                                                return;
                                            }
                                            paused = false;
                                            subMenuOpen = false;
                                            return;
                                        }
                                        if (keyCode == 42 && playing) {
                                            handleStarKey();
                                        }
                                        return;
                                    }
                                    fireHeld = true;
                                    movingLeft = false;
                                    aimDiagLeft = false;
                                    movingRight = false;
                                    aimDiagRight = false;
                                    return;
                                }
                                if (crouching && !facingLeft) {
                                    crouching = false;
                                }
                                movingRight = true;
                                facingLeft = false;
                                aimUp = false;
                                aimDiagLeft = false;
                                aimDiagRight = false;
                                fireHeld = false;
                                return;
                            }
                            // Moving left is ignored during the first few game ticks.
                            if (gameTicks > 3L) {
                                if (crouching && facingLeft) {
                                    crouching = false;
                                }
                                movingLeft = true;
                                facingLeft = true;
                                aimUp = false;
                                aimDiagLeft = false;
                                aimDiagRight = false;
                                fireHeld = false;
                            }
                            return;
                        }
                        // Crouching works only on the ground and toggles. The state goes to 3 when
                        // crouching and back to 1 when standing up.
                        if (onGround) {
                            if (crouching) {
                                setHeroState(1, true);
                                crouching = false;
                                return;
                            }
                            setHeroState(3, true);
                            crouching = true;
                        }
                        return;
                    }
                    // A jump key while crouching only stands the hero up.
                    if (crouching) {
                        crouching = false;
                        setHeroState(1, true);
                        return;
                    }
                    // A jump needs the hero standing on the ground in state 1, with no platform
                    // mid-travel.
                    if (!platformBusy && onGround && heroState == 1) {
                        int platformIndex = findPlatform(false);
                        // no jumping off a platform that is still moving
                        if (platformIndex != -1 && (platformIndex == -1 || platformMoving[platformIndex])) {
                            return;
                        }
                        onGround = false;
                        // The jump timing starts from the current game tick and counts up from
                        // zero in jumpTicks.
                        jumpStartTick = gameTicks;
                        jumpTicks = 0L;
                        setHeroState(5, true);
                    }
                    return;
                }
                return;
            } catch (Throwable e) {
                log(new StringBuffer().append("23sdf2:").append(e).toString());
                return;
            }
        }
    }

    private final void handleFireKey(int keyCode) {
        try {
            // ticks between two shots depend on the weapon
            int cooldown = 8;
            if (weaponType == 2) {
                cooldown = 11;
            } else if (weaponType == 3) {
                cooldown = 4;
            } else if (weaponType == 4) {
                cooldown = 0;
            }
            if (gameTicks - lastShotTick < cooldown) {
                return;
            }
            // The cooldown only restarts when a shot is accepted.
            lastShotTick = gameTicks;
            if (keyCode == 49) {
                shootLeft = true;
                setHeroState(7, false);
            } else if (keyCode == 51) {
                shootLeft = false;
                setHeroState(7, false);
            } else if (keyCode == 50) {
                setHeroState(6, false);
            } else if (keyCode == 53 || keyCode == -5) {
                // Shooting in the air uses state 8, crouching uses state 4, and standing uses
                // state 2.
                if (!onGround) {
                    setHeroState(8, false);
                } else if (crouching) {
                    setHeroState(4, false);
                } else {
                    setHeroState(2, false);
                }
            }
        } catch (Throwable e) {
            log(new StringBuffer().append("232332:").append(e).toString());
        }
    }

    private final void enemyShoot(int index) {
        if (enemyState[index] != 2 && !enemyDead[index]) {
            int leftSide = 0;
            int x = enemyX[index];
            int y = enemyY[index];
            int dir = enemyDir[index];
            int type = enemyType[index];
            byte particleType = UnitData.particleTypes[type];
            // Directions run 0 to 7 from up, counter-clockwise. Directions below 5 count as facing
            // left for the side checks.
            if (dir < 5) {
                leftSide = 1;
            }
            if (type == 1 && enemyState[index] == 1 && enemyFrame[index] == 8) {
                if (leftSide == 1) {
                    dir = 6;
                    x -= 57;
                    y += 21;
                    spawnBullet(x + UnitData.widths[type], y, -1050, 0, particleType, index, dir);
                } else {
                    x += 57;
                    y += 21;
                    dir = 2;
                    spawnBullet(x, y, 1050, 0, particleType, index, dir);
                }
            }
            if (type == 9) {
                if (enemyState[index] == 1 && enemyFrame[index] == 1) {
                    int by = y + UnitData.heights[type][0] / 2;
                    if (leftSide == 1) {
                        spawnBullet(x - UnitData.widths[type], by, -1050, 0, particleType, index, 2);
                    } else {
                        spawnBullet(x + UnitData.widths[type], by, 1050, 0, particleType, index, 6);
                    }
                }
            } else if (type == 11) {
                if (enemyState[index] == 1 && (enemyFrame[index] == 1 || enemyFrame[index] == 3 || enemyFrame[index] == 5)) {
                    int bx = x + UnitData.widths[type] / 2;
                    int by = y + UnitData.heights[type][0] / 2;
                    if (leftSide == 1) {
                        spawnBullet(bx, by, -1050, 1050, particleType, index, 3);
                    } else {
                        spawnBullet(bx, by, 1050, 1050, particleType, index, 5);
                    }
                }
            } else if (type == 10) {
                if (enemyState[index] == 1) {
                    spawnBullet(x + UnitData.widths[type] / 2, y + UnitData.heights[type][0] / 2, 0, 1050, particleType, index, 4);
                }
            } else if (type == 13) {
                if (enemyState[index] == 1 && (enemyFrame[index] == 6 || enemyFrame[index] == 9)) {
                    int bx = enemyX[index];
                    int by = enemyY[index] + UnitData.heights[type][0] / 3 * 2 + 15;
                    spawnBullet(bx, by, -600, 500, particleType, index, 3);
                } else if (enemyState[index] == 5 && enemyFrame[index] == 6) {
                    // nextInt() can be negative, so the remainder ranges from -99 to 99. Values
                    // below 30 are therefore more common than 30 in 100.
                    if (RND.nextInt() % 100 < 30) {
                        spawnBullet(x, y, -1000, -500, 1, index, dir);
                    } else {
                        spawnBullet(x, y, -1200, -600, 1, index, dir);
                    }
                }
            } else if (type == 7) {
                if (enemyState[index] == 1 && (enemyFrame[index] == 2 || enemyFrame[index] == 8 || enemyFrame[index] == 14)) {
                    spawnBullet(enemyX[index] - 11, enemyY[index] + UnitData.frameHeights[7] / 2 - 2, -600, 300, particleType, index, 2);
                }
            } else if (type == 12) {
                if (enemyFrame[index] == 4 || enemyFrame[index] == 6 || enemyFrame[index] == 8 || enemyFrame[index] == 10) {
                    spawnBullet(x - 2, y + 17, -500, 260, particleType, index, 3);
                }
                if (enemyFrame[index] == 1) {
                    // The remainder is -1, 0 or 1, and anything other than 1 becomes -1. The map
                    // edge checks below override this choice.
                    enemyMoveDir[index] = RND.nextInt() % 2;
                    if (enemyMoveDir[index] != 1) {
                        enemyMoveDir[index] = -1;
                    }
                    // turn around at the edges of the map
                    if (enemyX[index] + UnitData.widths[12] > mapColumns * 24 - 30) {
                        enemyMoveDir[index] = -1;
                    } else if (enemyX[index] < 30) {
                        enemyMoveDir[index] = 1;
                    }
                }
            } else if (type == 6) {
                // On level 9 the frames 4 and 6 also fire, in addition to frames 2 and 8.
                if (level == 9 && enemyState[index] == 1 && (enemyFrame[index] == 4 || enemyFrame[index] == 6) || enemyState[index] == 1 && (enemyFrame[index] == 2 || enemyFrame[index] == 8)) {
                    if (leftSide == 1) {
                        spawnBullet(x, y + 3, -1050, 0, particleType, index, 6);
                    } else {
                        spawnBullet(x + UnitData.widths[type], y + 3, 1050, 0, particleType, index, 2);
                    }
                } else if (level == 9 && enemyState[index] == 5 && (enemyFrame[index] == 4 || enemyFrame[index] == 6)
                        || enemyState[index] == 5 && (enemyFrame[index] == 2 || enemyFrame[index] == 8)) {
                    // In state 5 the shot starts 15 pixels lower than in state 1.
                    y += 15;
                    if (leftSide == 1) {
                        spawnBullet(x, y + 3, -1050, 0, particleType, index, 6);
                    } else {
                        spawnBullet(x + UnitData.widths[type], y + 3, 1050, 0, particleType, index, 2);
                    }
                }
            } else if (type == 14) {
                if (level == 9 && enemyState[index] == 1 && enemyFrame[index] == 4) {
                    if (enemyDir[index] == 2) {
                        spawnBullet(x - 12, y + 12, -1050, 0, particleType, index, dir);
                    } else {
                        spawnBullet(x + 12, y + 12, 1050, 0, particleType, index, dir);
                    }
                }
            } else if (type == 13) {
                if (enemyState[index] == 1) {
                    platformsFrozen = true;
                } else {
                    platformsFrozen = false;
                }
            } else if (type != 0 && type != 4) {
                if (type == 2) {
                    if (enemyState[index] == 1 && enemyFrame[index] == 10) {
                        x -= 15;
                        y -= 5;
                        if (leftSide != 0) {
                            spawnBullet(x, y, -900, -900, particleType, index, dir);
                        } else {
                            spawnBullet(x + UnitData.widths[type], y + 3, 900, -900, particleType, index, dir);
                        }
                    }
                } else if (type == 8 && enemyState[index] == 1 && enemyFrame[index] == 3) {
                    x -= 15;
                    y -= 5;
                    spawnBullet(x, y, 0, -900, particleType, index, dir);
                }
            } else if (enemyState[index] == 1 && (type == 4 && enemyFrame[index] == 1 || type == 0 && (enemyFrame[index] == 1 || enemyFrame[index] == 3 || enemyFrame[index] == 5))) {
                // aim in one of eight directions
                int bx = enemyX[index] - 20;
                int by = enemyY[index] + 38;
                int dx = 0;
                int dy = 0;
                // Diagonal speed 750 is close to 1050 divided by the square root of 2, so all
                // eight directions move at about the same speed.
                int speed = 1050;
                int diagonalSpeed = 750;
                if (dir == 0) {
                    dx = 0;
                    dy = -speed;
                    bx += 32;
                    by += 0;
                } else if (dir == 1) {
                    dx = -diagonalSpeed;
                    dy = -diagonalSpeed;
                    bx += 5;
                    by += 0;
                } else if (dir == 2) {
                    dx = -speed;
                    dy = 0;
                    bx += 0;
                    by += 18;
                } else if (dir == 3) {
                    dx = -diagonalSpeed;
                    dy = diagonalSpeed;
                    bx += 10;
                    by += 47;
                } else if (dir == 4) {
                    dx = 0;
                    dy = speed;
                    bx += 38;
                    by += 55;
                } else if (dir == 5) {
                    dx = diagonalSpeed;
                    dy = diagonalSpeed;
                    bx += 54;
                    by += 47;
                } else if (dir == 6) {
                    dx = speed;
                    dy = 0;
                    bx += 54;
                    by += 18;
                } else if (dir == 7) {
                    dx = diagonalSpeed;
                    dy = -diagonalSpeed;
                    bx += 49;
                    by += 0;
                }
                // Types 4 and 0 fine-tune the start point after the direction offsets are applied.
                if (type == 4) {
                    if (dir != 3 && dir != 4) {
                        bx += 12;
                    } else {
                        bx -= 10;
                    }
                }
                if (type == 0) {
                    if (dir == 3) {
                        bx -= 9;
                    } else if (dir == 4) {
                        bx -= 14;
                    } else if (dir == 5) {
                        bx += 9;
                    }
                }
                spawnBullet(bx, by, dx, dy, particleType, index, dir);
            }
            return;
        }
    }

    private final void heroShoot() {
        int heroState = this.heroState;
        // The hero only fires in the states that shoot: 2, 4, 6, 7 and 8.
        if (shotCooldown == 0 && heroState != 1 && heroState != 1 && heroState != 0 && heroState != 3 && heroState != 5) {
            try {
                int kind;
                // Weapon 4 fires bullet kind 2. Every other weapon fires kind 0.
                if (weaponType == 4) {
                    kind = 2;
                } else {
                    kind = 0;
                }
                if (heroState != 2 && heroState != 4 && heroState != 8) {
                    if (heroState == 6) {
                        // shooting up
                        int dir = 0;
                        int bx;
                        int by;
                        int dx;
                        int dy;
                        if (!shootLeft) {
                            bx = heroX + 25;
                            by = heroY - 4;
                            dx = 0;
                            dy = -1200;
                        } else {
                            bx = heroX + 16;
                            by = heroY - 3;
                            dx = 0;
                            dy = -1200;
                        }
                        spawnBullet(bx, by, dx, dy, kind, -1, dir);
                        // Weapon 2 adds two spread bullets. The ammo gain of 2 makes up for the
                        // two extra bullets that spawnBullet takes off, as long as slots are free.
                        if (weaponType == 2) {
                            ammo += 2;
                            spawnBullet(bx + 1, by, dx + 300, dy, kind, -1, dir);
                            spawnBullet(bx - 1, by, dx - 300, dy, kind, -1, dir);
                        }
                    } else if (heroState == 7) {
                        // shooting diagonally
                        if (!shootLeft) {
                            int dir = 7;
                            // 59 appears to be the hero sprite width, so the shot starts near the
                            // far edge when facing right.
                            int bx = heroX + 59 - 23;
                            int by = heroY + 9;
                            // 857 on both axes gives a diagonal speed of about 1200, matching the
                            // straight shots.
                            int dx = 857;
                            int dy = -857;
                            spawnBullet(bx, by, dx, dy, kind, -1, dir);
                            if (weaponType == 2) {
                                ammo += 2;
                                spawnBullet(bx + 1, by + 1, dx + 100, dy + 100, kind, -1, dir);
                                spawnBullet(bx - 1, by - 1, dx - 100, dy - 100, kind, -1, dir);
                            }
                        } else {
                            int dir = 1;
                            int bx = heroX - 1;
                            int by = heroY + 8;
                            int dx = -857;
                            int dy = -857;
                            spawnBullet(bx, by, dx, dy, kind, -1, dir);
                            if (weaponType == 2) {
                                ammo += 2;
                                spawnBullet(bx, by + 1, dx + 200, dy - 200, kind, -1, dir);
                                spawnBullet(bx, by - 1, dx - 200, dy + 200, kind, -1, dir);
                            }
                        }
                    }
                } else {
                    // shooting straight ahead
                    int by = heroY + 24;
                    if (heroState == 4) {
                        by += 14;
                    }
                    int bx;
                    int dir;
                    if (!shootLeft) {
                        bx = heroX + 59 - 12;
                        dir = 6;
                    } else {
                        dir = 2;
                        bx = heroX - 5;
                    }
                    if (shotCooldown == 0) {
                        int dx;
                        int dy;
                        if (!shootLeft) {
                            dx = 1200;
                            dy = 0;
                        } else {
                            dx = -1200;
                            dy = 0;
                        }
                        spawnBullet(bx, by, dx, dy, kind, -1, dir);
                        if (weaponType == 2) {
                            ammo += 2;
                            spawnBullet(bx, by + 1, dx, dy + 300, kind, -1, dir);
                            spawnBullet(bx, by - 1, dx, dy - 300, kind, -1, dir);
                        }
                    }
                }
            } catch (Throwable e) {
                log(new StringBuffer().append("23s:").append(e).toString());
            }
            return;
        }
    }

    // owner -1 marks a bullet of the hero; positions are kept multiplied by 100
    private final void spawnBullet(int x, int y, int dx, int dy, int kind, int owner, int dir) {
        // The shot sound plays for every hero shot, even when no bullet slot turns out to be free.
        if (owner == -1) {
            if (weaponType == 4) {
                playSound(1);
            } else if (weaponType == 3) {
                playSound(2);
            } else if (weaponType == 2) {
                playSound(2);
            } else {
                playSound(2);
            }
        }
        // There are at most 20 bullets. When every slot is active the shot is dropped silently and
        // no ammo is taken. Setting slot to 20 ends the loop after the first free slot.
        for (int slot = 0; slot < 20; slot++) {
            if (!bulletActive[slot]) {
                if (owner == -1) {
                    // Only hero bullets use ammo, one per bullet actually placed.
                    ammo--;
                }
                bulletActive[slot] = true;
                // Positions are stored times 100 so that per-tick speeds such as 1050 move a
                // bullet by fractions of a pixel. For example, x = 40 becomes 4000.
                bulletX[slot] = x * 100;
                bulletY[slot] = y * 100;
                bulletDx[slot] = dx;
                bulletDy[slot] = dy;
                bulletKind[slot] = kind;
                bulletOwner[slot] = owner;
                bulletDir[slot] = dir;
                slot = 20;
            }
        }
    }

    private void drawRotatedFrame(Graphics graphics, short[] pixels, int x, int y, int frame, int width, int height, int rotation, int row) {
        try {
            // Rotation codes map 0 to 0, 1 to 90, 2 to 180 and any other value to 270 degrees.
            int degrees = 0;
            if (rotation != 0) {
                if (rotation == 1) {
                    degrees = 90;
                } else if (rotation == 2) {
                    degrees = 180;
                } else {
                    degrees = 270;
                }
            }
            // The offset is width * row, so row counts single pixel rows rather than whole frames,
            // unlike drawFrame; the frame argument is not used here. The last argument 4444 is the
            // DirectGraphics 16-bit ARGB 4444 pixel format, so each short holds one pixel with
            // alpha.
            directGraphics.drawPixels(pixels, true, width * row, width, x, y, width, height, degrees, 4444);
        } catch (Throwable e) {
            log(new StringBuffer().append("drawFlipFrame:").append(e).toString());
        }
    }

    private void drawFrame(Graphics graphics, short[] pixels, int x, int y, int frame, int width, int height, boolean flip) {
        try {
            int manipulation = 0;
            if (flip) {
                manipulation = 8192;
            }
            // Frames are stored one after another in the same array, each width * height shorts
            // long. For example, frame 2 of a 24 x 30 sprite starts at offset 1440. 8192 is the
            // DirectGraphics horizontal flip, and 4444 selects 16-bit ARGB 4444 pixels.
            directGraphics.drawPixels(pixels, true, width * frame * height, width, x, y, width, height, manipulation, 4444);
        } catch (Throwable e) {
            log(new StringBuffer().append("drawFrameShort").append(e).toString());
        }
    }
}
