/*
 * Tests engine drawing, text, keyframes, strings, sound and tweens with the emulated phone
 * running, since they draw on its images and load its resources. The strip named glyphs has three
 * frames. font() turns it into a BitmapFont whose charset maps each character to the frame at its
 * position: for AX$, A draws red, X green and $ blue.
 */
package com.dorbeno.j2me.lib;

import com.dorbeno.j2me.game.Phone;
import com.dorbeno.j2me.lib.audio.Audio;
import com.dorbeno.j2me.lib.display.FrameStrip;
import com.dorbeno.j2me.lib.display.GameScreen;
import com.dorbeno.j2me.lib.display.IconStrip;
import com.dorbeno.j2me.lib.display.Rect;
import com.dorbeno.j2me.lib.display.Renderer3D;
import com.dorbeno.j2me.lib.font.BitmapFont;
import com.dorbeno.j2me.lib.font.MoveTween;
import com.dorbeno.j2me.lib.font.items.FrameItem;
import com.dorbeno.j2me.lib.font.items.ImageItem;
import com.dorbeno.j2me.lib.font.items.TextItem;
import com.dorbeno.j2me.lib.text.Strings;
import com.dorbeno.j2me.lib.ui.layout.SceneManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The engine's drawing, text and sound, on the phone, with a strip of three frames: red, green, blue. */
public class EngineTest {
	static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;
	static IconStrip glyphs;
	static FrameStrip strip;

	@BeforeClass
	public static void start() {
		Phone.start("memory");
		glyphs = new IconStrip(new String[] { "glyphs" }, new int[] { 3 });
		strip = glyphs.getStrip("glyphs");
	}

	static BitmapFont font(String charset) {
		// The constructor reads this static and clears it to null, so it must be set just before
		// each font is made.
		IconStrip.charset = charset;
		return new BitmapFont(glyphs, "glyphs");
	}

