import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends FullCanvas implements Runnable  {

	long lastFrameMark = 0;
	String debugLog = "=";
	private String[] toneFiles = {"tone1.ott", "tone5.ott", "tone4.ott", "tone2.ott", "tone3.ott", "tone0.ott"};
	private Image[] images;
	Graphics[] imageGraphics;
	private long markedTime = -1L;
	private long elapsedTime = 0L;


		private int groundLine = 72;

		private int errorCount = 0;


		private int[] objectSlots = new int[20];
		private int lives = 3;

		private boolean[] active;
		private int[] enemyX;
		private int[] enemyY;
		private int[] enemyHealth;

		private int boardHeight;
		private boolean[] itemActive2;


		private boolean[] objectActive;
		private int[] objectX;
		private int[] objectY;
		private int[] enemyKind;
		int levelCount;
		public int levelIndex;
		private static long gameTicks = 0;

		private boolean isTransitioning;




		private int scrollPhase;
		private int animSet;



		private static int cameraBaseX;
	 	
		private int playerX ;
	 	private int playerY ;
	    private int cameraX ;
	    
	    
	    
	    // Spawns a blast in the first free slot, hurting the player and (optionally) nearby objects.
	    // "step" records progress for the debug message written on failure.
	    private final void checkEnemyHit(int x, int y, boolean hitObjects) {
		        int step = 10001;
		        int slot = -1;
		        int objectIndex = 0;
				try {
			        for(slot = 0; slot < 6; slot++)
			        {
			            step = 1;
			            // Blasts use the first free slot of six; the break further down ensures
			            // that only one blast spawns per call.
			            if(active[slot])
			            {
			           				step = 236553245;
			                continue;
			            }
			            step = 90;
			            // Subtracting 7 centres the blast on the given point.
			            enemyX[slot] = x - 7;
			            step = 91;
			            enemyY[slot] = y - 7;
			            step = 92;
			            active[slot] = true;
			            step = 93;
			            enemyHealth[slot] = 0;
			            step = 2;
			            playSound(3);
			            step = 3;
			            // The player is hit when its 59-wide box, padded by 5 on every side,
			            // overlaps the 48-wide blast box.
			            if(playerX < (enemyX[slot] + 48) + 5 && playerX + 59 > enemyX[slot] - 5 && playerY < (enemyY[slot] + GameData.enemyHeights[1]) + 5 && (playerY + boardHeight) > enemyY[slot] - 5)
			            {
			            	
			                step = 4;
			                damagePlayer(5, true, false);
			            }
			            if(hitObjects)
			            {
			                step = 5;
			                // objectSlots is read until the first -1, so the list must be packed
			                // from index 0.
			                for(int n = 0; n < 20; n++)
			                {
			                    objectIndex = objectSlots[n];
			                    step = 6;
			                    if(objectIndex == -1)
			                        break;
			                    step = 7;
			                    int objX = objectX[objectIndex];
			                    int objY = objectY[objectIndex];
			                    int kind = enemyKind[objectIndex];
			                    int objWidth = GameData.itemWidths[kind];
			                    int objHeight = GameData.itemHeights[kind];
			                    step = 8;
			                    if(objectActive[objectIndex])
			                    {
			                        // Objects use a wider padding of 10 than the player.
			                        if(objX < (enemyX[slot] + 48) + 10 && objX + objWidth > enemyX[slot] - 10 && objY < (enemyY[slot] + GameData.enemyHeights[1]) + 10 && objY + objHeight > enemyY[slot] - 10)
			                        {
			                            step = 9;
			                            damageObject(objectIndex, 5);
			                            step = 10;
			                        }
			                        step = 11;
			                    }
			                    step = 12;
			                }

			                step = 13;
			            }
			            step = 14;
			            break;
			        }

			        step = 23453200;
					
				} catch (Throwable e) {
					

					// step shows which assignment last ran before the exception, so the log points
					// to the failing statement.
					logDebug("debugC:"+step+":"+active[slot]+","+e);
				}
		    }
    

    private void setAnimSet(int set, boolean transitioning) {
    	    animSet = set;
    	    scrollPhase = 0;
    	    isTransitioning = transitioning;
    	}
  

    // Moves the camera by camDx, pushing the map base offset once the camera reaches an edge.
    private final void scrollCamera(int camDx) {
		// Only one scroll is applied per game tick; a second call in the same tick is logged and
		// ignored, so repeated input cannot double the shift.
		if (lastFrameMark==gameTicks) {
			logDebug("framesame");

			debugLog = debugLog+" EXF";

			return;
		}
		lastFrameMark =gameTicks ;
		debugLog = debugLog+" MPX";
		int maxLevelMapOk =
				GameData.levelMapWidths[levelIndex];
		// The right camera limit is in 24-pixel columns, leaving nine columns on screen: with
		// levelCount 20 it is (20 - 9) * 24 = 264.
		int rightCamMax = (levelCount - 9) * 24;

	int LmX = 10;
	int RmX = 122;
	// No single call moves cameraBaseX by more than LAR (6) pixels.
	int LAR = 6;
	try {
		cameraX += camDx;
		int leftLimitSet=10;
		// At the left edge the camera is pinned to 10 and the overshoot, capped at 6, moves the
		// base left instead, never below LmX.
		if(cameraX < leftLimitSet&&camDx<0)
		   		{
		   			  int cameraXLoss = (leftLimitSet - cameraX);
		   			  if (Math.abs(cameraXLoss)>LAR) {
		   				  
		   				  cameraXLoss = LAR;
		   				  
					}
		   			 
		   			 cameraX=leftLimitSet;
						cameraBaseX-= cameraXLoss ;
		   			 

		   			 if(cameraBaseX < LmX)
		   			     {
		   			         cameraBaseX = LmX;
		   			     }
		   			debugLog = debugLog+" LmX";
		         }		         
		         else  
		        	if(cameraX > rightCamMax&&camDx>0) 
		               {
		   			  int cameraXLoss = (cameraX- rightCamMax);
		   			  if (Math.abs(cameraXLoss)>LAR) {
		   				  cameraXLoss = LAR;
					}	 
		   			 cameraX=rightCamMax;
		   			 cameraBaseX+= cameraXLoss ;
		   			 if(cameraBaseX > RmX)
		   			     {
		   			         cameraBaseX = RmX;
		   			     }
		   			 debugLog = debugLog+" RmX";
		               	
		            } else  if(cameraBaseX < maxLevelMapOk&&camDx>0)
		            {
		            	
		            	// Between the edges the base is drawn toward the level map width. If the
		            	// base is 100 and the width 104, the gap 4 fits in LAR, so the base
		            	// becomes 104 and cameraX drops by 6 - 4 = 2.
		            	int leftRightMax = (maxLevelMapOk - cameraBaseX);
						if (leftRightMax <= LAR) {
							cameraBaseX+= leftRightMax;
							cameraX-= (LAR-leftRightMax);
							debugLog = debugLog+" LMP";
						}else{
							cameraBaseX+= LAR;
							cameraX-= LAR;
							debugLog = debugLog+" LMPC";
						}

		            }else 
		            if(cameraBaseX > maxLevelMapOk&&camDx<0)
		            {

		   			 int leftRightMax = (cameraBaseX-maxLevelMapOk );
		   			 if (leftRightMax <= LAR) {
				   			 debugLog = debugLog+" RMP";
		   				cameraBaseX-= leftRightMax  ;
		   				cameraX+= (LAR-leftRightMax);
		   			}else{
		   				cameraBaseX-= LAR;
		   				cameraX+= LAR;
		   				debugLog = debugLog+" RMPC";
					}

		            }

		        debugLog = debugLog+"rightMap";
		        debugLog = debugLog+"Lmx";
		        debugLog = debugLog+"Rmx" ;
				
		} catch (Throwable  e) {

			logDebug("2bs:"+e);
		}

	}
   
}
