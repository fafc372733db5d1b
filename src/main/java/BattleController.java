/**
 * Runs a one- or two-lane encounter entirely through static fields, which a per-tick update path
 * and a render path share. update() first applies a pending reset and spawns a wave when none
 * exists. It then moves the lanes and the optional attacker, ends the wave once the last lane's
 * exit animation has started, steps the player's attack, and moves background clouds. The order
 * matters: checkLaneEnd raises StageController.battleReset, and the next tick's reset() consumes
 * it. render() draws lanes only in scene states 2 and 3, then the player; retreatPhase and
 * endingStep advance only on render, so both paths must run each frame. The lane arrays hold two
 * slots: 0 is the front lane, 1 sits 28 px above it.
 */
public class BattleController {
   /**
    * Counts finished waves; reset() leaves it alone, so it keeps rising and selects lane count,
    * lane types and step size in spawnWave and chooseStep.
    */
   public static int wave = 0;
   /**
    * Lanes in the current wave, 1 or 2; 0 means no wave is built yet, the only state in which
    * spawnWave builds one.
    */
   public static int laneCount = 0;
   /**
    * Elite (type 2) lanes placed this wave; from wave 8 on spawnWave allows at most one.
    */
   public static int eliteCount = 0;
   /**
    * Pixels posX moves per advance: 4, 8 or 12 from chooseStep. Each advance also adds stepSize /
    * 4 (1, 2 or 3) to accumulated.
    */
   public static int stepSize = 0;
   /**
    * Y the attacker was placed at; it counts hits only once this equals the front row Y.
    */
   public static int targetY = 0;
   /**
    * 1-based lane of the attacker, 0 when none; lane arrays are read at attackLane - 1.
    */
   public static int attackLane = 0;
   /**
    * 5 or 10 (randomInt(2) * 5 + 5); reaching it sends the attacker away and returns hitCount to
    * 0.
    */
   public static int hitLimit = 0;
   /**
    * Set to 5..14 only in single-lane waves with an attacker. Once accumulated reaches bonusCount
    * * laneCount, the attacker moves to the front row; 0 disables this.
    */
   public static int bonusCount = 0;
   /**
    * Ticks the attacker has counted on the front row; while non-zero, advanceLanes skips all lane
    * movement, so posX stands still.
    */
   public static int hitCount = 0;
   /**
    * Sum of stepSize / 4 over this wave's advances, compared against bonusCount.
    */
   public static int accumulated = 0;
   /**
    * Render-driven step of the ending shown while paused; updateAttack only steps an attack while
    * this is 0.
    */
   public static int endingStep = 0;
   /**
    * 0 normally; 1 after an attack meets a counting attacker, then raised per rendered frame in
    * renderLanes until updateAttack resolves it at 4 or more. While non-zero, posX does not
    * advance.
    */
   public static int retreatPhase = 0;
   /**
    * Lane kind: 2 draws with monSpritesB, 3 (miracle waves) with monSpritesC, others with
    * monSpritesA. An attack turns a 2 into a 1, so a type 2 lane needs two attacks to be resolved.
    */
   public static int[] laneType = new int[2];
   /**
    * With laneXNext and laneYNext, a snapshot (type, posX, Y) of a resolved lane, taken for its
    * exit animation in renderLaneSprites; an all-zero position means an empty slot, though type 3
    * is drawn anyway.
    */
   public static int[] laneTypeNext = new int[2];
   /**
    * X shared by every lane and the attack layers. It starts at 39 each wave and moves right by
    * stepSize. The warning shows while it is at most 91, and a cancel is accepted only between 83
    * and 91.
    */
   public static int posX = 0;
   /**
    * Lane Y; lane 0 starts on the front row, lane 1 28 px above it.
    */
   public static int[] laneY = new int[2];
   public static int[] laneXNext = new int[2];
   public static int[] laneYNext = new int[2];
   /**
    * 0 until gridAnims[2][1] reaches frame 2, 1 while active, 2 after an attack struck it; step 2
    * of the attack returns 2 to 1.
    */
   public static int[] laneState = new int[2];
   /**
    * 0 open, 1 resolved by an attack or a cancel, 2 once checkLaneEnd has started its exit
    * animation. A 2 on the last lane ends the wave.
    */
   public static int[] laneDone = new int[2];
   /**
    * Raised with 60% chance per non-miracle wave. Cleared at the hit limit, on a cancel or after a
    * retreat; reset() does not clear it.
    */
   public static boolean attackerActive = false;
   /**
    * Set by checkCancel and cleared at attack step 3, which then calls
    * StageController.forcePerfect. While set, the wave end goes to checkMiracleEnd.
    */
   public static boolean cancelled = false;
   public static boolean ending = false;
   /**
    * While true, lanes are not drawn, the wave cannot end, and renderPlayer runs updateEnding.
    */
   public static boolean paused = false;
   /**
    * While true, updateAttack advances StageController.animTicks; it drops at step 3.
    */
   public static boolean attacking = false;
   /**
    * checkCancel acts only when this is 1; reset() sets it to 0.
    */
   public static int cancelRequest = 0;
   /**
    * Chooses the retreat outcome at retreatPhase 4: false kills the player, true waits for
    * gridAnims[2][1] to repeat once, then clears the attacker. While true, sequence 6 is drawn
    * over the player.
    */
   public static boolean showEnding = false;
   /**
    * Set when an attack strikes a type 2 lane; hides the warning until the next reset.
    */
   public static boolean stopped = false;
   /**
    * Ten background clouds: kind 0..2 (also part of the fall speed), X and Y.
    */
   private static int[] cloudType = new int[10];
   private static int[] cloudX = new int[10];
   private static int[] cloudY = new int[10];

