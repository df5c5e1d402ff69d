package com.dorbeno.j2me.lib.display;

import com.dorbeno.j2me.lib.sys.MathUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Fixed-point maths and the 3D renderer: 16.16 values, 16777216 to a full turn. */
public class RendererTest {
	/**
	 * A quarter turn: 16777216 / 4.
	 */
	static final int ONE = 0x10000, QUARTER = 4194304;

	/** Keeps what is drawn on it. */
	static class Recorder extends Graphics {
		List<int[]> triangles = new ArrayList<int[]>();
		int[] clip;
		int lines;

		public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
			triangles.add(new int[] { x1, y1, x2, y2, x3, y3 });
		}

		public void setClip(int x, int y, int width, int height) {
			clip = new int[] { x, y, width, height };
		}

		public void drawLine(int x1, int y1, int x2, int y2) {
			lines++;
		}

		public void setColor(int color) {
		}
	}

	@BeforeClass
	public static void init() {
		MathUtil.init();
	}

	private static void assertNear(int expected, int actual) {
		// 400 in 16.16 is about 0.006.
		assertTrue("expected " + expected + " but was " + actual, Math.abs(expected - actual) <= 400);
	}

	// screen coordinates, each within a pixel of where the exact sums put it
	private static void assertPixels(int[] expected, int[] actual) {
		for (int i = 0; i < expected.length; i++)
			assertTrue("at " + i + ": " + actual[i], Math.abs(expected[i] - actual[i]) <= 1);
	}

	@Test
	public void sineTurnsOnceIn16777216AndSquareRootIsFixedPoint() {
		assertEquals(0, MathUtil.sin(0));
		// Exact at the quarter turns, in either direction.
		assertEquals(ONE, MathUtil.sin(QUARTER));
		assertEquals(-ONE, MathUtil.sin(-QUARTER));
		assertNear(0, MathUtil.sin(2 * QUARTER));
		// between the table's entries: sin 45 degrees
		assertNear(46341, MathUtil.sin(QUARTER / 2));
		assertEquals(2 * ONE, MathUtil.sqrt(4 * ONE));
		// √2 × 65536 is 92681.9, and the root truncates. A negative input gives 0.
		assertEquals(92681, MathUtil.sqrt(2 * ONE));
		assertEquals(0, MathUtil.sqrt(-ONE));
	}

	@Test
	public void normalizeKeepsDirectionAtEveryScale() {
		int[] c = new int[3];
		assertNear(5 * ONE, Rect.normalize3(c, new int[] { 3 * ONE, 4 * ONE, 0 }));
		// A 3-4-5 triangle gives 0.6 and 0.8 of ONE.
		assertNear(39322, c[0]);
		assertNear(52429, c[1]);
		// short vectors are scaled up before the root, long ones down
		assertNear(3277, Rect.normalize3(c, new int[] { 1966, 2621, 0 }));
		assertNear(52429, c[1]);
		// The length is √220000, about 469 units. 300 / 469 gives 41917, and 200 / 469 gives
		// 27945.
		Rect.normalize3(c, new int[] { 300 * ONE, 300 * ONE, 200 * ONE });
		assertNear(41917, c[0]);
		assertNear(27945, c[2]);
		// Too short to normalize, so 0 is returned and the output zeroed.
		assertEquals(0, Rect.normalize3(c, new int[] { 1, 1, 1 }));
		assertEquals(0, c[0]);

		int[] d = new int[2];
		assertNear(5 * ONE, Rect.normalize2(d, new int[] { -3 * ONE, 4 * ONE }));
		assertNear(-39322, d[0]);
		assertNear(5 * ONE, Rect.length2(new int[] { 3 * ONE, -4 * ONE }));
		assertNear(3277, Rect.length2(new int[] { 1966, 2621 }));
		assertEquals(0, Rect.length2(new int[] { 1, 1 }));
	}

	@Test
	public void planeMeasuresSignedDistanceAndWhereALineMeetsIt() {
		Plane plane = new Plane();
		plane.normal = new int[] { 0, 0, ONE };
		plane.distance = 5 * ONE;
		assertEquals(2 * ONE, plane.distanceTo(new int[] { ONE, 2 * ONE, 7 * ONE }));
		assertEquals(-5 * ONE, plane.distanceTo(new int[] { 0, 0, 0 }));
		// From z 7 along -z it takes 2 to reach the plane. A direction parallel to it gives 0.
		assertEquals(2 * ONE, plane.distanceAlong(new int[] { 0, 0, 7 * ONE }, new int[] { 0, 0, -ONE }));
		assertEquals(0, plane.distanceAlong(new int[] { 0, 0, 7 * ONE }, new int[] { ONE, 0, 0 }));
	}

	@Test
	public void matricesTranslateRotateAndProject() {
		int[][] m = new int[4][4];
		Renderer3D.setTranslation(m, new int[] { ONE, 2 * ONE, 3 * ONE });
		assertArrayEquals(new int[] { ONE, 0, 0, 0 }, m[0]);
		// The translation sits in the last row, and the rest is identity.
		assertArrayEquals(new int[] { ONE, 2 * ONE, 3 * ONE, ONE }, m[3]);

		// a negative angle wraps: a quarter turn back is three forward
		Renderer3D.setRotationY(m, -QUARTER);
		assertEquals(0, m[0][0]);
		assertEquals(ONE, m[0][2]);
		assertEquals(-ONE, m[2][0]);

		// 90 degrees, square: x and y are kept, z runs from 0 at near to 1 at far
		Renderer3D.setPerspective(m, ONE, 100 * ONE, QUARTER, ONE);
		assertNear(ONE, m[0][0]);
		assertNear(ONE, m[1][1]);
		assertNear(66198, m[2][2]);
		assertEquals(ONE, m[2][3]);
		assertNear(-66198, m[3][2]);

		int[][] basis = new int[4][4];
		Renderer3D.setBasis(basis, new int[] { ONE, 2 * ONE, 3 * ONE }, new int[] { ONE, 0, 0 }, new int[] { 0, ONE, 0 },
				new int[] { 0, 0, ONE });
		// The last row is minus the eye.
		assertArrayEquals(new int[] { -ONE, -2 * ONE, -3 * ONE, ONE }, basis[3]);
	}

	/** A camera at the origin looking along z, 90 degrees, on a 100 by 100 viewport at x 20. */
	private static void camera() {
		int[][] basis = new int[4][4], projection = new int[4][4];
		int[] eye = { 0, 0, 0 };
		Renderer3D.setViewport(20, 0, 100, 100);
		Renderer3D.setPerspective(projection, ONE, 100 * ONE, QUARTER, ONE);
		Renderer3D.setBasis(basis, eye, new int[] { ONE, 0, 0 }, new int[] { 0, ONE, 0 }, new int[] { 0, 0, ONE });
		Renderer3D.setTransform(basis, projection, eye);
	}

	@Test
	public void projectionMapsViewToScreenAndTellsWhatIsNearerThanNear() {
		camera();
		int[] out = new int[4];
		// On the axis, the point lands at the viewport's centre: x 20 + 50, y 50, with 1/z = 0.1
		// in out[3].
		assertTrue(Renderer3D.projectVertex(out, new int[] { 0, 0, 10 * ONE }));
		assertNear(70 * ONE, out[0]);
		assertNear(50 * ONE, out[1]);
		assertNear(ONE / 10, out[3]);
		// up is up the screen, and x mirrors
		Renderer3D.projectVertex(out, new int[] { 10 * ONE, 10 * ONE, 10 * ONE });
		assertNear(20 * ONE, out[0]);
		assertTrue(out[1] < ONE);
		// z 0.5 lies nearer than near, which is 1.
		assertFalse(Renderer3D.projectVertex(out, new int[] { 0, 0, ONE / 2 }));

		// a model matrix moves what is projected, and null brings back the view alone
		int[][] model = new int[4][4];
		Renderer3D.setTranslation(model, new int[] { 0, 0, 10 * ONE });
		Renderer3D.loadMatrix(model);
		Renderer3D.projectVertex(out, new int[] { 0, 0, 0 });
		assertNear(70 * ONE, out[0]);
		Renderer3D.loadMatrix(null);
		Renderer3D.projectVertex(out, new int[] { 0, 0, 10 * ONE });
		assertNear(70 * ONE, out[0]);
	}

	@Test
	public void meshIsClippedAtTheNearPlane() {
		camera();
		int z = 10 * ONE, behind = -10 * ONE;
		// Vertices 0 to 2 are in front at z 10, 3 to 5 behind at -10, and 6 far off to the side.
		int[][] mesh = { { -ONE, -ONE, z }, { ONE, -ONE, z }, { 0, ONE, z }, { -ONE, -ONE, behind }, { ONE, -ONE, behind },
				{ 0, ONE, behind }, { 200 * ONE, 0, z } };
		Recorder g = new Recorder();
		Renderer3D.drawMesh(g, mesh, new short[] { 0, 1, 2 });
		assertEquals(1, g.triangles.size());
		// At z 10 one unit is 5 pixels, so (-1, -1) lands at 70 + 5, 50 + 5.
		assertPixels(new int[] { 75, 55, 65, 55, 70, 45 }, g.triangles.get(0));

		g.triangles.clear();
		Renderer3D.drawMesh(g, mesh, new short[] { 3, 4, 5 });
		assertEquals(0, g.triangles.size());
		// one corner behind: the rest is cut into two triangles; two behind: one
		Renderer3D.drawMesh(g, mesh, new short[] { 0, 1, 5 });
		assertEquals(2, g.triangles.size());
		// the two meet along the diagonal from the first cut to the far kept corner
		int[] first = g.triangles.get(0), second = g.triangles.get(1);
		assertArrayEquals(new int[] { first[0], first[1], first[4], first[5] }, Arrays.copyOfRange(second, 2, 6));
		g.triangles.clear();
		Renderer3D.drawMesh(g, mesh, new short[] { 2, 3, 4 });
		assertEquals(1, g.triangles.size());
		assertPixels(new int[] { 70, 45 }, new int[] { g.triangles.get(0)[0], g.triangles.get(0)[1] });
		// off the viewport altogether, and indices past the mesh are clamped to it
		g.triangles.clear();
		// Vertex 6 projects 1000 pixels past the viewport, and 99 clamps to 6.
		Renderer3D.drawMesh(g, mesh, new short[] { 6, 6, 99 });
		assertEquals(0, g.triangles.size());
	}

	@Test
	public void drawHelpersClipHatchAndBlend() {
		Recorder g = new Recorder();
		Draw.fillHatchRect(g, 0, 0, 30, 10, 6);
		assertArrayEquals(new int[] { 0, 30, 10, 6 }, g.clip);
		assertTrue(FrameStrip.clipDirty);
		assertEquals(5 + 3, g.lines);

		// Drawing a clipped triangle sets a clip of twice the screen and clears clipDirty.
		Draw.fillTriangleClipped(g, 0, 0, 1, 1, 2, 0);
		assertArrayEquals(new int[] { 0, 0, GameScreen.screenWidth << 1, GameScreen.screenHeight << 1 }, g.clip);
		assertFalse(FrameStrip.clipDirty);
		assertEquals(1, g.triangles.size());

		assertEquals(0x102030, Draw.blendColor(0, 0x102030, 0xF0E0D0));
		assertEquals(0xF0E0D0, Draw.blendColor(ONE, 0x102030, 0xF0E0D0));
		// Half of 0xFF gives 0x80 for red and 0x7F for blue: red rounds up, blue down.
		assertEquals(0x80007F, Draw.blendColor(ONE / 2, 0xFF0000, 0x0000FF));
	}
}
