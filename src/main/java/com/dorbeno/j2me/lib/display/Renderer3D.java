/*
 * Software 3D pipeline in 16.16 fixed-point integers that fills flat triangles on a MIDP Graphics.
 * Helpers such as setTranslation, setRotationY, setBasis and setPerspective fill caller-owned 4x4
 * matrices. setTransform multiplies two of them into viewMatrix and records a plane from a z
 * column and a point. loadMatrix puts an object matrix in front of viewMatrix and flattens the
 * result. drawMesh clips each index triple against the plane, projects corners through
 * projectVertex and hands them to Draw.fillTriangleClipped. loadKeyframes separately reads
 * per-frame matrices and durations into public arrays.
 */
package com.dorbeno.j2me.lib.display;

import com.dorbeno.j2me.lib.sys.Application;
import com.dorbeno.j2me.lib.sys.MathUtil;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Every member is static, so the class holds a single shared pipeline state. Points are treated as
 * row vectors: translation lives in row 3, and a point's new x is its dot product with column 0.
 */
public final class Renderer3D {
    /**
     * Signed 16.16 distance below which drawMesh counts a vertex as behind cameraPlane; 0x10000 is
     * one unit.
     */
    private static int nearClip = 0x10000;
    /**
     * Product built by setTransform; loadMatrix(null) copies it straight into currentMatrix, and
     * loadMatrix(m) multiplies m in front of it.
     */
    private static int[][] viewMatrix = new int[4][4];
    private static int[][] currentMatrix = new int[4][4];
    /**
     * Row-major copy of currentMatrix read by projectVertex, with [row][col] at index row*4+col;
     * only loadMatrix refreshes it.
     */
    private static int[] flatMatrix = new int[16];

    /**
     * One [4][3] block per frame, filled by loadKeyframes. It is replaced as a whole only after a
     * new header count has been read.
     */
    public static int[][][] frameMatrices;
    public static int[] frameDurations;

    private static int offsetX = 0;
    private static int offsetY = 0;
    /**
     * Viewport size in pixels and its halves. 176 by 220 gives 88 and 110 until setViewport runs;
     * offsetX and offsetY hold the corner in 16.16.
     */
    private static int viewWidth = 176;
    private static int viewHeight = 220;
    private static int halfWidth = viewWidth >> 1;
    private static int halfHeight = viewHeight >> 1;

    /**
     * Scratch arrays reused by every drawMesh and setTransform call, so calls must not overlap.
     */
    private static int[] edgeA = new int[3];
    private static int[] edgeB = new int[3];
    /**
     * Plane that drawMesh measures vertices against. loadMatrix(null) copies savedPlane into it,
     * sharing the normal array and copying the distance.
     */
    private static Plane cameraPlane = new Plane();
    private static Plane savedPlane = new Plane();
    private static int[] vectorScratch = new int[3];
    /**
     * savedPlane.normal points at this array itself, so a later setTransform rewrites the normal
     * seen by both planes.
     */
    private static int[] axisZ = new int[3];
    private static int[] vertexDepths = new int[3];
    /**
     * Copies of the current triangle's corners. Case 2 of drawMesh overwrites two of them, which
     * is why mesh rows are copied rather than used directly.
     */
    private static int[][] clipPolygon = new int[3][3];
    /**
     * Up to four projected corners, each holding screen x and y in 16.16, depth and reciprocal w,
     * as written by projectVertex.
     */
    private static int[][] clipResult = new int[4][4];

    /**
     * Writes a 16.16 identity with offset in row 3, so a row vector (x, y, z, 1) gains offset. An
     * offset x of 131072 (2.0) moves x by two units.
     */
    public static final void setTranslation(int[][] out, int[] offset) {
        for(int row = 0; row < 4; ++row) {
            for(int col = 0; col < 4; ++col) {
                out[row][col] = row == col ? 65536 : 0;
            }
        }

        out[3][0] = offset[0];
        out[3][1] = offset[1];
        out[3][2] = offset[2];
    }

    /**
     * Writes only the four cells of the x/z block; the other twelve keep whatever out held, so out
     * should already be an identity or translation, for example from setTranslation.
     */
    public static final void setRotationY(int[][] out, int angle) {
        int wrapped = angle;

        // Negative angles are raised by whole turns until non-negative; positive angles reach
        // MathUtil.sin unchanged.
        for(; wrapped < 0; wrapped += 16777216) {
            ;
        }

        // a full turn is 16777216 units; shifting by a quarter turn gives the cosine
        out[0][0] = MathUtil.sin(wrapped + 4194304);
        // Sine goes into [0][2] negated and into [2][0] positive, while cosine fills both diagonal
        // cells.
        out[0][2] = -MathUtil.sin(wrapped);
        out[2][0] = -out[0][2];
        out[2][2] = out[0][0];
    }

