/*
 * Drives one opponent placed on the map. loadStage reads the opponent's grid cell to build one or
 * two layered animation sprites and a shuffled deck of attack codes, and init then copies the
 * cell's combat stats. updateFrames runs the per-frame pipeline only while the shared currentId
 * equals this object's group. Behaviour is a state machine keyed on the current frame number:
 * frames come in pairs, and base + (frame - 1) % 2 keeps the facing, with odd frames facing right
 * and even frames facing left. updateAttack tests hitboxes against the shared player, checkPickups
 * tests them against the four shared layers, and takeDamage and onHit react to being struck or
 * overlapped.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Enemy extends SceneBase {

   /**
    * Both tables are indexed by unit kind (cell[0], 0 to 20) and used as a pair, image id and
    * sheet id, for the kind's own sprite.
    */
   protected static final int[] imageIds = new int[] { 11273, 11274, 11275, 11276, 12292, 13316, 14340, 15370, 15371, 15372, 15373, 11277, 12293, 13317, 14341, 15368, 11271, 12291, 13315, 14339, 15367 };
   protected static final int[] sheetIds = new int[] { 11266, 11267, 11268, 11269, 12289, 13313, 14337, 15363, 15364, 15365, 15366, 11270, 12290, 13314, 14338, 15361, 11264, 12288, 13312, 14336, 15360 };

   public int unitKind;
   /**
    * Layout: [0],[1] anchor at the sprite position, [2],[3] offset of the bar's top-left corner
    * from the anchor, [4] full bar width, [5] bar height. It is allocated only for kinds above 15,
    * and paintLayer dereferences it only for those kinds.
    */
   private int[] healthBarRect;
   public int gridRow;
   public int gridCol;
   public int idleChance;
   public int attackDamage;
   public int attackCooldown;
   public int specialDamage;
   /**
    * Copied from cell[9] (countA) and cell[11] (countB); each full 10 adds one special action
    * (code 1 or 2) to the deck in loadStage.
    */
   public int countA;
   public int countB;
   private boolean blockedLeft;
   private boolean blockedRight;
   private boolean blockedTop;
   private boolean blockedBottom;
   public int targetX;
   public int targetY;
   /**
    * wanderTimer counts down in the same units as Actions.stage.frameTicks. wanderMode -1 makes
    * updateWander choose a new target, 0 to 3 are movement modes, and 4 means stand still.
    */
   public int wanderTimer;
   public int wanderMode;
   public int slotX;
   /**
    * Deck of 10 action codes (0 basic attack, 1 and 2 special attacks). Entries in [0, length -
    * queueIndex) are still unused, and drawn entries are parked from the tail backwards.
    */
   public int[] actionQueue;
   public boolean[] queueFlags;
   public int queueIndex;


   /**
    * Resets AI and combat state from the cell chosen by loadStage; gridRow, gridCol and queueFlags
    * must already be set, or the lookup or the flag loop fails.
    */
   public void init() {
      this.wanderMode = -1;
      this.wanderTimer = 0;
      this.attackCooldown = 0;
      this.currentIndex = 0;
      // Cell layout as read here and in loadStage: 0 kind, 1 and 2 position, 3 group, 4 sprite
      // argument, 5 health, 6 basic damage, 7 idle chance, 8 special damage, 9 countA, 10 slotX,
      // 11 countB.
      int[] cell = GameEngine.map.sections[this.gridRow][this.gridCol];
      this.unitKind = cell[0];
      this.setGroup(cell[3]);
      // The cell value is halved, so cell[5] = 300 gives 150 for both maximum and current health.
      this.maxHealth = cell[5] / 2;
      this.health = cell[5] / 2;
      this.attackDamage = cell[6];
      this.idleChance = cell[7];
      this.specialDamage = cell[8];
      this.countA = cell[9];
      this.slotX = cell[10];
      this.countB = cell[11];
      this.blockedBottom = false;
      this.blockedTop = false;
      this.blockedRight = false;
      this.blockedLeft = false;

      for(int i = 0; i < 10; ++i) {
         this.queueFlags[i] = true;
      }

   }

   /**
    * Builds the sprites and the attack deck for the cell at (row, col), then calls init; the
    * allocate count always equals the number of addAnimSprite calls that follow it.
    */
   public void loadStage(int row, int col) {
      this.gridRow = row;
      this.gridCol = col;
      int[] cell = GameEngine.map.sections[this.gridRow][this.gridCol];
      switch(cell[0]) {
         case 0:
         case 1:
         case 2:
         case 3:
            // Kinds 0 to 3 draw a shared sprite (11272/11265) underneath their own; kinds 7 to 10
            // do the same further down with 15369/15362.
            this.allocate(2);
            addAnimSprite(11272, 11265, cell[4], cell[1], cell[2]);
            addAnimSprite(imageIds[cell[0]], sheetIds[cell[0]], cell[4], cell[1], cell[2]);
            break;
         case 4:
         case 5:
         case 6:
         case 11:
         case 12:
         case 13:
         case 14:
         case 15:
         case 16:
         case 17:
         case 18:
         case 19:
         case 20:
            this.allocate(1);

            addAnimSprite(imageIds[cell[0]], sheetIds[cell[0]], cell[4], cell[1], cell[2]);
            // Only kinds 16 to 20 get a health bar. It is as wide as the player's first sprite,
            // one tenth of that sprite's height tall, centred horizontally on the anchor and
            // raised above it by the summed heights of sprites 0 and 1.
            if (cell[0] > 15) {
               this.healthBarRect = new int[6];
               this.healthBarRect[0] = cell[1];
               this.healthBarRect[1] = cell[2];
               this.healthBarRect[4] = player.getSpriteWidth(0);
               this.healthBarRect[5] = player.getSpriteHeight(0) / 10;
               this.healthBarRect[2] = -this.healthBarRect[4] / 2;
               this.healthBarRect[3] = -this.getSpriteHeight(0) - this.getSpriteHeight(1);
            }
            break;
         case 7:
         case 8:
         case 9:
         case 10:
            this.allocate(2);
            addAnimSprite(15369, 15362, cell[4], cell[1], cell[2]);
            addAnimSprite(imageIds[cell[0]], sheetIds[cell[0]], cell[4], cell[1], cell[2]);
      }

      // Builds the deck. For example, countA 30 and countB 25 give three 1s and two 2s, and the
      // remaining five slots are 0. countA / 10 + countB / 10 must not exceed 10, or the write
      // past the end throws.
      this.actionQueue = new int[10];
      this.countA = cell[9];
      this.countB = cell[11];
      this.queueIndex = 0;
      int i;
      if (this.countA > 0) {
         for(i = 0; i < this.countA / 10; ++i) {
            this.actionQueue[this.queueIndex] = 1;
            ++this.queueIndex;
         }
      }

      if (this.countB > 0) {
         for(i = 0; i < this.countB / 10; ++i) {
            this.actionQueue[this.queueIndex] = 2;
            ++this.queueIndex;
         }
      }

      for(i = this.queueIndex; i < this.actionQueue.length; ++i) {
         this.actionQueue[i] = 0;
      }

      // shuffle the action queue
      for(i = 0; i < this.actionQueue.length; ++i) {
         // Swaps each slot with a random slot; every code stays in the deck, so only the order
         // changes.
         int other = GameEngine.nextRandom() % this.actionQueue.length;
         int tmp = this.actionQueue[i];
         this.actionQueue[i] = this.actionQueue[other];
         this.actionQueue[other] = tmp;
      }

      this.queueIndex = 0;
      // queueFlags has to be allocated before init, because init writes all ten of its entries.
      this.queueFlags = new boolean[10];
      this.init();
   }

   /**
    * The index is ignored, so every layered sprite moves to the same position. The bar anchor
    * follows the active sprite so the bar stays attached after a push or step.
    */
   public void setSpriteOffset(int index, int x, int y) {
      for(int i = 0; i < this.count; ++i) {
         super.setSpriteOffset(i, x, y);
      }

      if (this.healthBarRect != null) {
         this.healthBarRect[0] = this.animSprites[this.currentIndex].getX();
         this.healthBarRect[1] = this.animSprites[this.currentIndex].getY();
      }

   }

   /**
    * The index is ignored so that the overlay sprite and the body sprite always show the same
    * frame.
    */
   public void setFrame(int index, int frame) {
      for(int i = 0; i < this.count; ++i) {
         super.setFrame(i, frame);
      }

   }

   /**
    * Runs during walk, idle and basic-attack frames (9 to 16) and special frames (35 and up). The
    * first hitbox that touches the player decides the outcome: box 3 deals damage, box 1 only
    * allows a new attack to be chosen, and box 0 ends the test without doing either.
    */
   private void updateAttack() {
      if (this.frames[this.currentIndex] >= 9 && this.frames[this.currentIndex] < 17 || this.frames[this.currentIndex] >= 35) {
         boolean hitFound = false;
         // The cooldown keeps counting down on every frame in the window, whether or not a box
         // touches the player.
         this.attackCooldown -= Actions.stage.frameTicks;

         // box types 3, 1 and 0 are tested in turn; type 2 is skipped
         for(int boxType = 3; boxType >= 0; --boxType) {
            if (boxType != 2 && !hitFound) {
               // The shared sprite's collisionType selects which hitbox collides() tests against
               // player box 0.
               this.animSprites[this.currentIndex].collisionType = (byte)boxType;
               if (this.animSprites[this.currentIndex].collides(player.getBounds(player.currentIndex, 0))) {
                  hitFound = true;
                  switch(boxType) {
                     case 1:
                        break;
                     case 3:
                        // changed is armed when a new attack starts and cleared on the first
                        // damaging contact, so each attack hurts the player at most once.
                        if (!this.changed) {
                           break;
                        }

                        this.changed = false;
                        // Damage is applied only while the player's active sprite is 0, unless the
                        // kind is 13 or above 15, which hit either form.
                        if (player.currentIndex != 0 && this.unitKind != 13 && this.unitKind <= 15) {
                           break;
                        }

                        switch(this.frames[this.currentIndex]) {
                           case 15:
                           case 16:
                              // Kind 19 uses takeHit with an extra argument of 20; every other
                              // kind calls plain takeDamage for the basic attack.
                              if (this.unitKind == 19) {
                                 player.takeHit(this.attackDamage, 20);
                              } else {
                                 player.takeDamage(this.attackDamage);
                              }
                              break;
                           case 35:
                           case 36:
                              player.takeDamage(this.specialDamage);
                              break;
                           case 37:
                           case 38:
                              player.takeDamage(this.specialDamage);
                        }
                        break;
                     // Reached only for box 0. It skips the new-attack block, and because hitFound
                     // is now true, no further box is tested.
                     default:
                        continue;
                  }

                  // A new attack starts only when the cooldown has expired and the enemy is not
                  // already in the basic-attack pair 15/16; the cooldown is then set to 2000.
                  if (this.attackCooldown <= 0 && this.frames[this.currentIndex] != 15 + (this.frames[this.currentIndex] - 1) % 2) {
                     this.attackCooldown = 2000;
                     this.changed = true;
                     // When all 10 actions have been drawn, the whole deck becomes available
                     // again.
                     if (this.queueIndex >= this.actionQueue.length) {
                        for(int i = 0; i < this.queueFlags.length; ++i) {
                           this.queueFlags[i] = true;
                        }

                        this.queueIndex = 0;
                     }

                     // Draws uniformly from the unused front part, so each code is used once per
                     // pass through the deck.
                     int pick = GameEngine.nextRandom() % (this.actionQueue.length - this.queueIndex);
                     switch(this.actionQueue[pick]) {
                        case 0:
                           // The attack faces the player: even frames when the player is to the
                           // left, odd frames otherwise.
                           if (player.getSpriteX(player.currentIndex) < this.animSprites[this.currentIndex].getX()) {
                              this.setFrame(this.currentIndex, 16);
                           } else {
                              this.setFrame(this.currentIndex, 15);
                           }
                           break;
                        case 1:
                           if (player.getSpriteX(player.currentIndex) < this.animSprites[this.currentIndex].getX()) {
                              this.setFrame(this.currentIndex, 36);
                           } else {
                              this.setFrame(this.currentIndex, 35);
                           }
                           break;
                        case 2:
                           if (player.getSpriteX(player.currentIndex) < this.animSprites[this.currentIndex].getX()) {
                              this.setFrame(this.currentIndex, 38);
                           } else {
                              this.setFrame(this.currentIndex, 37);
                           }
                     }

                     // move the used action to the end of the unused part of the queue
                     int swap = this.actionQueue[this.actionQueue.length - 1 - this.queueIndex];
                     // Parks the drawn code just past the unused region. For example, with
                     // queueIndex 0 and pick 4, slot 4 swaps with slot 9, and the next draw comes
                     // from slots 0 to 8.
                     this.actionQueue[this.actionQueue.length - 1 - this.queueIndex] = this.actionQueue[pick];
                     this.actionQueue[pick] = swap;
                     ++this.queueIndex;
                  }
               }
            }
         }
      }

   }

   /**
    * While in frames 1 to 21, checks box 0 against box 3 of layer0 to layer3 in that order. Only
    * the first overlapping layer applies damage: 25, 45, 60 or 25.
    */
   private void checkPickups() {
      if (this.frames[this.currentIndex] <= 21 && this.frames[this.currentIndex] != 0) {
         this.animSprites[this.currentIndex].collisionType = 0;
         if (this.animSprites[this.currentIndex].collides(layer0.getBounds(layer0.currentIndex, 3))) {
            this.takeDamage(25);
         } else if (this.animSprites[this.currentIndex].collides(layer1.getBounds(layer1.currentIndex, 3))) {
            this.takeDamage(45);
            // Layers 1 and 3 also get tickCooldown(1) when they land a hit.
            layer1.tickCooldown(1);
         } else if (this.animSprites[this.currentIndex].collides(layer2.getBounds(layer2.currentIndex, 3))) {
            this.takeDamage(60);
         } else if (this.animSprites[this.currentIndex].collides(layer3.getBounds(layer3.currentIndex, 3))) {
            this.takeDamage(25);
            layer3.tickCooldown(1);
         }

         // Restores collisionType to -1 after the checks so that it does not stay set to box 0.
         this.animSprites[this.currentIndex].collisionType = -1;
      }

   }

   /**
    * Subtracts the amount and picks a reaction pair. Zero health clamps to 0 and falls (23/24).
    * Kind 18 takes damage with no reaction while alive. Otherwise the player's current frame
    * chooses between the heavy reaction 23/24 and the light reaction 21/22.
    */
   protected void takeDamage(int amount) {
      this.health -= amount;
      if (this.health <= 0 || this.unitKind == 18) {
         if (this.health <= 0) {
            this.health = 0;
            // The reset is skipped when the frame is already in the pair, so repeated hits do not
            // restart the animation.
            if (this.frames[this.currentIndex] != 23 + (this.frames[this.currentIndex] - 1) % 2) {
               this.setFrame(this.currentIndex, 23 + (this.frames[this.currentIndex] - 1) % 2);
            }
         }

      } else {
         // The set of player frames that cause the heavy reaction depends on which player sprite
         // is active (index 0 or another).
         int playerFrame = player.getFrame(player.currentIndex);
         if (player.currentIndex == 0) {
            switch(playerFrame) {
               case 27:
               case 28:
               case 33:
               case 34:
               case 43:
               case 44:
                  if (this.frames[this.currentIndex] != 23 + (this.frames[this.currentIndex] - 1) % 2) {
                     this.setFrame(this.currentIndex, 23 + (this.frames[this.currentIndex] - 1) % 2);
                  }
                  break;
               default:
                  if (this.frames[this.currentIndex] != 21 + (this.frames[this.currentIndex] - 1) % 2) {
                     this.setFrame(this.currentIndex, 21 + (this.frames[this.currentIndex] - 1) % 2);
                  }
            }
         } else {
            switch(playerFrame) {
               case 27:
               case 28:
               case 31:
               case 32:
               case 35:
               case 36:
               case 37:
               case 38:
               case 41:
               case 42:
                  if (this.frames[this.currentIndex] != 23 + (this.frames[this.currentIndex] - 1) % 2) {
                     this.setFrame(this.currentIndex, 23 + (this.frames[this.currentIndex] - 1) % 2);
                  }
                  break;
               default:
                  if (this.frames[this.currentIndex] != 21 + (this.frames[this.currentIndex] - 1) % 2) {
                     this.setFrame(this.currentIndex, 21 + (this.frames[this.currentIndex] - 1) % 2);
                  }
            }
         }

      }
   }

   /**
    * Pushes the sprite out of the overlap between Hitbox.scratchA and Hitbox.scratchB, except
    * during frames 5/6.
    */
   protected void onHit() {
      int x = this.animSprites[this.currentIndex].getX();
      int y = this.animSprites[this.currentIndex].getY();
      if (this.frames[this.currentIndex] != 5 + (this.frames[this.currentIndex] - 1) % 2) {
         boolean pushVertical = false;
         boolean pushHorizontal = false;
         overlap.intersectionOf(Hitbox.scratchA, Hitbox.scratchB);
         // push out along the axis of the smaller overlap
         if (overlap.width != Hitbox.scratchA.width && overlap.width != Hitbox.scratchB.width) {
            if (overlap.height != Hitbox.scratchA.height && overlap.height != Hitbox.scratchB.height) {
               // When neither box fully spans the overlap on either axis, the push goes along the
               // thinner side: an overlap 10 wide and 4 tall moves the sprite 4 vertically.
               if (overlap.width > overlap.height) {
                  pushVertical = true;
               } else {
                  pushHorizontal = true;
               }
            } else {
               pushHorizontal = true;
            }
         } else {
            pushVertical = true;
         }

         if (pushHorizontal) {
            // If scratchA starts left of the overlap it is on the left side and moves left by the
            // overlap width; if they start together it moves right. The vertical case mirrors this
            // with y and height.
            if (Hitbox.scratchA.x < overlap.x) {
               this.blockedLeft = true;
               x -= overlap.width;
            } else if (Hitbox.scratchA.x == overlap.x) {
               this.blockedRight = true;
               x += overlap.width;
            }
         }

         if (pushVertical) {
            if (Hitbox.scratchA.y < overlap.y) {
               this.blockedTop = true;
               y -= overlap.height;
            } else if (Hitbox.scratchA.y == overlap.y) {
               this.blockedBottom = true;
               y += overlap.height;
            }
         }

         // Moves every layered sprite and the bar anchor together through the override above.
         this.setSpriteOffset(this.currentIndex, x, y);
      }
   }

   /**
    * Enters the 9/10 pair with a random stand-still time of 0 to 4900 in steps of 100; (r % 50) *
    * 100 binds before the assignment.
    */
   public void startIdle() {
      if (this.frames[this.currentIndex] != 9 + (this.frames[this.currentIndex] - 1) % 2) {
         this.wanderTimer = GameEngine.nextRandom() % 50 * 100;
         this.wanderMode = 4;
         this.setFrame(this.currentIndex, 9 + (this.frames[this.currentIndex] - 1) % 2);
      }

   }

   /**
    * When the mode is -1, chooses a new timer and target. Mode 0 or 3 heads for the player's
    * position, mode 1 for the player's x on the current row, and mode 2 for the player's y in the
    * current column. Mode 4 does not move.
    */
   public void updateWander() {
      if (this.wanderMode == -1) {
         this.wanderTimer = GameEngine.nextRandom() % 50 * 100;
         this.wanderMode = GameEngine.nextRandom() % 4;
         switch(this.wanderMode) {
            case 0:
            default:
               this.targetX = player.getSpriteX(player.currentIndex);
               this.targetY = player.getSpriteY(player.currentIndex);
               break;
            case 1:
               this.targetX = player.getSpriteX(player.currentIndex);
               this.targetY = this.animSprites[this.currentIndex].getY();
               break;
            case 2:
               this.targetX = this.animSprites[this.currentIndex].getX();
               this.targetY = player.getSpriteY(player.currentIndex);
               if (this.targetY == this.animSprites[this.currentIndex].getY()) {
                  // Mode 2 on the player's own row would already be at the target, so it adds a
                  // random vertical offset of -45 to 44; for example r % 360 = 200 gives 50 - 45 =
                  // 5.
                  this.targetY += GameEngine.nextRandom() % 360 / 4 - 45;
               }
         }
      }

      if (this.wanderMode != 4) {
         this.moveTowardTarget();
      }

   }

   /**
    * First picks the walk frame: 11/12 when exactly aligned in x, 14 when the target is more than
    * 3 to the left, 13 when it is more than 3 to the right. Then it applies this call's position
    * step and switches to idle once both axes are reached.
    */
   public void moveTowardTarget() {
      int x = this.animSprites[this.currentIndex].getX();
      int y = this.animSprites[this.currentIndex].getY();
      if (this.targetX == x && this.frames[this.currentIndex] >= 9 && this.frames[this.currentIndex] < 15 && this.frames[this.currentIndex] != 11 + (this.frames[this.currentIndex] - 1) % 2) {
         this.setFrame(this.currentIndex, 11 + (this.frames[this.currentIndex] - 1) % 2);
      } else if (this.frames[this.currentIndex] >= 9 && this.frames[this.currentIndex] < 15 && this.frames[this.currentIndex] != 14 && this.targetX < x - 3) {
         this.setFrame(this.currentIndex, 14);
      } else if (this.frames[this.currentIndex] >= 9 && this.frames[this.currentIndex] < 15 && this.frames[this.currentIndex] != 13 && this.targetX > x + 3) {
         this.setFrame(this.currentIndex, 13);
      } else if (this.wanderTimer < 1000 && (this.frames[this.currentIndex] == 13 || this.frames[this.currentIndex] == 14)) {
         // With under 1000 left on the timer and a walk frame showing, a roll from 11 up to
         // idleChance - 1 switches to idle. For example, idleChance 100 gives 89 chances in 1000
         // per call.
         int roll = GameEngine.nextRandom() % 1000;
         if (roll > 10) {
            if (roll < this.idleChance) {
               this.startIdle();
            } else if (roll < this.idleChance / 2) {
               this.wanderTimer = 0;
            }
         }
      }

      boolean reachedX = false;
      boolean reachedY = false;
      int stepX;
      int stepY;
      // x moves only for the final snap, when the gap is smaller than the sprite's own delta;
      // otherwise this call adds no horizontal step.
      if (Math.abs(this.targetX - x) < Math.abs(this.animSprites[this.currentIndex].getDeltaX())) {
         reachedX = true;
         stepX = this.targetX - x;
      } else {
         stepX = 0;
         reachedX = false;
      }

      if (Math.abs(this.targetY - y) < 6) {
         reachedY = true;
         stepY = (this.targetY < y ? -1 : 1) * Math.abs(this.targetY - y);
      } else {
         // Evaluated left to right, (±1 * 640) / 100 gives a vertical step of 6 or -6; a gap under
         // 6 is closed exactly instead.
         stepY = (this.targetY < y ? -1 : 1) * 640 / 100;
         reachedY = false;
      }

      if (reachedX && reachedY) {
         this.startIdle();
      } else {
         this.setSpriteOffset(this.currentIndex, x + stepX, y + stepY);
      }

   }

   /**
    * Counts the wander timer down by the stage's frame ticks; at zero or below, the mode becomes
    * -1 so that updateWander picks a new target.
    */
   public void tickWander() {
      this.wanderTimer -= Actions.stage.frameTicks;
      if (this.wanderTimer <= 0) {
         this.wanderMode = -1;
      }

      this.updateWander();
   }

   /**
    * Advances the frame state machine. Frames 1 to 6 wait for the player. Pair 7/8 chooses the
    * next behaviour when its loop ends. Frames 9 to 14 wander. Finished reaction, fall and special
    * animations move on to the next pair. A running 17/18 animation that leaves the current
    * segment switches to frame 33.
    */
   public void updateAi() {
      // Waits until the player's active sprite is 1 or the player's frame is above 14, then plays
      // the 7/8 pair.
      if (this.frames[this.currentIndex] < 7 && this.frames[this.currentIndex] != 0) {
         int playerFrame = player.getFrame(player.currentIndex);
         if (player.currentIndex == 1 || playerFrame > 14) {
            this.setFrame(this.currentIndex, 7 + (this.frames[this.currentIndex] - 1) % 2);
         }
      } else {
         int choice;
         if (this.frames[this.currentIndex] == 7 + (this.frames[this.currentIndex] - 1) % 2 && this.animSprites[this.currentIndex].getLoops() == 0) {
            switch(this.unitKind) {
               case 0:
               case 1:
               case 2:
               case 3:
               case 7:
               case 8:
               case 9:
               case 10:
                  // The kind limits the choice: 0 leads to 19/20, 1 to 17/18, and 2 to wandering.
                  // Kinds 4, 6 and 15 draw 1 or 2, most other listed kinds always wander, and
                  // unlisted kinds do nothing.
                  choice = GameEngine.nextRandom() % 3;
                  break;
               case 4:
               case 6:
               case 15:
                  choice = GameEngine.nextRandom() % 2 + 1;
                  break;
               case 5:
               case 11:
               case 12:
               case 13:
               case 14:
               case 16:
               case 17:
               case 18:
               case 19:
               case 20:
                  choice = 2;
                  break;
               default:
                  choice = -1;
            }

            switch(choice) {
               case 0:
                  this.setFrame(this.currentIndex, 19 + (this.frames[this.currentIndex] - 1) % 2);
                  break;
               case 1:
                  // Unlike the other pairs, this uses frame % 2, so the facing flips: from frame 7
                  // it goes to 18, and from 8 to 17.
                  this.setFrame(this.currentIndex, 17 + this.frames[this.currentIndex] % 2);
                  break;
               case 2:
                  this.setFrame(this.currentIndex, 9 + (this.frames[this.currentIndex] - 1) % 2);
                  // The first wander leg lasts 0 to 900.
                  this.wanderTimer = GameEngine.nextRandom() % 10 * 100;
                  break;
            }
         } else if (this.frames[this.currentIndex] >= 9 && this.frames[this.currentIndex] < 15) {
            this.tickWander();
         } else if (this.animSprites[this.currentIndex].getLoops() == 0) {
            // Finished 23/24 goes to 25/26. Finished 25/26 returns to 9/10 if alive or goes to
            // 31/32 if dead, and 31/32 ends on frame 33. Finished 21/22 and special frames 35 and
            // up return to 9/10.
            if (this.frames[this.currentIndex] != 21 + (this.frames[this.currentIndex] - 1) % 2 && this.frames[this.currentIndex] < 35) {
               if (this.frames[this.currentIndex] == 23 + (this.frames[this.currentIndex] - 1) % 2) {
                  this.setFrame(this.currentIndex, 25 + (this.frames[this.currentIndex] - 1) % 2);
               } else if (this.frames[this.currentIndex] == 25 + (this.frames[this.currentIndex] - 1) % 2) {
                  if (this.health > 0) {
                     this.setFrame(this.currentIndex, 9 + (this.frames[this.currentIndex] - 1) % 2);
                  } else {
                     this.setFrame(this.currentIndex, 31 + (this.frames[this.currentIndex] - 1) % 2);
                  }
               } else if (this.frames[this.currentIndex] == 31 + (this.frames[this.currentIndex] - 1) % 2) {
                  this.setFrame(this.currentIndex, 33);
               }
            } else {
               this.setFrame(this.currentIndex, 9 + (this.frames[this.currentIndex] - 1) % 2);
            }
         } else if (this.frames[this.currentIndex] == 17 + (this.frames[this.currentIndex] - 1) % 2) {
            int x = this.animSprites[this.currentIndex].getX();
            // Segment currentId spans from the previous entry of segmentEnds (0 for the first
            // segment) to its own entry; moving outside that span ends the 17/18 animation on
            // frame 33.
            int leftEdge = currentId == 0 ? 0 : segmentEnds[currentId - 1];
            int rightEdge = segmentEnds[currentId];
            if (x < leftEdge || x > rightEdge) {
               this.setFrame(this.currentIndex, 33);
            }
         }
      }

   }

   /**
    * When a basic attack (15/16) finishes its loop, returns to the 9/10 pair.
    */
   public void onEnter() {
      if (this.animSprites[this.currentIndex].getLoops() == 0 && this.frames[this.currentIndex] >= 15 && this.frames[this.currentIndex] < 17) {
         this.setFrame(this.currentIndex, 9 + (this.frames[this.currentIndex] - 1) % 2);
      }

   }

   /**
    * After the sprites, draws a health bar for kinds above 15 once they reach frame 9 or later,
    * and only while health is above 0.
    */
   public void paintLayer(Graphics graphics) {
      super.paintLayer(graphics);
      if (this.unitKind > 15 && this.frames[this.currentIndex] >= 9 && this.health > 0) {
         // Fill colour by health share: above 80% green, above 40% yellow, otherwise red. For
         // example, health 30 of 100 gives 30% and a red bar filled to 30% of its width.
         int percent = this.health * 100 / this.maxHealth;
         if (percent > 80) {
            graphics.setColor(65280);
         } else if (percent > 40) {
            graphics.setColor(16776960);
         } else {
            graphics.setColor(16711680);
         }

         // The screen position is anchor plus offset minus the scroll, and the outline drawn next
         // always has the full width.
         graphics.fillRect(this.healthBarRect[0] + this.healthBarRect[2] - scroll[0], this.healthBarRect[1] + this.healthBarRect[3] - scroll[1], this.healthBarRect[4] * this.health / this.maxHealth, this.healthBarRect[5]);
         graphics.setColor(16766720);
         graphics.drawRect(this.healthBarRect[0] + this.healthBarRect[2] - scroll[0], this.healthBarRect[1] + this.healthBarRect[3] - scroll[1], this.healthBarRect[4], this.healthBarRect[5]);
      }

   }

   /**
    * Runs only for the active group. The order matters: the base animation advances first, so the
    * AI, attack and pickup checks read this frame's state, and the bar anchor is synced last after
    * any movement.
    */
   public void updateFrames() {
      if (currentId == this.group) {
         super.updateFrames();
         this.updateAi();
         this.updateActors();
         this.updateAttack();
         this.checkPickups();
         this.onEnter();
         if (this.healthBarRect != null) {
            this.healthBarRect[0] = this.animSprites[this.currentIndex].getX();
            this.healthBarRect[1] = this.animSprites[this.currentIndex].getY();
         }
      }

   }
}