   /**
    * Runs only while StageController.battleReset is raised, then lowers it, so one raise (from
    * checkLaneEnd) gives exactly one reset.
    */
   public static void reset() {
      if (StageController.battleReset) {
         laneCount = 0;
         stepSize = 0;
         hitLimit = 0;
         hitCount = 0;
         eliteCount = 0;
         retreatPhase = 0;
         posX = 0;

         // Both slots are cleared even after a one-lane wave. Outside scene states 0 and 1 the
         // exit slots survive, so renderLaneSprites keeps drawing a lane that is still leaving.
         for (int lane = 0; lane < 2; lane++) {
            laneY[lane] = 0;
            laneDone[lane] = 0;
            if (StageController.sceneState == 0 || StageController.sceneState == 1) {
               laneTypeNext[lane] = 0;
               laneXNext[lane] = 0;
               laneYNext[lane] = 0;
               GameCanvas.gridAnims[1][lane].frameIndex = 0;
            }

            laneState[lane] = 0;
            PzxSpriteLoader.startSequence(GameCanvas.gridAnims[0][lane], GameCanvas.monSpritesB, 1, true, 96);
         }

         // Restarts the four attack layers drawn at posX and the warning effect; renderLanes draws
         // each layer only while its repeatCount is not 1.
         PzxSpriteLoader.startSequence(GameCanvas.gridAnims[2][1], GameCanvas.attackSprites, 0, true, 1);
         PzxSpriteLoader.startSequence(GameCanvas.gridAnims[2][2], GameCanvas.attackSprites, 2, true, 1);
         PzxSpriteLoader.startSequence(GameCanvas.gridAnims[2][3], GameCanvas.attackSprites, 3, true, 1);
         PzxSpriteLoader.startSequence(GameCanvas.gridAnims[2][4], GameCanvas.attackSprites, 4, true, 1);
         PzxSpriteLoader.startSequence(GameCanvas.effectAnims[0], GameCanvas.attackSprites, 8, true, 96);
         accumulated = 0;
         attackLane = 0;
         targetY = 0;
         paused = false;
         endingStep = 0;
         attacking = false;
         cancelRequest = 0;
         bonusCount = 0;
         stopped = false;
         resetLayout();
         // laneCount is now 0, so spawnWave builds the next wave in the same update() call.
         StageController.battleReset = false;
      }
   }

   /**
    * reset precedes spawnWave so a reset raised last tick spawns a new wave at once. advanceLanes
    * precedes checkLaneEnd so a lane marked done by the last attack is snapshotted before its
    * laneDone moves to 2.
    */
   public static void update() {
      reset();
      spawnWave();
      advanceLanes();
      checkLaneEnd();
      updateAttack();
      updateClouds();
   }

   public static void render() {
      if (StageController.sceneState == 2 || StageController.sceneState == 3) {
         renderLanes();
      }

      renderPlayer();
   }