    // 4x4 product in 16.16 fixed point
    private static void multiply(int[][] out, int[][] left, int[][] right) {
        // Computes out = left × right one row at a time. out[row] is written while left[row] is
        // still being read, so out must be a different array from left and right.
        for(int row = 0; row < 4; ++row) {
            // Each term multiplies in long and shifts right by 16. The bit-27 test on the XOR
            // picks between shifting the product directly and shifting the negated product then
            // negating back, which only changes how the dropped low bits round. Example: 131072 ×
            // 196608 >> 16 = 393216, so 2.0 × 3.0 = 6.0.
            out[row][0] = (((left[row][0] ^ right[0][0]) & 0x08000000) != 0 ? -(int)((long)(-left[row][0]) * (long)right[0][0] >> 16) : (int)((long)left[row][0] * (long)right[0][0] >> 16)) + (((left[row][1] ^ right[1][0]) & 0x08000000) != 0 ? -(int)((long)(-left[row][1]) * (long)right[1][0] >> 16) : (int)((long)left[row][1] * (long)right[1][0] >> 16)) + (((left[row][2] ^ right[2][0]) & 0x08000000) != 0 ? -(int)((long)(-left[row][2]) * (long)right[2][0] >> 16) : (int)((long)left[row][2] * (long)right[2][0] >> 16)) + (((left[row][3] ^ right[3][0]) & 0x08000000) != 0 ? -(int)((long)(-left[row][3]) * (long)right[3][0] >> 16) : (int)((long)left[row][3] * (long)right[3][0] >> 16));
            out[row][1] = (((left[row][0] ^ right[0][1]) & 0x08000000) != 0 ? -(int)((long)(-left[row][0]) * (long)right[0][1] >> 16) : (int)((long)left[row][0] * (long)right[0][1] >> 16)) + (((left[row][1] ^ right[1][1]) & 0x08000000) != 0 ? -(int)((long)(-left[row][1]) * (long)right[1][1] >> 16) : (int)((long)left[row][1] * (long)right[1][1] >> 16)) + (((left[row][2] ^ right[2][1]) & 0x08000000) != 0 ? -(int)((long)(-left[row][2]) * (long)right[2][1] >> 16) : (int)((long)left[row][2] * (long)right[2][1] >> 16)) + (((left[row][3] ^ right[3][1]) & 0x08000000) != 0 ? -(int)((long)(-left[row][3]) * (long)right[3][1] >> 16) : (int)((long)left[row][3] * (long)right[3][1] >> 16));
            out[row][2] = (((left[row][0] ^ right[0][2]) & 0x08000000) != 0 ? -(int)((long)(-left[row][0]) * (long)right[0][2] >> 16) : (int)((long)left[row][0] * (long)right[0][2] >> 16)) + (((left[row][1] ^ right[1][2]) & 0x08000000) != 0 ? -(int)((long)(-left[row][1]) * (long)right[1][2] >> 16) : (int)((long)left[row][1] * (long)right[1][2] >> 16)) + (((left[row][2] ^ right[2][2]) & 0x08000000) != 0 ? -(int)((long)(-left[row][2]) * (long)right[2][2] >> 16) : (int)((long)left[row][2] * (long)right[2][2] >> 16)) + (((left[row][3] ^ right[3][2]) & 0x08000000) != 0 ? -(int)((long)(-left[row][3]) * (long)right[3][2] >> 16) : (int)((long)left[row][3] * (long)right[3][2] >> 16));
            out[row][3] = (((left[row][0] ^ right[0][3]) & 0x08000000) != 0 ? -(int)((long)(-left[row][0]) * (long)right[0][3] >> 16) : (int)((long)left[row][0] * (long)right[0][3] >> 16)) + (((left[row][1] ^ right[1][3]) & 0x08000000) != 0 ? -(int)((long)(-left[row][1]) * (long)right[1][3] >> 16) : (int)((long)left[row][1] * (long)right[1][3] >> 16)) + (((left[row][2] ^ right[2][3]) & 0x08000000) != 0 ? -(int)((long)(-left[row][2]) * (long)right[2][3] >> 16) : (int)((long)left[row][2] * (long)right[2][3] >> 16)) + (((left[row][3] ^ right[3][3]) & 0x08000000) != 0 ? -(int)((long)(-left[row][3]) * (long)right[3][3] >> 16) : (int)((long)left[row][3] * (long)right[3][3] >> 16));
        }

    }

