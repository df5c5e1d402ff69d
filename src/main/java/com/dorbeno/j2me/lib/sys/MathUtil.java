package com.dorbeno.j2me.lib.sys;

// Fixed-point maths: 16.16 values, angles with 16777216 to a full turn.
public final class MathUtil {
	// sine of each 1024th of a turn, and one more for the interpolation
	private static int[] sinTable;

	public static void init() {
		sinTable = new int[1025];
		for (int i = 0; i <= 1024; i++)
			sinTable[i] = (int) Math.floor(Math.sin(i * Math.PI / 512) * 65536 + 0.5);
	}

	public static int sin(int angle) {
		angle &= 0xFFFFFF;
		int i = angle >> 14;
		return sinTable[i] + (int) (((long) (sinTable[i + 1] - sinTable[i]) * (angle & 0x3FFF)) >> 14);
	}

	// square root of a 16.16 value, in 16.16
	public static int sqrt(int x) {
		if (x <= 0)
			return 0;
		return (int) Math.sqrt(x * 65536.0);
	}
}
