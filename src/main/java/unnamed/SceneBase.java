/*
 * Holds the scene state shared by all scenes and the per-frame collision handling for an animated
 * actor built on SpriteLayer. Static fields hold what every scene sees: player, minions, enemies,
 * zone boxes, floor height, the current group id and the frame time. updateActors runs only for
 * the scene whose group equals currentId, and only once frame slot 0 passes 2. It tests the
 * actor's sprite against minions and then against zones, calling onHit on contact. updateFrames
 * steps each sprite slot through its frame sequence or its own animation.
 */
package unnamed;

public abstract class SceneBase extends SpriteLayer
{
	public static int[] segmentEnds;
	public static Hitbox[] zones;
	protected int maxHealth;
	protected int health;
	protected int maxEnergy;
	protected int energy;
	public static CombatUnit player;
	public static MenuNavigator layer0, layer1, layer2, layer3;
	public static Minion[] minions;
	public static int currentId, floorY, frameTime;
	public static boolean fastMode;
	public static Enemy[] enemies;
	protected int pendingSequence = -1;
	public int[] bodyBounds, blockBounds;
	protected int group;
	protected boolean changed;
	public boolean finished = false;
	protected boolean paused = false;
	public int currentIndex = 0;
	protected Hitbox overlap = new Hitbox();
	protected Hitbox boundsB = new Hitbox();
	
	public int getMaxHealth(){ return maxHealth; }
	public int getHealth(){ return health; }
	public int getMaxEnergy(){ return maxEnergy; }
	public int getEnergy(){ return energy; }
	public static void setPlayer(final CombatUnit unit){ player = unit; }
	
	public static void setLayer(final int index, final MenuNavigator layer) 
	{
		
		switch (index) 
		{
		case 0:
			layer0 = layer;
			break;
		case 1:
			layer1 = layer;
			break;
		case 2:
			layer2 = layer;
			break;
		case 3:
			layer3 = layer;
			break;
		}
	}

	public static void setFloorY(final int floor){ floorY = floor; }
	public static void setSegmentEnds(final int[] data){ segmentEnds = data; }

	/**
	 * Each row holds x, y, width and height. A null list yields an empty array, so processZones
	 * can loop without a null check.
	 */
	public static void setZones(final int[][] list) 
	{
		if (list != null) 
		{
			zones = new Hitbox[list.length];
			
			for (int i = 0; i < zones.length; ++i) 
			{
				zones[i] = new Hitbox();
				zones[i].x = list[i][0];
				zones[i].y = list[i][1];
				zones[i].width = list[i][2];
				zones[i].height = list[i][3];
			}
		}
		else 
			zones = new Hitbox[0];
		
	}
	
	public static void setMinions(final Minion[] minions) { SceneBase.minions = minions; }
	public static void setEnemies(final Enemy[] enemies) { SceneBase.enemies = enemies; }
	public void setGroup(final int i){ group = i; }
	public int getGroup(){ return group; }
	
	public void setPaused(final boolean b){ paused = b; }
	public boolean isPaused(){ return paused; }

	
	public void onEnter(){}
	protected void takeDamage(final int amount){}
	
	protected void updateActors() 
	{
		if (currentId == group && frames[0] > 2) 
		{
			processActions();
			processZones();
		}
	}
	
	protected abstract void onHit();
	
	protected void processActions() 
	{
		// Skipped when frameTime is 60 or more, unless fastMode is set.
		if (fastMode || frameTime < 60) 
		{
			if (minions == null) return;

			for (int i = 0; i < minions.length; ++i) 
			{
				if (minions != null && minions[i].getGroup() == currentId) 
				{
					int type = minions[i].getType();
					boolean immune = false;

					// Minion types in these ranges are never tested.
					if ((type >= 49 && type <= 63) || (type >= 66 && type <= 85))
						continue;
					
					// Immune types skip box type 3, which is the only type that calls takeDamage.
					if ((type >= 13 && type <= 32) || (type >= 37 && type <= 42) || (type == 64) || (type == 48))
						immune = true;

					boolean hitLock = false;
					
					// Box types are tried as 3 and then 1, because the condition below always
					// filters out type 2. hitLock limits each minion to one hit per frame.
					for (int boxType = 3; boxType > 0; boxType--) 
					{
						if ((boxType != 3 || !minions[i].isPaused() && !immune) && boxType != 2) 
						{
							if (!hitLock) 
							{
								// collisionType selects which rectangle group collides uses, and
								// it is reset to -1 after each minion.
								animSprites[currentIndex].collisionType = (byte)boxType;
								if (animSprites[currentIndex].collides(minions[i].getBounds(minions[i].currentIndex, 0))) 
								{

									switch (boxType) 
									{
									case 1:
										break;
									case 3:
										minions[i].takeDamage(0);
										break;
									default:
										continue;
									}
									
									// A paused minion also gets its own onHit.
									if (minions[i].isPaused())
										minions[i].onHit();
									
									onHit();
									hitLock = true;
								}
							}
						}
					}
					animSprites[currentIndex].collisionType = -1;
				}
			}
		}
	}

