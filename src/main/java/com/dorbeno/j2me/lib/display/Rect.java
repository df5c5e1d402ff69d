/*
 * Rect holds a rectangle in shorts. Its static helpers measure and normalize 2D and 3D vectors
 * whose components are 16.16 fixed point. Each helper first forms the squared length ll and picks
 * one of four paths. Tiny vectors give zero. Short ones are scaled up by 32 before the root and
 * long ones scaled down by 256, with the length shifted back afterwards. Mid-range ones are
 * handled directly. Normalizing multiplies each component by a 16.16 reciprocal of the length
 * instead of dividing.
 */
package com.dorbeno.j2me.lib.display;

import com.dorbeno.j2me.lib.sys.MathUtil;

public class Rect {

	/**
	 * The int constructor casts to short, so values outside -32768..32767 wrap.
	 */
	public short x;
	public short y;
	public short width;
	public short height;

	public Rect(int x, int y, int width, int height) {
		this.x = (short) x;
		this.y = (short) y;
		this.width = (short) width;
		this.height = (short) height;
	}

	public Rect() {
	}

	/*
	 * Normalizes the 16.16 fixed-point vector a into c and returns its length.
	 * Very short and very long vectors are rescaled in a copy before the
	 * square root to keep precision and avoid overflow.
	 */
	public static int normalize3(int[] c, int[] a) {
		// Each product of two 16.16 values is shifted right by 16 to stay 16.16, and the sum is
		// kept in a long because large components overflow an int.
		long ll = (((long) a[0] * (long) a[0]) >> 16)
				+ (((long) a[1] * (long) a[1]) >> 16)
				+ (((long) a[2] * (long) a[2]) >> 16);
		int f = (int) ll;
		// A squared length of at most 16/65536 (a length of about 1/64 or less) counts as zero: c
		// becomes the zero vector and 0 is returned, which also avoids dividing by a zero root.
		if (ll <= 16) {
			c[0] = c[1] = c[2] = 0;
			return 0;
		}
		// Below 32.0 (2097152 in 16.16) the root would lose precision, so a copy is scaled by 32.
		// The squared sum grows about 1024 times and still fits an int, and the root is shifted
		// back by 5 at the end.
		if (ll < 2097152L) {
			int[] scaled = new int[3];
			{
				int value = a[0];
				if (value < 0) {
					value = -(-value << 5);
				} else {
					value = value << 5;
				}
				scaled[0] = value;
			}
			{
				int value = a[1];
				if (value < 0) {
					value = -(-value << 5);
				} else {
					value = value << 5;
				}
				scaled[1] = value;
			}
			{
				int value = a[2];
				if (value < 0) {
					value = -(-value << 5);
				} else {
					value = value << 5;
				}
				scaled[2] = value;
			}
			f = (int) (((((long) scaled[0] * (long) scaled[0]) >> 16) + (((long) scaled[1] * (long) scaled[1]) >> 16))
					+ (((long) scaled[2] * (long) scaled[2]) >> 16));
			f = MathUtil.sqrt(f);
			// 2^32 divided by the 16.16 length is 1.0/length in 16.16, so each component is
			// multiplied by this reciprocal rather than divided.
			long t = 4294967296L;
			t /= f;
			int m = (int) t;
			{
				int value, scale;
				value = scaled[0];
				scale = m;
				if (((value ^ scale) & 0x8000000) != 0)
					value = -(int) ((-value * ((long) scale)) >> 16);
				else
					value = (int) ((value * ((long) scale)) >> 16);
				c[0] = value;
			}
			{
				int value, scale;
				value = scaled[1];
				scale = m;
				if (((value ^ scale) & 0x8000000) != 0)
					value = -(int) ((-value * ((long) scale)) >> 16);
				else
					value = (int) ((value * ((long) scale)) >> 16);
				c[1] = value;
			}
			{
				int value, scale;
				value = scaled[2];
				scale = m;
				if (((value ^ scale) & 0x8000000) != 0)
					value = -(int) ((-value * ((long) scale)) >> 16);
				else
					value = (int) ((value * ((long) scale)) >> 16);
				c[2] = value;
			}
			// The scaled copy was normalized directly because scaling cancels in a unit vector;
			// only the returned length is scaled back.
			f >>= 5;
			return f;
		}
		// Above Integer.MAX_VALUE the sum would not fit f, so a copy is divided by 256, shrinking
		// the squared sum by 65536, and the root is multiplied back by 256.
		if (ll > 2147483647L) {
			int[] scaled = new int[3];
			{
				int value = a[0];
				// Shifting the magnitude and restoring the sign rounds toward zero, so a vector
				// and its negation scale alike.
				if (value < 0) {
					value = -(-value >> 8);
				} else {
					value = value >> 8;
				}
				scaled[0] = value;
			}
			{
				int value = a[1];
				if (value < 0) {
					value = -(-value >> 8);
				} else {
					value = value >> 8;
				}
				scaled[1] = value;
			}
			{
				int value = a[2];
				if (value < 0) {
					value = -(-value >> 8);
				} else {
					value = value >> 8;
				}
				scaled[2] = value;
			}
			f = (int) (((((long) scaled[0] * (long) scaled[0]) >> 16) + (((long) scaled[1] * (long) scaled[1]) >> 16))
					+ (((long) scaled[2] * (long) scaled[2]) >> 16));
			f = MathUtil.sqrt(f);
			long t = 4294967296L;
			t /= f;
			int m = (int) t;
			{
				int value, scale;
				value = scaled[0];
				scale = m;
				if (((value ^ scale) & 0x8000000) != 0)
					value = -(int) ((-value * ((long) scale)) >> 16);
				else
					value = (int) ((value * ((long) scale)) >> 16);
				c[0] = value;
			}
			{
				int value, scale;
				value = scaled[1];
				scale = m;
				if (((value ^ scale) & 0x8000000) != 0)
					value = -(int) ((-value * ((long) scale)) >> 16);
				else
					value = (int) ((value * ((long) scale)) >> 16);
				c[1] = value;
			}
			{
				int value, scale;
				value = scaled[2];
				scale = m;
				if (((value ^ scale) & 0x8000000) != 0)
					value = -(int) ((-value * ((long) scale)) >> 16);
				else
					value = (int) ((value * ((long) scale)) >> 16);
				c[2] = value;
			}
			f <<= 8;
			return f;
		}
		// In the middle range ll already fits an int and f holds it, so the root is taken
		// directly.
		f = MathUtil.sqrt(f);
		long t = 4294967296L;
		t /= f;
		int m = (int) t;
		{
			int value, scale;
			value = a[0];
			scale = m;
			if (((value ^ scale) & 0x8000000) != 0)
				value = -(int) ((-value * ((long) scale)) >> 16);
			else
				value = (int) ((value * ((long) scale)) >> 16);
			c[0] = value;
		}
		{
			int value, scale;
			value = a[1];
			scale = m;
			if (((value ^ scale) & 0x8000000) != 0)
				value = -(int) ((-value * ((long) scale)) >> 16);
			else
				value = (int) ((value * ((long) scale)) >> 16);
			c[1] = value;
		}
		{
			int value, scale;
			value = a[2];
			scale = m;
			if (((value ^ scale) & 0x8000000) != 0)
				value = -(int) ((-value * ((long) scale)) >> 16);
			else
				value = (int) ((value * ((long) scale)) >> 16);
			c[2] = value;
		}
		return f;
	}