    /**
     * With null, resets currentMatrix to viewMatrix and restores cameraPlane from savedPlane.
     * Otherwise it sets currentMatrix to m × viewMatrix and leaves cameraPlane as it was. In both
     * cases flatMatrix is rebuilt afterwards.
     */
    public static void loadMatrix(int[][] m) {
        int row;
        if (m == null) {
            int[][] current = currentMatrix;
            int[][] view = viewMatrix;

            for(row = 0; row < 4; ++row) {
                for(int col = 0; col < 4; ++col) {
                    current[row][col] = view[row][col];
                }
            }

            cameraPlane.normal = savedPlane.normal;
            cameraPlane.distance = savedPlane.distance;
        } else {
            // m comes first because points are row vectors, so the object transform applies before
            // the view.
            multiply(currentMatrix, m, viewMatrix);
        }

        int[] flat = flatMatrix;
        int[][] cur = currentMatrix;

        // Flattening lets projectVertex index one array; the translation cell [3][0] lands at
        // flat[12].
        for (row = 0; row < 4; ++row) {
            for (int col = 0; col < 4; ++col) {
                flat[(row << 2) + col] = cur[row][col];
            }
        }

    }

    /**
     * Sets viewMatrix to out × left, builds savedPlane from column 2 of out and from offset, then
     * calls loadMatrix(null). That call must come last, because it copies from viewMatrix and
     * savedPlane into currentMatrix and cameraPlane.
     */
    public static void setTransform(int[][] out, int[][] left, int[] offset) {
        multiply(viewMatrix, out, left);
        // When out comes from setBasis, column 2 holds the zAxis given there.
        axisZ[0] = out[0][2];
        axisZ[1] = out[1][2];
        axisZ[2] = out[2][2];
        vectorScratch[0] = offset[0];
        vectorScratch[1] = offset[1];
        vectorScratch[2] = offset[2];
        Plane saved = savedPlane;
        int[] vector = vectorScratch;
        int[] axis = axisZ;
        saved.normal = axis;
        // The plane distance is the 16.16 dot product offset · axisZ; offset (0, 0, 5.0) with
        // axisZ (0, 0, 1.0) gives 327680, which is 5.0.
        saved.distance = (((vector[0] ^ axis[0]) & 0x08000000) != 0 ? -(int)((long)(-vector[0]) * (long)axis[0] >> 16) : (int)((long)vector[0] * (long)axis[0] >> 16)) + (((vector[1] ^ axis[1]) & 0x08000000) != 0 ? -(int)((long)(-vector[1]) * (long)axis[1] >> 16) : (int)((long)vector[1] * (long)axis[1] >> 16)) + (((vector[2] ^ axis[2]) & 0x08000000) != 0 ? -(int)((long)(-vector[2]) * (long)axis[2] >> 16) : (int)((long)vector[2] * (long)axis[2] >> 16));
        loadMatrix(null);
    }

    /**
     * Reads a frame count, then per frame twelve ints for a [4][3] block and one duration int, all
     * big-endian as DataInputStream reads them, and returns the count. The name is resolved by
     * Class.getResourceAsStream on the class of Application.instance.
     */
    public static int loadKeyframes(String name, int reserved1, int reserved2) {
        DataInputStream stream = new DataInputStream(Application.instance.getClass().getResourceAsStream(name));

        int frameCount = 0;
        try {
            frameCount = stream.readInt();
            // Both arrays are sized from the header before any frame is read. A short stream
            // therefore leaves later frames zero-filled while the full header count is still
            // returned. If the header read itself fails, the previous arrays stay in place and 0
            // is returned.
            frameMatrices = new int[frameCount][4][3];
            frameDurations = new int[frameCount];

            for(int frame = 0; frame < frameCount; ++frame) {
                for(int part = 0; part < 4; ++part) {
                    for(int comp = 0; comp < 3; ++comp) {
                        frameMatrices[frame][part][comp] = stream.readInt();
                        // the translation row is scaled by 6553/65536
                        if (part == 3) {
                            // Example: a stored 65536 becomes 65536 × 6553 >> 16 = 6553.
                            frameMatrices[frame][part][comp] = ((frameMatrices[frame][part][comp] ^ 6553) & 0x08000000) != 0 ? -(int)((long)(-frameMatrices[frame][part][comp]) * 6553L >> 16) : (int)((long)frameMatrices[frame][part][comp] * 6553L >> 16);
                        }
                    }
                }

                // One duration int follows each frame's twelve matrix ints, so the stream layout
                // is thirteen ints per frame after the header.
                frameDurations[frame] = stream.readInt();
            }
        } catch (Exception err) {
            // a missing or truncated resource keeps the count read so far
        } finally {
            try {
                // Close runs whether or not reading failed; its own exception is swallowed so the
                // count is still returned.
                stream.close();
            } catch (Exception err) {
            }
        }

        return frameCount;
    }