   /**
    * Puts the player at X 213, the X that the frame-13 midpoints (posX + 213) / 2 in this class
    * assume, then restarts its start animation.
    */
   public static void resetLayout() {
      StageController.playerX = 213;
      // Baseline row: 31 below the first button row, lifted by the height of attackSprites image 10. The
      // same expression marks the front lane position everywhere in this class.
      StageController.playerY = 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight();
      StageController.playStartAnim();
   }

   /**
    * Acts only while laneCount is 0. Example, wave 5 without miracle: 2 lanes, both type 1, lane 0
    * on the front row and lane 1 28 px above. With 60% chance an attacker with hitLimit 5 or 10 on
    * lane 1 or 2, bonusCount staying 0 since there are two lanes.
    */
   public static void spawnWave() {
      if (laneCount == 0) {
         if (StageController.miracleState == 1) {
            laneCount = 1;
         } else if (wave < 4) {
            laneCount = 1;
         } else {
            laneCount = 2;
         }

         if (DrawUtil.randomInt(100) < 60 && StageController.miracleState != 1) {
            attackerActive = true;
            if (laneCount == 1) {
               bonusCount = DrawUtil.randomInt(10) + 5;
            }

            hitLimit = DrawUtil.randomInt(2) * 5 + 5;
         }

         for (int lane = 0; lane < laneCount; lane++) {
            if (StageController.miracleState != 1) {
               if (wave < 2) {
                  laneType[lane] = 1;
               } else if (wave < 4) {
                  laneType[lane] = 2;
               } else if (wave < 8) {
                  laneType[lane] = 1;
               } else if (wave < 12) {
                  // From wave 8 an elite appears per lane with 20%, then 40% (waves 12..19), then
                  // 60% (wave 20 on), and eliteCount caps it at one per wave.
                  if (DrawUtil.randomInt(100) < 20 && eliteCount < 1) {
                     laneType[lane] = 2;
                     eliteCount++;
                  } else {
                     laneType[lane] = 1;
                  }
               } else if (wave < 20) {
                  if (DrawUtil.randomInt(100) < 40 && eliteCount < 1) {
                     laneType[lane] = 2;
                     eliteCount++;
                  } else {
                     laneType[lane] = 1;
                  }
               } else if (DrawUtil.randomInt(100) < 60 && eliteCount < 1) {
                  laneType[lane] = 2;
                  eliteCount++;
               } else {
                  laneType[lane] = 1;
               }
            } else {
               laneType[lane] = 3;
            }

            // posX is set once per wave; the 28 px gap is the one advanceLanes closes.
            if (lane == 0) {
               posX = 39;
               laneY[lane] = 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight();
            } else {
               laneY[lane] = laneY[lane - 1] - 28;
            }
         }

         chooseStep();
         if (attackerActive) {
            attackLane = DrawUtil.randomInt(laneCount) + 1;
         }
      }
   }

   /**
    * For waves 4..7, two lanes move slower (4 or 8) than one (8 or 12); from wave 20 the step is
    * always 12, and miracle waves always use 4.
    */
   public static void chooseStep() {
      if (StageController.miracleState == 1) {
         stepSize = 4;
      } else if (wave < 2) {
         stepSize = 4;
      } else if (wave < 4) {
         stepSize = 8;
      } else if (wave < 8) {
         if (laneCount <= 1) {
            if (DrawUtil.randomInt(100) < 50) {
               stepSize = 8;
            } else {
               stepSize = 12;
            }
         } else if (DrawUtil.randomInt(100) < 50) {
            stepSize = 4;
         } else {
            stepSize = 8;
         }
      } else if (wave < 12) {
         if (DrawUtil.randomInt(100) < 40) {
            stepSize = 8;
         } else {
            stepSize = 12;
         }
      } else if (wave < 20) {
         if (laneCount <= 1) {
            if (DrawUtil.randomInt(100) < 40) {
               stepSize = 8;
            } else {
               stepSize = 12;
            }
         } else if (DrawUtil.randomInt(100) < 50) {
            stepSize = 8;
         } else {
            stepSize = 12;
         }
      } else {
         stepSize = 12;
      }
   }