	/**
	 * Uses the same ranges as normalize3 for two components, returning only the 16.16 length and
	 * writing nothing.
	 */
	public static int length2(int[] a) {
		long ll = (((long) a[0] * (long) a[0]) >> 16)
				+ (((long) a[1] * (long) a[1]) >> 16);
		int f = (int) ll;
		if (ll <= 16) {
			return 0;
		}
		if (ll < 2097152L) {
			int[] scaled = new int[2];
			{
				int value = a[0];
				if (value < 0) {
					value = -(-value << 5);
				} else {
					value = value << 5;
				}
				scaled[0] = value;
			}
			{
				int value = a[1];
				if (value < 0) {
					value = -(-value << 5);
				} else {
					value = value << 5;
				}
				scaled[1] = value;
			}
			f = (int) (((((long) scaled[0] * (long) scaled[0]) >> 16) + (((long) scaled[1] * (long) scaled[1]) >> 16)));
			f = MathUtil.sqrt(f);
			f >>= 5;
			return f;
		}
		if (ll > 2147483647L) {
			int[] scaled = new int[2];
			{
				int value = a[0];
				if (value < 0) {
					value = -(-value >> 8);
				} else {
					value = value >> 8;
				}
				scaled[0] = value;
			}
			{
				int value = a[1];
				if (value < 0) {
					value = -(-value >> 8);
				} else {
					value = value >> 8;
				}
				scaled[1] = value;
			}
			f = (int) (((((long) scaled[0] * (long) scaled[0]) >> 16) + (((long) scaled[1] * (long) scaled[1]) >> 16)));
			f = MathUtil.sqrt(f);
			f <<= 8;
			return f;
		}
		f = MathUtil.sqrt(f);
		return f;
	}