    /**
     * Stores the size in pixels and the corner in 16.16, so x = 10 gives offsetX = 655360.
     * projectVertex adds the offsets and drawTriangle tests against the width and height.
     */
    public static void setViewport(int x, int y, int w, int h) {
        viewWidth = w;
        viewHeight = h;
        halfWidth = viewWidth >> 1;
        halfHeight = viewHeight >> 1;
        offsetX = x < 0 ? -(-x << 16) : x << 16;
        offsetY = y < 0 ? -(-y << 16) : y << 16;
    }

    /**
     * Columns 0 to 2 become the three axes, and row 3 holds minus each axis dotted with origin, so
     * the origin point maps to (0, 0, 0). Example: origin (0, 0, 5.0) with zAxis (0, 0, 1.0) sets
     * out[3][2] to -5.0, so the point (0, 0, 0) ends at z = -5.0.
     */
    public static void setBasis(int[][] out, int[] origin, int[] xAxis, int[] yAxis, int[] zAxis) {
        out[0][0] = xAxis[0];
        out[1][0] = xAxis[1];
        out[2][0] = xAxis[2];
        out[0][1] = yAxis[0];
        out[1][1] = yAxis[1];
        out[2][1] = yAxis[2];
        out[0][2] = zAxis[0];
        out[1][2] = zAxis[1];
        out[2][2] = zAxis[2];
        out[3][0] = -((((xAxis[0] ^ origin[0]) & 0x08000000) != 0 ? -(int)((long)(-xAxis[0]) * (long)origin[0] >> 16) : (int)((long)xAxis[0] * (long)origin[0] >> 16)) + (((xAxis[1] ^ origin[1]) & 0x08000000) != 0 ? -(int)((long)(-xAxis[1]) * (long)origin[1] >> 16) : (int)((long)xAxis[1] * (long)origin[1] >> 16)) + (((xAxis[2] ^ origin[2]) & 0x08000000) != 0 ? -(int)((long)(-xAxis[2]) * (long)origin[2] >> 16) : (int)((long)xAxis[2] * (long)origin[2] >> 16)));
        out[3][1] = -((((yAxis[0] ^ origin[0]) & 0x08000000) != 0 ? -(int)((long)(-yAxis[0]) * (long)origin[0] >> 16) : (int)((long)yAxis[0] * (long)origin[0] >> 16)) + (((yAxis[1] ^ origin[1]) & 0x08000000) != 0 ? -(int)((long)(-yAxis[1]) * (long)origin[1] >> 16) : (int)((long)yAxis[1] * (long)origin[1] >> 16)) + (((yAxis[2] ^ origin[2]) & 0x08000000) != 0 ? -(int)((long)(-yAxis[2]) * (long)origin[2] >> 16) : (int)((long)yAxis[2] * (long)origin[2] >> 16)));
        out[3][2] = -((((zAxis[0] ^ origin[0]) & 0x08000000) != 0 ? -(int)((long)(-zAxis[0]) * (long)origin[0] >> 16) : (int)((long)zAxis[0] * (long)origin[0] >> 16)) + (((zAxis[1] ^ origin[1]) & 0x08000000) != 0 ? -(int)((long)(-zAxis[1]) * (long)origin[1] >> 16) : (int)((long)zAxis[1] * (long)origin[1] >> 16)) + (((zAxis[2] ^ origin[2]) & 0x08000000) != 0 ? -(int)((long)(-zAxis[2]) * (long)origin[2] >> 16) : (int)((long)zAxis[2] * (long)origin[2] >> 16)));
        out[0][3] = 0;
        out[1][3] = 0;
        out[2][3] = 0;
        out[3][3] = 65536;
    }