   /**
    * States 1 and 2 fall through together. At most one branch of the first chain fires per lane
    * per tick, and the attacker check below runs even when hitCount is non-zero.
    */
   public static void advanceLanes() {
      for (int lane = 0; lane < laneCount; lane++) {
         switch (laneState[lane]) {
            case 1:
            case 2:
               if (hitCount == 0) {
                  // checkLaneEnd, run right after, moves laneDone to 2 in the same tick, so the
                  // snapshot is taken once.
                  if (laneDone[lane] == 1) {
                     laneXNext[lane] = posX;
                     laneTypeNext[lane] = laneType[lane];
                     laneYNext[lane] = laneY[lane];
                  } else if (attackerActive
                     && targetY == 0
                     && attackLane == 1
                     && bonusCount * laneCount <= accumulated
                     && bonusCount != 0) {
                     targetY = laneY[0];
                  } else if (GameCanvas.gridAnims[1][lane].frameIndex == 1) {
                     // While the front sprite is on step 1, each lane behind moves 28 px
                     // forward into the freed slot. The attacker's new Y becomes the target.
                     for (int next = lane + 1; next < laneCount; next++) {
                        laneY[next] += 28;
                        if (attackerActive && next == attackLane - 1) {
                           targetY = laneY[next];
                        }
                     }
                  } else if (GameCanvas.gridAnims[1][lane].frameIndex + 1 == GameCanvas.monSpritesA.frames[0].frameCount
                     && (laneXNext[lane] != 0 || laneYNext[lane] != 0)) {
                     laneTypeNext[lane] = 0;
                     laneXNext[lane] = 0;
                     laneYNext[lane] = 0;
                  } else if (GameCanvas.gridAnims[2][1].repeatCount == 1 && lane == 0) {
                     if (retreatPhase == 0) {
                        posX += stepSize;
                     }

                     accumulated += stepSize / 4;
                  }
               }

               // Example, hitLimit 5: five ticks count 1 to 5, then the sixth clears
               // attackerActive and hitCount, and the lanes move again.
               if (attackerActive
                  && lane == attackLane - 1
                  && targetY == 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight()) {
                  if (hitCount >= hitLimit) {
                     attackerActive = false;
                     hitCount = 0;
                     // Leaves only the switch; the loop goes on with the next lane.
                     break;
                  }

                  // Nothing is counted while the player's attack is running or the game is hidden.
                  if (!Julta.hidden && !attacking) {
                     hitCount++;
                  }
               }
            default:
         }
      }
   }

   /**
    * Only laneDone 2 on the last lane ends the wave, so with two lanes lane 1 decides it.
    */
   public static void checkLaneEnd() {
      for (int lane = 0; lane < laneCount; lane++) {
         switch (laneState[lane]) {
            case 0:
               if (GameCanvas.gridAnims[2][1].frameIndex == 2) {
                  laneState[lane] = 1;
               }
               break;
            case 1:
               // Starts the attacker animation while hitCount is 1, that is, from its first
               // counted tick until the next count.
               if (hitCount == 1
                  && lane == attackLane - 1
                  && retreatPhase == 0
                  && StageController.miracleState != 1) {
                  PzxSpriteLoader.startSequence(GameCanvas.gridAnims[2][0], GameCanvas.monSpritesA, 1, true, 96);
               }

               // laneDone goes from 1 to 2 in this one tick, so the exit sequence starts once.
               if (laneDone[lane] == 1) {
                  PzxSpriteLoader.startSequence(GameCanvas.gridAnims[1][lane], GameCanvas.monSpritesA, 0, true, 1);
                  laneDone[lane] = 2;
               } else if (laneDone[lane] == 2 && lane == laneCount - 1 && !paused) {
                  wave++;
                  // Miracle waves, a type 3 exit or a cancel skip normal scoring; any other wave
                  // end sets the four score flags the other way round.
                  if (StageController.miracleState == 1 || laneTypeNext[lane] == 3 || cancelled) {
                     if (StageController.miracleState == 1) {
                        StageController.scorePending = false;
                        StageController.perfectPose = false;
                        StageController.scoreAdded = true;
                        StageController.gainShown = true;
                     } else {
                        StageController.checkMiracleEnd();
                     }

                     StageController.miracleTimer = 0;
                  } else {
                     StageController.scoreAdded = false;
                     StageController.gainShown = false;
                     StageController.scorePending = true;
                     StageController.perfectPose = true;
                  }

                  // Consumed by reset() at the start of the next update().
                  StageController.battleReset = true;
               }
         }
      }
   }

