/*
 * Plays animation sequences stored as packed ints in a SpriteSheet and moves its position by the
 * offsets each frame carries. setSequence decodes a sequence's length, loop count and data offset.
 * advance consumes elapsed time frame by frame, interpolates motion between frames and picks the
 * highest-priority frame passed since the last paint. paint draws that frame at posX, posY with
 * the flip bits. Collision queries read the shown frame's rectangles from the sheet, filtered by
 * collisionType. setSheet must come before any method that reads sheet.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite extends Element
{
	private SpriteSheet sheet;
	private FrameSprite animation;
	private short sequenceId = -1;
	private char sequenceLength, dataOffset, timeRemainder;
	private short frameIndex, lastFrameIndex, deltaX, deltaY;
	private byte loops, priority;
	public byte flip, collisionType = -1;
	public short posX, posY, prevX, prevY;

	public boolean collides(final Hitbox box) 
	{
		boolean result = false;
		
		// n is the rectangle count of the shown frame, and zero when there is no sequence.
		final int n = isValid();
		if (n > 0 && !box.isEmpty()) 
		{
			cache = Hitbox.ensureCapacity(cache, n);
			final int count = collect(flip, cache, collisionType);
			int i = 0;
			
			while (i < count) 
			{
				final Hitbox item = cache[i];
				
				// The collected rectangles are relative to the sprite, so they are shifted into
				// world space before testing.
				item.x += posX;
				item.y += posY;
				
				if (result = item.intersects(box)) 
				{
					// The colliding pair is left in Hitbox's static scratch fields, and those
					// fields are cleared on a miss.
					Hitbox.scratchA = item;
					Hitbox.scratchB = box;
					break;
				}
				
				++i;
			}
		}
		if (!result) 
		{
			Hitbox.scratchA = null;
			Hitbox.scratchB = null;
		}
		return result;
	}

	public int probe(final int transform, final int[] out, final int group) 
	{
		int result = 0;
		if (sequenceLength > 0) 
			result = sheet.probe(getFrameNumber(), transform, out, group);
		
		return result;
	}

	public int collect(final int transform, final Hitbox[] out, final int group) 
	{
		int result = 0;
		
		if (sequenceLength > 0) 
			result = sheet.collect(getFrameNumber(), transform, out, group);
		
		return result;
	}

	public int isValid() 
	{
		int result = 0;
		if (sequenceLength > 0) 
			result = sheet.rectCount(getFrameNumber());
		
		return result;
	}

	public int getAllRects(final int[] out){ return probe(flip, out, -1); }

	public int getRects(final int[] out, final int group){ return probe(flip, out, group); }

	public int getHitboxes(final Hitbox[] out, final int group) { return collect(flip, out, group); }

	public void setSequence(final int index) 
	{
		sequenceId = (short)index;
		animation = null;
		// packed: length in bits 0-9, signed loop count in bits 10-15, data offset in the high 16 bits
		int seqData = sheet.sequences[index];
		sequenceLength = (char)(seqData & 1023);
		dataOffset = (char)(seqData >>> 16);
		// Shifting left 16 and then arithmetically right 26 keeps bits 10 to 15 with their sign. A
		// field of 63 reads as -1, which advance never counts down, so the sequence loops
		// endlessly.
		loops = (byte)((seqData << 16) >> 26);
		setFrameIndex(0);
		deltaX = deltaY = 0;
	}

	public void setFrameIndex(final int index) 
	{
		// packed: frame number in the top 10 bits, then signed 10-bit x and y offsets
		int frame = sheet.frameData[dataOffset + index];
		// Signed 10-bit fields: an x field of all ones decodes to -1.
		final int x = (frame << 10) >> 22;
		final int y = (frame << 20) >> 22;
		timeRemainder = 0;
		deltaX = (short)x;
		deltaY = (short)y;
		frameIndex = (short)index;
		lastFrameIndex = frameIndex;
		// Priority comes from bits 6 and 7 of frameInfo; the low 6 bits index sheet.durations.
		priority = (byte)(sheet.frameInfo[dataOffset + lastFrameIndex] >> 6 & 0x3);
	}

	public int getFrameIndex() { return frameIndex; }

	public int getFrameCount() { return sequenceLength; }

	public int getLoops() { return (loops < 0) ? -1 : loops; }

	public boolean advance(final int dt) 
	{
		// A finished sequence no longer moves, and syncing prev makes getDeltaX read 0.
		if (loops == 0) 
		{
			prevX = posX;
			prevY = posY;
			return false;
		}
		else if (sequenceLength == 0) 
			return false;
		else 
		{
			int remainder = dt + timeRemainder;
			short shownIndex = frameIndex;
			int duration;
			
			// Skips as many whole frames as the time covers: dt 50 with 30 ms frames moves one
			// frame on and keeps 20 as remainder.
			while (remainder >= (duration = sheet.durations[sheet.frameInfo[dataOffset + frameIndex] & 0x3F])) 
			{
				remainder -= duration;
				
				if (++frameIndex == sequenceLength) 
				{
					// On the last loop playback holds on the final frame, with remainder equal to
					// its full duration.
					if (loops > 0 && --loops == 0) 
					{
						--frameIndex;
						remainder = duration;
						break;
					}
					
					frameIndex = 0;
					// Wrapping to frame 0 subtracts the last frame's offset, so movement keeps
					// adding up across loops.
					int lastFrameData = sheet.frameData[dataOffset + (sequenceLength - 1)];
					deltaX -= (lastFrameData << 10) >> 22;
					deltaY -= (lastFrameData << 20) >> 22;
				}
				
				int frameInfo = sheet.frameInfo[dataOffset + frameIndex];
				int framePriority = frameInfo >> 6 & 0x3;
				
				// Frames that are skipped still compete: a frame of equal or higher priority
				// becomes the one shown, and priority 3 stops the skip at once.
				if (priority <= framePriority) 
				{
					priority = (byte) framePriority;
					shownIndex = frameIndex;

					if (framePriority == 3) 
						break;
				}
			}

			int frameData = sheet.frameData[dataOffset + frameIndex];
			int x = (frameData << 10) >> 22;
			int y = (frameData << 20) >> 22;
			
			// The low 2 bits of frameData turn on interpolation toward the next frame's offset,
			// except on the final frame of the last loop.
			if ((frameData & 0x3) > 0 && loops != 0 && (frameIndex + 1 != sequenceLength || loops != 1)) 
			{
				int baseX, baseY, nextIndex = 0;
				
				// From the last frame, the target is that frame's offset plus frame 0's offset, so
				// motion continues into the next loop.
				if (frameIndex + 1 == sequenceLength) 
				{
					baseX = x;
					baseY = y;
				} 
				else 
				{
					baseY = baseX = 0;
					nextIndex = frameIndex + 1;
				}

				int nextFrameData = sheet.frameData[dataOffset + nextIndex];
				baseX += (nextFrameData << 10) >> 22;
				baseY += (nextFrameData << 20) >> 22;

				// Uses 12-bit fixed point: a remainder of 15 out of a duration of 30 gives 2048,
				// which moves the offset halfway.
				int interpFactor = (remainder << 12) / duration;
				x += ((baseX - x) * interpFactor) >> 12;
				y += ((baseY - y) * interpFactor) >> 12;
			}
			
			// The position moves by the change in offset since the last call, not by the offset
			// itself.
			int deltaDx = x - deltaX;
			int deltaDy = y - deltaY;
			timeRemainder = (char)remainder;
			deltaX = (short)x;
			deltaY = (short)y;
			lastFrameIndex = shownIndex;
			prevX = posX;
			prevY = posY;
			
			if (flip != 0) 
			{
				// 0x4 swaps the axes; 0x2 negates the frame's x motion and 0x1 its y motion,
				// whichever axis each lands on.
				if ((flip & 0x4) != 0) 
				{
					posX += (((flip & 0x1) != 0) ? -deltaDy : deltaDy);
					posY += (((flip & 0x2) != 0) ? -deltaDx : deltaDx);
				} 
				else 
				{
					posX += (((flip & 0x2) != 0) ? -deltaDx : deltaDx);
					posY += (((flip & 0x1) != 0) ? -deltaDy : deltaDy);
				}
			} 
			else 
			{
				posX += deltaDx;
				posY += deltaDy;
			}
			
			return loops != 0;
		}
	}

	public void paint(Graphics g) 
	{
		if (sheet != null && sequenceLength != 0) 
		{
			sheet.paintFrame(g, sheet.frameData[dataOffset + lastFrameIndex] >>> 22, posX, posY, flip);
			// Reset so that the next advance can show a frame of any priority again.
			priority = 0;
		}
	}
	
	public void paintAt(Graphics g, int x, int y, int flipMask){
		// The offset and flip apply only to this paint and are then undone; XOR applied twice
		// restores flip.
		posX += x;
		posY += y;
		flip ^= flipMask;
		paint(g);
		posX -= x;
		posY -= y;
		flip ^= flipMask;
	}

	public FrameSprite getAnimation() 
	{
		// Fetched lazily and cached until setSequence clears it.
		if (animation == null)
			animation = sheet.getAnimation(sequenceId);
		
		return animation;
	}

	public int getWidth(int transform) { return getAnimation().getWidth(transform); }
	public int getHeight(int transform) { return getAnimation().getHeight(transform); }
	public int getShape() { return 2; }
	public int getDeltaX() { return posX - prevX; }
	public int getFrameNumber() { return sheet.frameData[dataOffset + lastFrameIndex] >>> 22; }
	public int getX() { return posX; }
	public void setX(final int x) { posX = (short)x; }
	public int getY() { return posY; }
	public void setY(final int y) { posY = (short)y; }
	public void setSheet(SpriteSheet sheet) { this.sheet = sheet; }
}