    /**
     * The shift left 15 then right 16 halves fov, and the quarter-turn shift turns sin into cos.
     * Column 3 copies z into w, while [2][2] and [3][2] map z = near to depth 0 and z = far to
     * depth 1 after the divide in projectVertex. With near 1 and far 11, scaleZ is 1.1 and z' =
     * 1.1z − 1.1, giving 0 at z = 1 and 11/11 = 1 at z = 11.
     */
    public static void setPerspective(int[][] out, int near, int far, int fov, int aspect) {
        // cotangent of half the field of view
        int cot = (int)(((long)MathUtil.sin((int)((long)fov << 15 >> 16) + 4194304) << 16) / (long)MathUtil.sin((int)((long)fov << 15 >> 16)));
        // Horizontal scale is cot divided by aspect, so an aspect of 2.0 halves x relative to y.
        int scaleX = (int)(((long)cot << 16) / (long)aspect);
        // This is long integer division, so near equal to far throws ArithmeticException.
        int scaleZ = (int)(((long)far << 16) / (long)(far - near));
        out[0][0] = scaleX;
        out[0][1] = 0;
        out[0][2] = 0;
        out[0][3] = 0;
        out[1][0] = 0;
        out[1][1] = cot;
        out[1][2] = 0;
        out[1][3] = 0;
        out[2][0] = 0;
        out[2][1] = 0;
        out[2][2] = scaleZ;
        out[2][3] = 65536;
        out[3][0] = 0;
        out[3][1] = 0;
        out[3][2] = -(((scaleZ ^ near) & 0x08000000) != 0 ? -(int)((long)(-scaleZ) * (long)near >> 16) : (int)((long)scaleZ * (long)near >> 16));
        out[3][3] = 0;
    }

    /**
     * Multiplies the row vector (in[0], in[1], in[2], 1) by flatMatrix into out[0..3], so in needs
     * three entries and out four. It returns whether the resulting depth is non-negative; drawMesh
     * ignores that result.
     */
    public static boolean projectVertex(int[] out, int[] in) {
        int[] flat = flatMatrix;
        out[0] = (((in[0] ^ flat[0]) & 0x08000000) != 0 ? -(int)((long)(-in[0]) * (long)flat[0] >> 16) : (int)((long)in[0] * (long)flat[0] >> 16)) + (((in[1] ^ flat[4]) & 0x08000000) != 0 ? -(int)((long)(-in[1]) * (long)flat[4] >> 16) : (int)((long)in[1] * (long)flat[4] >> 16)) + (((in[2] ^ flat[8]) & 0x08000000) != 0 ? -(int)((long)(-in[2]) * (long)flat[8] >> 16) : (int)((long)in[2] * (long)flat[8] >> 16)) + flat[12];
        out[1] = (((in[0] ^ flat[1]) & 0x08000000) != 0 ? -(int)((long)(-in[0]) * (long)flat[1] >> 16) : (int)((long)in[0] * (long)flat[1] >> 16)) + (((in[1] ^ flat[5]) & 0x08000000) != 0 ? -(int)((long)(-in[1]) * (long)flat[5] >> 16) : (int)((long)in[1] * (long)flat[5] >> 16)) + (((in[2] ^ flat[9]) & 0x08000000) != 0 ? -(int)((long)(-in[2]) * (long)flat[9] >> 16) : (int)((long)in[2] * (long)flat[9] >> 16)) + flat[13];
        out[2] = (((in[0] ^ flat[2]) & 0x08000000) != 0 ? -(int)((long)(-in[0]) * (long)flat[2] >> 16) : (int)((long)in[0] * (long)flat[2] >> 16)) + (((in[1] ^ flat[6]) & 0x08000000) != 0 ? -(int)((long)(-in[1]) * (long)flat[6] >> 16) : (int)((long)in[1] * (long)flat[6] >> 16)) + (((in[2] ^ flat[10]) & 0x08000000) != 0 ? -(int)((long)(-in[2]) * (long)flat[10] >> 16) : (int)((long)in[2] * (long)flat[10] >> 16)) + flat[14];
        out[3] = (((in[0] ^ flat[3]) & 0x08000000) != 0 ? -(int)((long)(-in[0]) * (long)flat[3] >> 16) : (int)((long)in[0] * (long)flat[3] >> 16)) + (((in[1] ^ flat[7]) & 0x08000000) != 0 ? -(int)((long)(-in[1]) * (long)flat[7] >> 16) : (int)((long)in[1] * (long)flat[7] >> 16)) + (((in[2] ^ flat[11]) & 0x08000000) != 0 ? -(int)((long)(-in[2]) * (long)flat[11] >> 16) : (int)((long)in[2] * (long)flat[11] >> 16)) + flat[15];
        // 2^32 divided by a 16.16 w is 1/w in 16.16, so w = 131072 (2.0) gives 32768 (0.5). A w of
        // zero throws ArithmeticException.
        int w = (int)(4294967296L / (long)out[3]);
        // x/w is negated before adding 1.0, so x/w = 1 maps to 0, x/w = 0 to halfWidth and x/w =
        // -1 to viewWidth; with the default 88, x/w = 0 lands at 88.0 plus offsetX. The multiply
        // by halfWidth is int arithmetic, so the 16.16 result must fit in an int.
        out[0] = (((out[0] ^ -w) & 0x08000000) != 0 ? -(int)((long)(-out[0]) * (long)(-w) >> 16) : (int)((long)out[0] * (long)(-w) >> 16)) + 65536;
        out[0] = out[0] * halfWidth + offsetX;
        // Same mapping for y against halfHeight, so y/w = 1 lands on row 0.
        out[1] = (((out[1] ^ -w) & 0x08000000) != 0 ? -(int)((long)(-out[1]) * (long)(-w) >> 16) : (int)((long)out[1] * (long)(-w) >> 16)) + 65536;
        out[1] = out[1] * halfHeight + offsetY;
        // Depth is not flipped or offset. After setPerspective, points nearer than near get a
        // negative depth and make the method return false.
        out[2] = ((out[2] ^ w) & 0x08000000) != 0 ? -(int)((long)(-out[2]) * (long)w >> 16) : (int)((long)out[2] * (long)w >> 16);
        out[3] = w;
        return out[2] >= 0;
    }