   /**
    * A cancel needs posX in 83..91, the tail of the warning range (posX <= 91). Each open lane
    * still above the front row is resolved as type 1 and the attacker is dropped; lane 0 is forced
    * to type 1 so the attack's step 1 resolves it as a plain lane.
    */
   public static void checkCancel() {
      if (91 >= posX && 83 <= posX && StageController.miracleState != 1 && cancelRequest == 1) {
         cancelled = true;

         for (int lane = 0; lane < laneCount; lane++) {
            if (laneDone[lane] != 1
               && laneY[lane] < 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight()) {
               laneDone[lane] = 1;
               laneType[lane] = 1;
            }
         }

         laneType[0] = 1;
         attackerActive = false;
      }
   }

   /**
    * StageController.animTicks runs the attack in steps: 1 resolves the front open lane, 2 puts struck lanes
    * back in state 1, 3 ends the attack. Nothing is counted while the game is hidden.
    */
   public static void updateAttack() {
      if (attacking && endingStep == 0) {
         if (!Julta.hidden) {
            StageController.animTicks++;
         }

         // Only the first open lane (laneDone 0) in slot order is handled; each branch returns or
         // breaks after it.
         if (StageController.animTicks == 1) {
            checkCancel();
            StageController.startPlayerAnim(9, true, 1);

            for (int lane = 0; lane < 2; lane++) {
               if (laneDone[lane] == 0) {
                  // With a counting attacker, the retreat starts instead. animTicks becomes 2, so
                  // the next counted tick is 3, which ends the attack and skips step 2.
                  if (attackerActive && hitCount > 0) {
                     PzxSpriteLoader.startSequence(GameCanvas.gridAnims[2][0], GameCanvas.attackSprites, 5, true, 1);
                     retreatPhase = 1;
                     StageController.animTicks = 2;
                     return;
                  }

                  if (laneType[lane] == 1) {
                     laneDone[lane] = 1;
                     return;
                  }

                  // An elite only loses its elite type here; laneDone stays 0 and the lane shows
                  // as struck until step 2.
                  if (laneType[lane] == 2) {
                     laneType[lane] = 1;
                     laneState[lane] = 2;
                     stopped = true;
                     return;
                  }

                  // A type 3 lane is struck and counted as a combo hit, but is never marked done
                  // here.
                  if (laneType[lane] == 3) {
                     laneState[lane] = 2;
                     StageController.addComboHit();
                  }
                  break;
               }
            }
         } else if (StageController.animTicks == 2) {
            for (int lane = 0; lane < 2; lane++) {
               if (laneState[lane] == 2) {
                  laneState[lane] = 1;
                  if (StageController.miracleState != 1 && StageController.sceneState != 3) {
                     MusicPlayer.play("mon_attack");
                  }
               }
            }
         } else if (StageController.animTicks == 3) {
            StageController.animTicks = 0;
            attacking = false;
            if (cancelled) {
               cancelled = false;
               StageController.forcePerfect();
            }
         }
      } else if (retreatPhase >= 4) {
         if (!showEnding) {
            StageController.killPlayer();
         } else if (GameCanvas.gridAnims[2][1].repeatCount == 1) {
            retreatPhase = 0;
            attackerActive = false;
            hitCount = 0;
            showEnding = false;
         }
      }
   }

   /**
    * Each cloud falls by kind + 2 (2 to 4 px) and drifts -1, 0 or +1 px per tick. At Y 0 or past
    * the limit L (fieldHeight minus the heights of attackSprites images 10 and 2) it gets a new
    * kind and X: kind 0 has 20% chance, 1 and 2 40% each.
    */
   public static void updateClouds() {
      for (int cloud = 0; cloud < 10; cloud++) {
         if (cloudY[cloud] == 0
            || cloudY[cloud] >= ScreenLayout.fieldHeight
               - GameCanvas.attackSprites.images[10].getHeight()
               - GameCanvas.attackSprites.images[2].getHeight()) {
            if (DrawUtil.randomInt(100) < 20) {
               cloudType[cloud] = 0;
            } else if (DrawUtil.randomInt(100) < 50) {
               cloudType[cloud] = 1;
            } else {
               cloudType[cloud] = 2;
            }

            cloudX[cloud] = DrawUtil.randomInt(GameCanvas.screenWidth - GameCanvas.attackSprites.images[2].getWidth());
            // Y 0 marks an unplaced cloud, which starts in -L/2..-1, e.g. -100..-1 for L 200. A
            // cloud past L is set to 0 and moved by the fall below in the same tick, so it is not
            // taken as unplaced next time.
            if (cloudY[cloud] == 0) {
               // first placement: start somewhere above the visible area
               cloudY[cloud] = DrawUtil.randomInt(
                     (ScreenLayout.fieldHeight
                           - GameCanvas.attackSprites.images[10].getHeight()
                           - GameCanvas.attackSprites.images[2].getHeight())
                        / 2
                  )
                  - (
                     ScreenLayout.fieldHeight
                        - GameCanvas.attackSprites.images[10].getHeight()
                        - GameCanvas.attackSprites.images[2].getHeight()
                  )
                     / 2;
            } else {
               cloudY[cloud] = 0;
            }
         }

         cloudX[cloud] += DrawUtil.randomInt(3) - 1;
         cloudY[cloud] += cloudType[cloud] + 2;
      }
   }

