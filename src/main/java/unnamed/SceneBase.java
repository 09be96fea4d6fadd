package unnamed;

public abstract class SceneBase extends SpriteLayer
{
	public static int[] levelData;
	public static Hitbox[] zones;
	protected int boundsLeft;
	protected int boundsTop;
	protected int boundsRight;
	protected int boundsBottom;
	public static CombatUnit view;
	public static MenuNavigator layer0, layer1, layer2, layer3;
	public static Minion[] sprites2;
	public static int currentId, floorY, frameTime;
	public static boolean fastMode;
	public static Enemy[] paths;
	protected int pendingSequence = -1;
	public int[] offsetX, offsetY;
	protected int group;
	protected boolean changed;
	public boolean finished = false;
	protected boolean paused = false;
	public int currentIndex = 0;
	protected Hitbox boundsA = new Hitbox();
	protected Hitbox boundsB = new Hitbox();
	
	public int getBoundsLeft(){ return boundsLeft; }
	public int getBoundsTop(){ return boundsTop; }
	public int getBoundsRight(){ return boundsRight; }
	public int getBoundsBottom(){ return boundsBottom; }
	public static void setView(final CombatUnit camera){ view = camera; }
	
	public static void setLayer(final int index, final MenuNavigator viewport) 
	{
		
		switch (index) 
		{
		case 0:
			layer0 = viewport;
			break;
		case 1:
			layer1 = viewport;
			break;
		case 2:
			layer2 = viewport;
			break;
		case 3:
			layer3 = viewport;
			break;
		}
	}

	public static void setFloorY(final int floor){ floorY = floor; }
	public static void setLevelData(final int[] data){ levelData = data; }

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
	
	public static void setSprites(final Minion[] sprite) { sprites2 = sprite; }
	public static void setPaths(final Enemy[] path) { paths = path; }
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
		if (fastMode || frameTime < 60) 
		{
			if (sprites2 == null) return;

			for (int i = 0; i < sprites2.length; ++i) 
			{
				if (sprites2 != null && sprites2[i].getGroup() == currentId) 
				{
					int sCode = sprites2[i].getType();
					boolean b = false;

					if ((sCode >= 49 && sCode <= 63) || (sCode >= 66 && sCode <= 85))
						continue;
					
					if ((sCode >= 13 && sCode <= 32) || (sCode >= 37 && sCode <= 42) || (sCode == 64) || (sCode == 48))
						b = true;

					boolean hitLock = false;
					
					for (int stage = 3; stage > 0; stage--) 
					{
						if ((stage != 3 || !sprites2[i].isPaused() && !(b)) && stage != 2) 
						{
							if (!hitLock) 
							{
								animSprites[currentIndex].collisionType = (byte)stage;
								if (animSprites[currentIndex].collides(sprites2[i].getBounds(sprites2[i].currentIndex, 0))) 
								{

									switch (stage) 
									{
									case 1:
										break;
									case 3:
										sprites2[i].takeDamage(0);
										break;
									default:
										continue;
									}
									
									if (sprites2[i].isPaused())
										sprites2[i].onHit();
									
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
	
	public void computeOffsets() 
	{
		offsetX = getBoundsArray(currentIndex, 0);
		offsetY = getBoundsArray(currentIndex, 1);
	}
	
	public void placeActor(final int slot, final int posX, final int posY, final int offsetX, final int offsetY) 
	{
		int valX = ((this.offsetX == null) ? (posX + offsetX / 2) : (posX - this.offsetX[0]));
		int valY = ((this.offsetX == null) ? (posY + offsetY / 2) : (posY - this.offsetX[1]));
		
		if (sprites.length > slot && sprites[slot] != null) 
		{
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
							
							if (frameIndex[i] < frameSeqs[i].length)
							{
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