    /**
     * Fills only if at least one corner lies inside [0, viewWidth) × [0, viewHeight). A triangle
     * whose three corners are all off-screen is skipped even if its interior crosses the viewport.
     */
    private static void drawTriangle(Graphics graphics, int x0, int y0, int x1, int y1, int x2, int y2) {
        if (x0 >= 0 && x0 < viewWidth && y0 >= 0 && y0 < viewHeight || x1 >= 0 && x1 < viewWidth && y1 >= 0 && y1 < viewHeight || x2 >= 0 && x2 < viewWidth && y2 >= 0 && y2 < viewHeight) {
            Draw.fillTriangleClipped(graphics, x0, y0, x1, y1, x2, y2);
        }

    }

    // triangles crossing the near plane are clipped into one or two triangles
    public static void drawMesh(Graphics graphics, int[][] mesh, short[] indices) {
        // Indices are read in triples, so their length must be a multiple of 3 or the k + 1 and k
        // + 2 reads run off the end. Each index is clamped into [0, mesh.length − 1], so an
        // out-of-range index uses the first or last vertex instead of throwing.
        for (int k = 0; k < indices.length; k += 3) {
            int v0 = indices[k] < 0 ? 0 : (indices[k] > mesh.length - 1 ? mesh.length - 1 : indices[k]);
            int v1 = indices[k + 1] < 0 ? 0 : (indices[k + 1] > mesh.length - 1 ? mesh.length - 1 : indices[k + 1]);
            int v2 = indices[k + 2] < 0 ? 0 : (indices[k + 2] > mesh.length - 1 ? mesh.length - 1 : indices[k + 2]);
            int[] p0 = mesh[v0];
            int[] p1 = mesh[v1];
            int[] p2 = mesh[v2];
            // Vertices are measured against cameraPlane in the mesh's own coordinates; outside
            // counts corners nearer than nearClip and picks the clipping case.
            vertexDepths[0] = cameraPlane.distanceTo(p0);
            vertexDepths[1] = cameraPlane.distanceTo(p1);
            vertexDepths[2] = cameraPlane.distanceTo(p2);
            int outside = 0;

            int j;
            for (j = 0; j < 3; ++j) {
                if (vertexDepths[j] < nearClip) {
                    ++outside;
                }
            }

            // j doubles as the result: 3 means one triangle in clipResult[0..2], and 4 means a
            // quad in clipResult[0..3]. The 0 set here stays for case 3, so a triangle with all
            // corners behind draws nothing.
            j = 0;
            switch (outside) {
                case 0:
                    projectVertex(clipResult[0], p0);
                    projectVertex(clipResult[1], p1);
                    projectVertex(clipResult[2], p2);
                    j = 3;
                    break;
                case 1:
                    for (j = 0; j < 3; ++j) {
                        clipPolygon[0][j] = p0[j];
                        clipPolygon[1][j] = p1[j];
                        clipPolygon[2][j] = p2[j];
                    }

                    // The single near corner cur is replaced by two points, one on its edge toward
                    // nxt and one toward prv, giving the quad edgeA, nxt, prv, edgeB.
                    for (j = 0; j < 3; ++j) {
                        if (vertexDepths[j] < nearClip) {
                            int cur = j;
                            int nxt = (j + 1) % 3;
                            int prv = (cur + 2) % 3;
                            edgeA[0] = clipPolygon[nxt][0] - clipPolygon[cur][0];
                            edgeA[1] = clipPolygon[nxt][1] - clipPolygon[cur][1];
                            edgeA[2] = clipPolygon[nxt][2] - clipPolygon[cur][2];
                            edgeB[0] = clipPolygon[prv][0] - clipPolygon[cur][0];
                            edgeB[1] = clipPolygon[prv][1] - clipPolygon[cur][1];
                            edgeB[2] = clipPolygon[prv][2] - clipPolygon[cur][2];
                            Rect.normalize3(edgeA, edgeA);
                            Rect.normalize3(edgeB, edgeB);
                            // The edges pass through Rect.normalize3 in place, and each new point
                            // is cur plus its edge scaled by t. Here t adds one unit, 65536, the
                            // same value as nearClip.
                            int t1 = cameraPlane.distanceAlong(clipPolygon[cur], edgeA) + 65536;
                            int t2 = cameraPlane.distanceAlong(clipPolygon[cur], edgeB) + 65536;
                            // edgeA and edgeB are overwritten here, changing from edge directions
                            // to clipped points, and are projected as points below.
                            edgeA[0] = clipPolygon[cur][0] + (((edgeA[0] ^ t1) & 0x08000000) != 0 ? -(int)((long)(-edgeA[0]) * (long)t1 >> 16) : (int)((long)edgeA[0] * (long)t1 >> 16));
                            edgeA[1] = clipPolygon[cur][1] + (((edgeA[1] ^ t1) & 0x08000000) != 0 ? -(int)((long)(-edgeA[1]) * (long)t1 >> 16) : (int)((long)edgeA[1] * (long)t1 >> 16));
                            edgeA[2] = clipPolygon[cur][2] + (((edgeA[2] ^ t1) & 0x08000000) != 0 ? -(int)((long)(-edgeA[2]) * (long)t1 >> 16) : (int)((long)edgeA[2] * (long)t1 >> 16));
                            edgeB[0] = clipPolygon[cur][0] + (((edgeB[0] ^ t2) & 0x08000000) != 0 ? -(int)((long)(-edgeB[0]) * (long)t2 >> 16) : (int)((long)edgeB[0] * (long)t2 >> 16));
                            edgeB[1] = clipPolygon[cur][1] + (((edgeB[1] ^ t2) & 0x08000000) != 0 ? -(int)((long)(-edgeB[1]) * (long)t2 >> 16) : (int)((long)edgeB[1] * (long)t2 >> 16));
                            edgeB[2] = clipPolygon[cur][2] + (((edgeB[2] ^ t2) & 0x08000000) != 0 ? -(int)((long)(-edgeB[2]) * (long)t2 >> 16) : (int)((long)edgeB[2] * (long)t2 >> 16));
                            projectVertex(clipResult[0], edgeA);
                            projectVertex(clipResult[1], clipPolygon[nxt]);
                            projectVertex(clipResult[2], clipPolygon[prv]);
                            projectVertex(clipResult[3], edgeB);
                            // Setting j to 4 before break keeps the quad count; break also stops
                            // the loop from raising j further.
                            j = 4;
                            break;
                        }
                    }
                    break;
                case 2:
                    for (j = 0; j < 3; ++j) {
                        clipPolygon[0][j] = p0[j];
                        clipPolygon[1][j] = p1[j];
                        clipPolygon[2][j] = p2[j];
                    }

                    // Only cur is far enough. nxt and prv are pulled toward it along their edges,
                    // with t reduced by one unit, and the results overwrite the clipPolygon rows,
                    // leaving one triangle.
                    for (j = 0; j < 3; ++j) {
                        if (vertexDepths[j] >= nearClip) {
                            int cur = j;
                            int nxt = (j + 1) % 3;
                            int prv = (cur + 2) % 3;
                            edgeA[0] = clipPolygon[nxt][0] - clipPolygon[cur][0];
                            edgeA[1] = clipPolygon[nxt][1] - clipPolygon[cur][1];
                            edgeA[2] = clipPolygon[nxt][2] - clipPolygon[cur][2];
                            edgeB[0] = clipPolygon[prv][0] - clipPolygon[cur][0];
                            edgeB[1] = clipPolygon[prv][1] - clipPolygon[cur][1];
                            edgeB[2] = clipPolygon[prv][2] - clipPolygon[cur][2];
                            Rect.normalize3(edgeA, edgeA);
                            Rect.normalize3(edgeB, edgeB);
                            int t1 = cameraPlane.distanceAlong(clipPolygon[cur], edgeA) - 65536;
                            int t2 = cameraPlane.distanceAlong(clipPolygon[cur], edgeB) - 65536;
                            clipPolygon[nxt][0] = clipPolygon[cur][0] + (((edgeA[0] ^ t1) & 0x08000000) != 0 ? -(int)((long)(-edgeA[0]) * (long)t1 >> 16) : (int)((long)edgeA[0] * (long)t1 >> 16));
                            clipPolygon[nxt][1] = clipPolygon[cur][1] + (((edgeA[1] ^ t1) & 0x08000000) != 0 ? -(int)((long)(-edgeA[1]) * (long)t1 >> 16) : (int)((long)edgeA[1] * (long)t1 >> 16));
                            clipPolygon[nxt][2] = clipPolygon[cur][2] + (((edgeA[2] ^ t1) & 0x08000000) != 0 ? -(int)((long)(-edgeA[2]) * (long)t1 >> 16) : (int)((long)edgeA[2] * (long)t1 >> 16));
                            clipPolygon[prv][0] = clipPolygon[cur][0] + (((edgeB[0] ^ t2) & 0x08000000) != 0 ? -(int)((long)(-edgeB[0]) * (long)t2 >> 16) : (int)((long)edgeB[0] * (long)t2 >> 16));
                            clipPolygon[prv][1] = clipPolygon[cur][1] + (((edgeB[1] ^ t2) & 0x08000000) != 0 ? -(int)((long)(-edgeB[1]) * (long)t2 >> 16) : (int)((long)edgeB[1] * (long)t2 >> 16));
                            clipPolygon[prv][2] = clipPolygon[cur][2] + (((edgeB[2] ^ t2) & 0x08000000) != 0 ? -(int)((long)(-edgeB[2]) * (long)t2 >> 16) : (int)((long)edgeB[2] * (long)t2 >> 16));
                            projectVertex(clipResult[0], clipPolygon[cur]);
                            projectVertex(clipResult[1], clipPolygon[nxt]);
                            projectVertex(clipResult[2], clipPolygon[prv]);
                            // j is set to 3 explicitly because after break it would otherwise
                            // still hold cur's index, which is below 3.
                            j = 3;
                            break;
                        }
                    }
                    break;
                case 3:
            }

            if (j >= 3) {
                int x0 = clipResult[0][0];
                int y0 = clipResult[0][1];
                int x1 = clipResult[1][0];
                int y1 = clipResult[1][1];
                int x2 = clipResult[2][0];
                // 16.16 coordinates become whole pixels by a shift that truncates toward zero on
                // both sides, so −98304 (−1.5) becomes −1, not −2.
                drawTriangle(graphics, x0 < 0 ? -(-x0 >> 16) : x0 >> 16, y0 < 0 ? -(-y0 >> 16) : y0 >> 16, x1 < 0 ? -(-x1 >> 16) : x1 >> 16, y1 < 0 ? -(-y1 >> 16) : y1 >> 16, x2 < 0 ? -(-x2 >> 16) : x2 >> 16, clipResult[2][1] < 0 ? -(-clipResult[2][1] >> 16) : clipResult[2][1] >> 16);
                // The quad is split along the edgeA–prv diagonal: the first triangle is edgeA,
                // nxt, prv and this second one is edgeB, edgeA, prv.
                if (j == 4) {
                    x0 = clipResult[3][0];
                    y0 = clipResult[3][1];
                    x1 = clipResult[0][0];
                    y1 = clipResult[0][1];
                    x2 = clipResult[2][0];
                    drawTriangle(graphics, x0 < 0 ? -(-x0 >> 16) : x0 >> 16, y0 < 0 ? -(-y0 >> 16) : y0 >> 16, x1 < 0 ? -(-x1 >> 16) : x1 >> 16, y1 < 0 ? -(-y1 >> 16) : y1 >> 16, x2 < 0 ? -(-x2 >> 16) : x2 >> 16, clipResult[2][1] < 0 ? -(-clipResult[2][1] >> 16) : clipResult[2][1] >> 16);
                }
            }
        }

    }

}