   /**
    * Drawing order: warning (scene 2), attack layers on the player row at posX, exit slots, lanes,
    * the attacker above the front lane, then cancel frames.
    */
   public static void renderLanes() {
      SpriteSet spriteSet = null;
      if (StageController.sceneState == 2) {
         renderWarning();
      }

      if (GameCanvas.gridAnims[2][1].repeatCount != 1) {
         StageController.drawSprite(GameCanvas.gridAnims[2][1], GameCanvas.attackSprites, posX, StageController.playerY, 0, 1);

         for (int part = 0; part < 3; part++) {
            if (GameCanvas.gridAnims[2][part + 2].repeatCount != 1) {
               StageController.drawSprite(GameCanvas.gridAnims[2][part + 2], GameCanvas.attackSprites, posX, StageController.playerY, 2 + part, 1);
            }
         }
      }

      if (!paused) {
         renderLaneSprites(spriteSet);

         for (int lane = 0; lane < laneCount; lane++) {
            SpriteSet set;
            if (laneType[lane] == 2) {
               set = GameCanvas.monSpritesB;
            } else if (laneType[lane] == 3) {
               set = GameCanvas.monSpritesC;
            } else {
               set = GameCanvas.monSpritesA;
            }

            switch (laneState[lane]) {
               case 1:
                  // A lane in state 1 is drawn until its exit animation starts (laneDone 2), after
                  // which renderLaneSprites draws it.
                  if (laneDone[lane] <= 1) {
                     StageController.drawSprite(GameCanvas.gridAnims[0][lane], set, posX, laneY[lane], 1 + lane % 3, 96);
                  }
                  break;
               case 2:
                  // Struck lanes show static frame 2. A type 3 lane also shows frame 13 halfway to
                  // the player: posX 39 gives (39 + 213) / 2 = 126.
                  PzxSpriteLoader.drawFrame(set, posX, laneY[lane], 2);
                  if (laneType[lane] == 3) {
                     PzxSpriteLoader.drawFrame(set, (posX + 213) / 2, 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight(), 13);
                  }
            }
         }

         // The attacker is drawn 28 px above lane 0, bobbing by frameTick % 2 (0 or 1 px), once it
         // has counted a hit or is retreating.
         if (attackLane > 0 && laneState[attackLane - 1] == 1 && (hitCount >= 1 || retreatPhase > 0)) {
            if (retreatPhase > 0) {
               StageController.drawSprite(GameCanvas.gridAnims[2][0], GameCanvas.attackSprites, posX, laneY[0] - 28 - StageController.frameTick % 2, 5, 1);
               // Advanced per rendered frame, not while hidden. From 1 it reaches 4 after three
               // such frames; that frame alone draws frame 13, and 4 is the value updateAttack
               // waits for.
               if (!Julta.hidden) {
                  retreatPhase++;
               }

               if (retreatPhase == 4) {
                  PzxSpriteLoader.drawFrame(GameCanvas.monSpritesA, (213 + posX) / 2, 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight(), 13);
               }
            } else {
               StageController.drawSprite(GameCanvas.gridAnims[2][0], GameCanvas.attackSprites, posX, laneY[0] - 28 - StageController.frameTick % 2, 1, 96);
            }
         }
      }

      // Frames 1 and 2 mark steps 1 and 2 of a cancelled attack.
      if (cancelled) {
         if (StageController.animTicks == 1) {
            PzxSpriteLoader.drawFrame(GameCanvas.attackSprites, posX, StageController.playerY, 1);
         } else if (StageController.animTicks == 2) {
            PzxSpriteLoader.drawFrame(GameCanvas.attackSprites, posX, StageController.playerY, 2);
         }
      }
   }