	/**
	 * Two-component form of normalize3 with the same thresholds; on the zero path both outputs are
	 * cleared.
	 */
	public static int normalize2(int[] c, int[] a) {
		long ll = (((long) a[0] * (long) a[0]) >> 16)
				+ (((long) a[1] * (long) a[1]) >> 16);
		int f = (int) ll;
		if (ll <= 16) {
			c[0] = c[1] = 0;
			return 0;
		}
		// Example: a = {3.0, 4.0} gives ll 25.0 (1638400), so this path is taken. scaled is {96.0,
		// 128.0} with squared sum 25600.0. A root of 160.0 gives m = 409 and c = {39264, 52352}
		// (about 0.6 and 0.8), and 160.0 >> 5 returns 5.0.
		if (ll < 2097152L) {
			int[] scaled = new int[2];
			{
				int value = a[0];
				if (value < 0) {
					value = -(-value << 5);
				} else {
					value = value << 5;
				}
				scaled[0] = value;
			}
			{
				int value = a[1];
				if (value < 0) {
					value = -(-value << 5);
				} else {
					value = value << 5;
				}
				scaled[1] = value;
			}
			f = (int) (((((long) scaled[0] * (long) scaled[0]) >> 16) + (((long) scaled[1] * (long) scaled[1]) >> 16)));
			f = MathUtil.sqrt(f);
			long t = 4294967296L;
			t /= f;
			int m = (int) t;
			{
				int value, scale;
				value = scaled[0];
				scale = m;
				if (((value ^ scale) & 0x8000000) != 0)
					value = -(int) ((-value * ((long) scale)) >> 16);
				else
					value = (int) ((value * ((long) scale)) >> 16);
				c[0] = value;
			}
			{
				int value, scale;
				value = scaled[1];
				scale = m;
				if (((value ^ scale) & 0x8000000) != 0)
					value = -(int) ((-value * ((long) scale)) >> 16);
				else
					value = (int) ((value * ((long) scale)) >> 16);
				c[1] = value;
			}
			f >>= 5;
			return f;
		}
		if (ll > 2147483647L) {
			int[] scaled = new int[2];
			{
				int value = a[0];
				if (value < 0) {
					value = -(-value >> 8);
				} else {
					value = value >> 8;
				}
				scaled[0] = value;
			}
			{
				int value = a[1];
				if (value < 0) {
					value = -(-value >> 8);
				} else {
					value = value >> 8;
				}
				scaled[1] = value;
			}
			f = (int) (((((long) scaled[0] * (long) scaled[0]) >> 16) + (((long) scaled[1] * (long) scaled[1]) >> 16)));
			f = MathUtil.sqrt(f);
			long t = 4294967296L;
			t /= f;
			int m = (int) t;
			{
				int value, scale;
				value = scaled[0];
				scale = m;
				if (((value ^ scale) & 0x8000000) != 0)
					value = -(int) ((-value * ((long) scale)) >> 16);
				else
					value = (int) ((value * ((long) scale)) >> 16);
				c[0] = value;
			}
			{
				int value, scale;
				value = scaled[1];
				scale = m;
				if (((value ^ scale) & 0x8000000) != 0)
					value = -(int) ((-value * ((long) scale)) >> 16);
				else
					value = (int) ((value * ((long) scale)) >> 16);
				c[1] = value;
			}
			f <<= 8;
			return f;
		}
		f = MathUtil.sqrt(f);
		long t = 4294967296L;
		t /= f;
		int m = (int) t;
		{
			int value, scale;
			value = a[0];
			scale = m;
			if (((value ^ scale) & 0x8000000) != 0)
				value = -(int) ((-value * ((long) scale)) >> 16);
			else
				value = (int) ((value * ((long) scale)) >> 16);
			c[0] = value;
		}
		{
			int value, scale;
			value = a[1];
			scale = m;
			if (((value ^ scale) & 0x8000000) != 0)
				value = -(int) ((-value * ((long) scale)) >> 16);
			else
				value = (int) ((value * ((long) scale)) >> 16);
			c[1] = value;
		}
		return f;
	}
}