	static int[] pixels(Image image) {
		int[] rgb = new int[image.getWidth() * image.getHeight()];
		image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int i = 0; i < rgb.length; i++)
			rgb[i] &= 0xFFFFFF;
		return rgb;
	}

	static int at(Image image, int x, int y) {
		return pixels(image)[y * image.getWidth() + x];
	}

	static Rect rect(int x, int y, int width, int height) {
		return new Rect(x, y, width, height);
	}

	@Test
	public void fontMeasuresAndDrawsFoldingAccentsAndStandingInForUnknownCharacters() {
		BitmapFont font = font("AX$");
		assertNull(IconStrip.charset);
		assertEquals(5, font.getHeight());
		// Each glyph is 4 wide with a 1-pixel gap, a space as wide as a glyph; accented letters
		// fold to their base letter and measure alike. Spaced text takes a fixed 8 per character
		// plus 1.
		assertEquals(4 + 1 + 4, font.measure("AA"));
		assertEquals(4 + 1 + 4 + 1 + 4, font.measure("A A"));
		assertEquals(font.measure("AA"), font.measure("\u00C1\u00C0"));
		assertEquals(1 + 2 * 8, font.measureSpaced("AA", 8));

		Image image = Image.createImage(40, 10);
		Graphics g = image.getGraphics();
		// drawn two pixels above the line asked for, clipped to the rect
		font.draw(g, "\u00C1\u00E9", 0, 2, rect(0, 0, 40, 10));
		assertEquals(RED, at(image, 0, 0));
		assertEquals(BLUE, at(image, 5, 0));
		// Clipped to x 0 to 3, the first A shows at x 3 while x 5 stays the image's white, and
		// clipping sets FrameStrip.clipDirty.
		font.draw(g, "AA", 0, 7, rect(0, 5, 4, 5));
		assertEquals(RED, at(image, 3, 5));
		assertEquals(0xFFFFFF, at(image, 5, 5));
		assertTrue(FrameStrip.clipDirty);

		// with no '$' the stand-in is 'X'; with neither, nothing is drawn
		image = Image.createImage(40, 10);
		font("AX").draw(image.getGraphics(), "\u00E9", 0, 2, rect(0, 0, 40, 10));
		assertEquals(GREEN, at(image, 0, 0));
		assertEquals(1, font("A").measure("?A") - font("A").measure("A"));

		// a copy shares the strip; fixed spacing centres each glyph in its cell
		image = Image.createImage(40, 10);
		new BitmapFont(font("AX$")).drawSpaced(image.getGraphics(), "X", 0, 2, rect(0, 0, 40, 10), 8);
		// The 4-wide glyph sits (8 - 4) / 2 = 2 into its 8-pixel cell, leaving x 1 white.
		assertEquals(0xFFFFFF, at(image, 1, 0));
		assertEquals(GREEN, at(image, 2, 0));
	}

	@Test
	public void itemsTakeTheSizeOfWhatTheyShow() {
		Image image = Image.createImage(40, 20);
		Graphics g = image.getGraphics();
		TextItem text = new TextItem(font("AX$"), "AX", 8);
		// Width is measureSpaced of AX at 8, 1 + 2 * 8 = 17, and height is the font's 5; X, in the
		// second cell, covers x 11.
		assertEquals(17, text.bounds.width);
		assertEquals(5, text.bounds.height);
		FrameStrip.clipDirty = true;
		text.bounds.x = 0;
		text.bounds.y = 2;
		text.paint(g);
		assertEquals(GREEN, at(image, 11, 0));

		ImageItem picture = new ImageItem(strip, 2);
		// Frame 2 is blue and 4 wide; placed at x 30, its pixel at 33, 4 is blue.
		assertEquals(4, picture.bounds.width);
		picture.bounds.x = 30;
		picture.paint(g);
		assertEquals(BLUE, at(image, 33, 4));

		// a frame of one pixel: border, the picture inside on its fill, a shadow below right
		FrameItem frame = new FrameItem(strip, 0, 0x0000FE, 0x000001, 0x00FE00, 1);
		// Width is the picture's 4 plus three times the border: 7 for a border of 1, 10 for 2. The
		// border is drawn one pixel outside bounds.x, and the shadow colour shows below right at
		// 15, 17.
		assertEquals(4 + 3, frame.bounds.width);
		frame.bounds.x = 10;
		frame.bounds.y = 10;
		frame.paint(g);
		assertEquals(0x0000FE, at(image, 9, 10));
		assertEquals(RED, at(image, 10, 11));
		assertEquals(0x0000FE, at(image, 9, 16));
		assertEquals(0x000001, at(image, 15, 17));
		assertEquals(4 + 6, new FrameItem(strip, 0, 0, 0, 0, 2).bounds.width);
	}

	@Test
	public void screenScalesFromTheReferenceLayoutStacksClipsAndTellsNewKeys() {
		// 240 by 320 onto 176 by 220, within a pixel toward zero
		assertEquals(175, GameScreen.toScreenX(240));
		assertEquals(-87, GameScreen.toScreenX(-120));
		assertEquals(220, GameScreen.toScreenY(320));
		assertEquals(110, GameScreen.toScreenY(161));

		Rect screen = GameScreen.clipRect, first = rect(1, 1, 5, 5), second = rect(2, 2, 3, 3);
		GameScreen.pushClip(first);
		GameScreen.pushClip(second);
		assertSame(second, GameScreen.clipRect);
		GameScreen.popClip();
		assertSame(first, GameScreen.clipRect);
		GameScreen.popClip();
		// A pop past the pushes leaves the screen's own clip in place.
		GameScreen.popClip();
		assertSame(screen, GameScreen.clipRect);

		int keys = GameScreen.keyState, last = GameScreen.lastKeyState;
		GameScreen.keyState = 0x11;
		GameScreen.lastKeyState = 0x01;
		// A key is just pressed when its bit is set now and clear in the last state: 0x10 is, 0x01
		// was already down, 0x08 is up.
		assertTrue(GameScreen.isKeyJustPressed(0x10));
		assertFalse(GameScreen.isKeyJustPressed(0x01));
		assertFalse(GameScreen.isKeyJustPressed(0x08));
		GameScreen.keyState = keys;
		GameScreen.lastKeyState = last;
	}

	@Test
	public void keyframesScaleTheirTranslationAndAMissingFileGivesNone() {
		// Returns the frame count, 2; translation row 3 is scaled by 6553 / 65536, about a tenth,
		// so 10 becomes just under 1.0; a missing file gives 0.
		assertEquals(2, Renderer3D.loadKeyframes("/keyframes.bin", 0, 0));
		assertEquals(0x10000, Renderer3D.frameMatrices[1][1][1]);
		assertEquals(((10 << 16) * 6553L) >> 16, Renderer3D.frameMatrices[0][3][0]);
		assertEquals(((60 << 16) * 6553L) >> 16, Renderer3D.frameMatrices[1][3][2]);
		assertArrayEquals(new int[] { 100, 200 }, Renderer3D.frameDurations);
		assertEquals(0, Renderer3D.loadKeyframes("/none.bin", 0, 0));
	}

	@Test
	public void stringsFollowTheLocaleThatIsKept() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Strings.locale = 1;
		Strings.writeLocale(new DataOutputStream(bytes));
		Strings.locale = 0;
		// Locale 1 goes out through a stream and back in, so load then gives that locale's
		// strings; an index past the table gives an empty string.
		Strings.readLocale(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		Strings.load("/ml.bin");
		assertEquals("PAUSA", Strings.get(0));
		assertEquals("", Strings.get(999));
		Strings.locale = 0;
		Strings.load("/ml.bin");
		assertEquals("PAUSED", Strings.get(0));
	}

	@Test
	public void soundSwitchedOffPlaysNothingAndAnUnplayableTrackIsSkipped() {
		// While sound is off, play leaves currentMusic at -1; once it is on, track 2 becomes
		// current after the earlier call, and stop clears it again.
		Audio.setEnabled(false);
		assertEquals(-1, Audio.currentMusic);
		Audio.play(0, 2, true);
		assertEquals(-1, Audio.currentMusic);
		Audio.setEnabled(true);
		Audio.play(1, 0, false);
		Audio.play(0, 2, true);
		assertEquals(2, Audio.currentMusic);
		Audio.stop(0);
		assertEquals(-1, Audio.currentMusic);
	}

	@Test
	public void tweenMovesItsElementInTimeAndEndsInPlace() {
		TextItem item = new TextItem(SceneManager.font, "A");
		// After 100 ms the item lies strictly between its ends; after 250 ms the tween has ended,
		// leaving the item exactly at 50, -20 and sceneState at 1.
		MoveTween tween = new MoveTween(0, 200, item, 1, 50, -20);
		Phone.sleep(100);
		tween.update();
		assertTrue(item.bounds.x > 5 && item.bounds.x < 45);
		Phone.sleep(150);
		// its end action ends the scene's slide
		SceneManager.sceneState = 0;
		tween.update();
		assertEquals(1, SceneManager.sceneState);
		assertEquals(50, item.bounds.x);
		assertEquals(-20, item.bounds.y);
	}
}