   /**
    * Drawn on the front row lifted by image 11's height, bobbing 1 px (frameTick % 4 / 2 gives 0,
    * 0, 1, 1). It is hidden after a cancel or an elite strike, in miracle waves, once posX passes
    * 91, and while both lanes share one Y.
    */
   public static void renderWarning() {
      int warningY = 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight() - GameCanvas.attackSprites.images[11].getHeight();
      if (!cancelled
         && StageController.miracleState != 1
         && 91 >= posX
         && (laneCount != 2 || laneY[1] != laneY[0])
         && !stopped) {
         PzxSpriteLoader.advanceSequence(GameCanvas.effectAnims[0], GameCanvas.attackSprites, 68, warningY - StageController.frameTick % 4 / 2, 7, 96);
      }
   }

   /**
    * Covers both slots whatever laneCount is, picking the sprite set from the snapshot type. Frame
    * 13 appears halfway between the snapshot X and the player only while the exit animation is on
    * frame 0.
    */
   public static void renderLaneSprites(SpriteSet spriteSet) {
      for (int lane = 0; lane < 2; lane++) {
         SpriteSet set;
         if (laneTypeNext[lane] == 2) {
            set = GameCanvas.monSpritesB;
         } else if (laneTypeNext[lane] == 3) {
            set = GameCanvas.monSpritesC;
         } else {
            set = GameCanvas.monSpritesA;
         }

         if (laneXNext[lane] != 0 || laneYNext[lane] != 0 || laneTypeNext[lane] == 3) {
            if (GameCanvas.gridAnims[1][lane].frameIndex == 0 && !paused) {
               PzxSpriteLoader.drawFrame(
                  set, (laneXNext[lane] + 213) / 2, 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight(), 13
               );
            }

            StageController.drawSprite(GameCanvas.gridAnims[1][lane], set, laneXNext[lane], laneYNext[lane], 0, 1);
         }

         // The sound plays on every tick that frameIndex stays 2, in any lane.
         if (GameCanvas.gridAnims[1][lane].frameIndex == 2 && StageController.miracleState != 1 && StageController.sceneState != 3) {
            MusicPlayer.play("mon_attack");
         }
      }
   }

   /**
    * While paused the ending is drawn first. The player is hidden on ending step 5, in scene state
    * 1 and from state 4 on.
    */
   public static void renderPlayer() {
      if (paused) {
         updateEnding();
      }

      if (endingStep != 5 && StageController.sceneState < 4 && StageController.sceneState != 1) {
         if (attacking) {
            StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 9, 1);
         } else {
            StageController.drawPlayerAt(StageController.playerX, StageController.playerY, 0, 96);
         }

         if (showEnding) {
            StageController.drawSprite(GameCanvas.gridAnims[2][1], GameCanvas.attackSprites, StageController.playerX, StageController.playerY, 6, 1);
         }
      }
   }

   /**
    * Moves one step per rendered frame unless hidden, drawing frame 13 at X 142, 71, monSpritesA
    * image 17's width, then 240. Past 5 nothing is drawn here, and renderPlayer shows the player
    * again.
    */
   public static void updateEnding() {
      if (!Julta.hidden) {
         endingStep++;
      }

      if (endingStep == 1) {
         PzxSpriteLoader.drawFrame(
            GameCanvas.monSpritesA, 142, 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight(), 13
         );
      } else if (endingStep == 2) {
         PzxSpriteLoader.drawFrame(
            GameCanvas.monSpritesA, 71, 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight(), 13
         );
      } else if (endingStep == 3) {
         PzxSpriteLoader.drawFrame(
            GameCanvas.monSpritesA,
            GameCanvas.monSpritesA.images[17].getWidth(),
            31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight(),
            13
         );
      } else if (endingStep == 4) {
         PzxSpriteLoader.drawFrame(
            GameCanvas.monSpritesA, 240, 31 + ScreenLayout.fieldHeight - GameCanvas.attackSprites.images[10].getHeight(), 13
         );
      } else if (endingStep == 5) {
         StageController.drawPlayerFrame(StageController.playerX, StageController.playerY, 2);
         StageController.killPlayer();
         // The three animations jump 4 steps each time step 5 is rendered.
         GameCanvas.playerAnim.frameIndex += 4;
         GameCanvas.headAnim.frameIndex += 4;
         GameCanvas.hintAnim.frameIndex += 4;
      }
   }
}
