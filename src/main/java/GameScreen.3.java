import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable {

    long timeMark = 0L;
    int offsetY = -6;
    private String[] toneFiles = {"tone1.ott", "tone5.ott", "tone4.ott", "tone2.ott", "tone3.ott", "tone0.ott"};
    private final int[] levelTable = {553, 325, 439, 374};
    Graphics screenGraphics;
    Graphics bufferGraphics;

    int scrollX = 0;
    int scrollY = 0;
    static String lastError = null;

    private int firstIndex = 0;
    private int secondIndex = 1;
    private int thirdIndex = 2;
    private int fourthIndex = 3;

    private int[] primaryValues = new int[4];
    private int[] secondaryValues = new int[4];

    boolean needsRedraw = false;
    private int stageIndex = 0;

    /** Breite des Ladebalkens. */
    private int barWidth = 0;

    private int pulse = 0;
    private boolean scoreShown = false;
    private int status = 0;
    private int cursor = 0;
    private int difficulty = 3;

    DirectGraphics directGraphics;

    private int activeIndex;
    private boolean initialized;
    private boolean[] itemActive2;
    private String[] nameLetters;
    private int letterIndex2;
    private int insertSlot;
    private int blinkPhase;
    /** Hochscore-Werte. */
    public final int[] highScoreValues;
    /** Hochscore-Namen. */
    public final String[] highScoreNames;
    public int score;
    public int levelScore;
    public int continuesLeft;
    boolean soundEnabled;
    boolean musicEnabled;
    boolean hintsEnabled;
    Image hudImage;
    public int splashState;
    public int bonusTimer;
    public int levelIndex;
    private static short[] backgroundPixels;
    int anchorFlags;

    private final void drawSprite(Graphics graphics, short pixels[], int xx,
            int yy, int frameCount, int frameWidth, int frameHeight,
            boolean mirrored, int frameIndex) {
        try {
            DirectGraphics directGraphics = DirectUtils
                    .getDirectGraphics(graphics);
            int transform = 0;
            if (mirrored) {
                transform = DirectGraphics.FLIP_HORIZONTAL;
            }
            directGraphics.drawPixels(pixels, true, frameWidth * frameIndex,
                    frameWidth, xx, yy, frameWidth, frameHeight, transform,
                    DirectGraphics.TYPE_USHORT_4444_ARGB);
        } catch (Throwable exception) {
            logError("drawOffsetFrame:" + exception);
        }
    }

    private void drawImageFrame(Graphics graphics, Image image, int x, int y, int frameIndex, int frameWidth, int FRAME_H, boolean mirrored, String debugName) {
        try {
            int flipTransform = 0;
            if (mirrored) {
                flipTransform = DirectGraphics.FLIP_HORIZONTAL;
            }
            int srcX = 0;
            int srcY = frameIndex * FRAME_H;
            setClipRect(graphics, x, y, frameWidth, FRAME_H);
            directGraphics.drawImage(image, x - srcX, y - srcY, anchorFlags, flipTransform);
            setClipRect(graphics, 0, 0, 176, 208);
        } catch (Exception exception) {
            logError("drawFramePng " + debugName + ":" + exception);
        }
    }

    private void drawImageNoFlip(Graphics graphics, Image image, int x, int y, int frameIndex, int frameWidth, int FRAME_H) {
        try {
            int originX = 0;
            int originY = frameIndex * FRAME_H;
            setClipRect(graphics, x, y, frameWidth, FRAME_H);
            graphics.drawImage(image, x - originX, y - originY, anchorFlags);
            setClipRect(graphics, 0, 0, 176, 208);
        } catch (Exception exception) {
            logError("drawFrameNoFlip:" + exception);
        }
    }

    /** Setzt den Clipping-Rect via setClip und clipRect. */
    private void setClipRect(Graphics graphics, int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
        graphics.clipRect(x, y, w, h);
    }

    private void drawOverlay(Graphics graphics) {
        try {
            if (splashState == 2) {
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 176, 208);
                int xx = (176 - hudImage.getWidth()) / 2;
                int yy = (208 - hudImage.getHeight()) / 2;
                graphics.drawImage(hudImage, xx, yy, anchorFlags);
            } else if (splashState == 3) {
                drawBackdrop(graphics, true);
                graphics.setColor(0, 255, 0);
                graphics.fillRect(1, 173, barWidth, 5);
            }
        } catch (Throwable exception) {
            logError("rr:" + exception);
        }
    }

    private final void drawMenu(Graphics graphics) {
        if (bonusTimer == 1) {
            drawFrame(graphics);
            drawTitle(graphics);
            drawMenuItem(graphics, "PLAY", 30, 80);
            drawMenuItem(graphics, "HIGH SCORE", 30, 96);
            drawMenuItem(graphics, "HELP", 30, 112);
            drawMenuItem(graphics, "OPTIONS", 30, 128);
            drawMenuItem(graphics, "ABOUT", 30, 144);
            drawMenuItem(graphics, "EXIT", 30, 160);
        } else if (bonusTimer == 4) {
            drawFrame(graphics);
            drawTitle(graphics);
            drawMenuItem(graphics, "Overview", 30, 80);
            drawMenuItem(graphics, "Moving", 30, 96);
            drawMenuItem(graphics, "Actions", 30, 112);
            drawMenuItem(graphics, "Shooting", 30, 128);
            drawMenuItem(graphics, "General", 30, 144);
            drawMenuItem(graphics, "Back", 30, 160);
        } else if (bonusTimer == 17) {
            drawFrame(graphics);
            drawTitle(graphics);
            drawMenuItem(graphics, "Are you sure?", 30, 40);
            drawMenuItem(graphics, "Yes", 30, 80);
            drawMenuItem(graphics, "No", 30, 96);
        } else if (bonusTimer == 15) {
            drawFrame(graphics);
            drawTitle(graphics);
            drawMenuItem(graphics, "Are you sure?", 30, 40);
            drawMenuItem(graphics, "Yes", 30, 80);
            drawMenuItem(graphics, "No", 30, 96);
        } else if (bonusTimer == 16) {
            if (continuesLeft > 0) {
                drawFrame(graphics);
                drawTitle(graphics);
                drawMenuItem(graphics, "CONTINUES: " + continuesLeft, 30, 50);
                drawMenuItem(graphics, "New Game", 30, 80);
                drawMenuItem(graphics, "Continue Game", 30, 96);
                drawMenuItem(graphics, "Back", 30, 112);
            } else {
                drawFrame(graphics);
                drawTitle(graphics);
                drawMenuItem(graphics, "New Game", 30, 80);
                drawMenuItem(graphics, "Back", 30, 96);
            }
        } else if (bonusTimer == 10 || bonusTimer == 12 || bonusTimer == 8
                || bonusTimer == 9 || bonusTimer == 7 || bonusTimer == 14) {
            drawFrame(graphics);
            drawPanel(graphics);
        } else if (bonusTimer == 5) {
            int dO = 10;
            int yS = 65;
            drawFrame(graphics);
            graphics.setColor(255, 255, 0);
            for (int i = 0; i < highScoreValues.length; i++, yS += 22) {
                if (highScoreNames[i] == null) {
                    highScoreNames[i] = "AAA";
                }
                drawMenuItem(graphics, highScoreNames[i] + "", dO, yS);
                drawMenuItem(graphics, Integer.toString(highScoreValues[i]), 161 - measureText("" + highScoreValues[i]), yS);
            }
            return;
        } else if (bonusTimer == 11) {
            drawPanel(graphics);
        } else if (bonusTimer == 6) {
            int dO = 10;
            int yS = 65;
            drawFrame(graphics);
            graphics.setColor(255, 255, 0);
            for (int i = 0; i < highScoreValues.length; i++, yS += 22) {
                if (i == insertSlot) {
                    continue;
                }
                if (highScoreNames[i] == null) {
                    highScoreNames[i] = "AAA";
                }
                drawMenuItem(graphics, highScoreNames[i] + "", dO, yS);
                drawMenuItem(graphics, Integer.toString(highScoreValues[i]), 161 - measureText("" + highScoreValues[i]), yS);
            }
            int yE = 65 + insertSlot * 22;
            int asX = dO;
            for (int i = 0; i < 3; i++) {
                if (i == letterIndex2) {
                    // Der gerade bearbeitete Buchstabe blinkt: 3 Ticks sichtbar, 3 Ticks unsichtbar.
                    if (blinkPhase < 3) {
                        blinkPhase++;
                        drawMenuItem(graphics, nameLetters[i], asX, yE);
                    } else {
                        blinkPhase++;
                        if (blinkPhase >= 6) {
                            blinkPhase = 0;
                        }
                    }
                } else {
                    drawMenuItem(graphics, nameLetters[i], asX, yE);
                }
                asX += 10;
            }
            drawMenuItem(graphics, Integer.toString(highScoreValues[insertSlot]), 161 - measureText("" + highScoreValues[insertSlot]), yE);
        } else if (bonusTimer == 3) {
            drawFrame(graphics);
            drawTitle(graphics);
            if (soundEnabled) {
                drawMenuItem(graphics, "ON", 176 - (measureText("ON") + 5), 80);
            } else {
                drawMenuItem(graphics, "OFF", 176 - (measureText("OFF") + 5), 80);
            }
            if (musicEnabled) {
                drawMenuItem(graphics, "ON", 176 - (measureText("ON") + 5), 96);
            } else {
                drawMenuItem(graphics, "OFF", 176 - (measureText("OFF") + 5), 96);
            }
            if (hintsEnabled) {
                drawMenuItem(graphics, "ON", 176 - (measureText("ON") + 5), 112);
            } else {
                drawMenuItem(graphics, "OFF", 176 - (measureText("OFF") + 5), 112);
            }
            drawMenuItem(graphics, "SOUND:", 17, 80);
            drawMenuItem(graphics, "Music:", 17, 96);
            drawMenuItem(graphics, "Training Text:", 17, 112);
            drawMenuItem(graphics, "Back", 17, 128);
        }
    }

    private final void drawGameOver(Graphics graphics) {
        drawMessage(graphics, "Bad News! Robocop has been destroyed by Clarence's gang. ");
    }

    private final void drawLevelComplete(Graphics graphics) {
        if (scoreShown) {
            return;
        }
        // Nur einmal zeichnen
        scoreShown = true;

        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 208);
        drawHeader(graphics, "Level Complete", 25);
        int scoreLx = 176 - (measureText(Integer.toString(score)) + 10);
        drawLabel(graphics, "Level Score:", 10, 70);
        drawLabel(graphics, "" + levelScore, 10, 90);
        drawLabel(graphics, "Score:", 10, 120);
        drawLabel(graphics, "" + (score + levelScore), 10, 140);
    }

    private final void drawStageName(Graphics graphics) {
        try {
            drawMessage(graphics, GameText.levelMessages[levelIndex][stageIndex]);
        } catch (Exception exception) {
            logError("ee32:" + exception);
        }
    }

    private final void drawMessage(Graphics graphics, String text) {
        try {
            if (backgroundPixels != null) {
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, 176, 208);
                drawPixelRect(graphics, backgroundPixels, 0, 5, 0, 176, 104, false);
            } else {
                graphics.setColor(0x000000);
                graphics.fillRect(0, 73, 176, 208);
                graphics.fillRect(0, 0, 176, 10);
            }
            setStatus(text);
            drawBox(graphics, 109);
        } catch (Throwable exception) {
            logError("2dso:" + exception);
        }
    }

    /** Überdeckt den ganzen Bildschirm mit Schwarz; der Alphawert kommt aus activeIndex. */
    private final void fillScreenPolygon() {
        int xs[]= { 0, 176, 176, 0 };
        int ys[]= { 0, 0, 208, 208 };
        int argb= (activeIndex & 0xff) << 24;
        directGraphics.fillPolygon(xs, 0, ys, 0, 4, argb);
    }

}