	protected void processZones() 
	{
		// Type 1 rectangles are tested against the zones. Afterwards the actor is clamped so its y
		// never goes past floorY.
		animSprites[currentIndex].collisionType = 1;
		
		for (int i = 0; i < zones.length; ++i)
		{
			if (animSprites[currentIndex].collides(zones[i])) 
				onHit();
		}
		animSprites[currentIndex].collisionType = -1;
		
		if (animSprites[currentIndex].getY() > floorY)
			animSprites[currentIndex].setY(floorY);
		
	}
	
	public void computeBounds() 
	{
		// bodyBounds come from group 0 and blockBounds from group 1 of the current slot.
		bodyBounds = getBoundsArray(currentIndex, 0);
		blockBounds = getBoundsArray(currentIndex, 1);
	}
	
	public void placeActor(final int slot, final int posX, final int posY, final int width, final int height) 
	{
		// Without body bounds the box centre is used; with them, the body's corner is placed on
		// posX, posY. For example, posX 100 and width 20 give 110, or bodyBounds[0] of -8 gives
		// 108.
		int valX = ((this.bodyBounds == null) ? (posX + width / 2) : (posX - this.bodyBounds[0]));
		int valY = ((this.bodyBounds == null) ? (posY + height / 2) : (posY - this.bodyBounds[1]));
		
		if (sprites.length > slot && sprites[slot] != null) 
		{
			// Shape 2 is what Sprite.getShape returns, so animated sprites are moved directly
			// while other shapes store their position in offsets.
			if (sprites[slot].getShape() == 2) 
			{
				animSprites[slot].setX(valX);
				animSprites[slot].setY(valY);
			} 
			else 
			{
				offsets[slot][0] = valX;
				offsets[slot][1] = valY;
			}
		}
	}
	
	public void updateFrames() 
	{
		if (!finished) 
		{
			for (int i = 0; i < count; ++i) 
			{
				if (sprites[i] != null) 
				{
					
					// A slot with a sequence first switches to the listed frame. On later calls it
					// counts down that entry's delay and moves on once the delay goes negative.
					if (frameSeqs[i] != null && frameIndex[i] >= 0 && frameIndex[i] < frameSeqs[i].length) 
					{
						if (frames[i] != frameSeqs[i][frameIndex[i]]) 
							setFrame(i, frameSeqs[i][frameIndex[i]]);
						else 
						{
							if (sprites[i].getShape() == 2) 
							{
								animSprites[i].advance(frameTime);
								if (animSprites[i].getLoops() == 0)
									frameIndex[i]++;
							}
							
							// Checked again because the increment above may have passed the end.
							if (frameIndex[i] < frameSeqs[i].length)
							{
								// The delay array is decremented in place, so replaying a sequence
								// needs its delays reset.
								frameDelays[i][frameIndex[i]] -= frameTime;
								if (frameDelays[i][frameIndex[i]] < 0)
									frameIndex[i]++;
							}
						}
					}
					else if (sprites[i].getShape() == 2) 
					{
						animSprites[i].advance(frameTime);
						
						if (animSprites[i].getLoops() == 0) 
						{
							// A queued sequence starts only once the current animation has
							// finished looping, and changed records the switch.
							if (pendingSequence != -1) 
							{
								changed = true;
								frames[i] = pendingSequence;
								pendingSequence = -1;
								animSprites[i].setSequence(frames[i]);
							}
						}
					}
				}
			}
		}
	}
}
