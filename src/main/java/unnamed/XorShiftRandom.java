/*
 * Replaces Random's generator with a 64-bit xorshift state. Every overridden method, and any
 * inherited one that calls next, draws from nextLong.
 */
package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random
{
	private long state;
	
	public XorShiftRandom() {
		setSeed(System.currentTimeMillis());
	}
	
	public XorShiftRandom(final long seed) {
		setSeed(seed);
	}
	
	protected int next(final int numberOfBits) {
		long bitsmask = (1L << numberOfBits) - 1L;
		
		if(numberOfBits <= 0)
			throw new IllegalArgumentException("XorShiftRandom.next() numberOfBits must be positive");
		
		// Keeps the low numberOfBits bits of the new state.
		return (int) (nextLong() & bitsmask);
	}

	public int nextInt(){ return (int) nextLong(); }
	
	public long nextLong()
	{
		//xorshift random
		long x = state;
		x ^= (x << 21);
		x ^= (x >>> 35);
		x ^= (x << 4);
		state = x;
		return x;
	}
	
	
	/**
	 * A zero seed is replaced by a fixed nonzero constant, because a zero xorshift state would
	 * stay zero forever.
	 */
	public void setSeed(final long seed){ state = (seed != 0) ? seed : 0x9E3779B97F4A7C15L; }
	public int nextInt(final int bound){ return Math.abs(nextInt() % bound);  }
	public double nextDouble(){
		long l = next(26);
		long low = next(27);
		// 26 bits plus 27 bits form a 53-bit integer, which is scaled into [0, 1).
		l = (l << 27) + low;
		
		return (double) l / (1L << 53);
	}
	
	public float nextFloat(){ return ((float) next(24)) / (1 << 24);}
}
