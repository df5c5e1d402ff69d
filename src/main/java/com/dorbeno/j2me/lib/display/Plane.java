package com.dorbeno.j2me.lib.display;

// The plane normal . p = distance, in 16.16 fixed point: Renderer3D's camera plane.
public final class Plane {
	public int[] normal = new int[3];
	public int distance;

	// signed distance of point p from the plane
	public final int distanceTo(int[] p) {
		// Products are taken in long so 16.16 factors don't overflow. A normal of (0,0,0x10000), p
		// at z 0x30000 and a distance of 0x10000 give 0x20000.
		return (int) (((long) normal[0] * p[0] + (long) normal[1] * p[1] + (long) normal[2] * p[2]) >> 16) - distance;
	}

	// how far from p along the unit vector dir the plane lies
	public final int distanceAlong(int[] p, int[] dir) {
		long along = ((long) normal[0] * dir[0] + (long) normal[1] * dir[1] + (long) normal[2] * dir[2]) >> 16;
		// A direction parallel to the plane returns 0 instead of dividing by zero.
		if (along == 0)
			return 0;
		return (int) (((long) -distanceTo(p) << 16) / along);
	}
}
