package com.dorbeno.j2me.lib.display;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

// A loaded set of named strips: each name is a PNG in the resources, cut into its count of frames.
public final class IconStrip {
	// the characters of the next font's frames in order; the font takes and clears it
	public static String charset;

	private String[] names;
	private FrameStrip[] strips;

	public IconStrip(String[] names, int[] frameCounts) {
		this.names = names;
		strips = new FrameStrip[names.length];
		for (int i = 0; i < names.length; i++) {
			// "font" loads "/font.png". A missing or undecodable image leaves the slot null, and
			// getStrip returns that null.
			Image image = loadImage("/" + names[i] + ".png");
			if (image != null)
				strips[i] = new FrameStrip(image, frameCounts[i]);
		}
	}

	// the strip of that name, or null where it is missing
	public final FrameStrip getStrip(String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name))
				return strips[i];
		}
		return null;
	}

	public static Image loadImage(String path) {
		InputStream in = IconStrip.class.getResourceAsStream(path);
		try {
			// A missing resource gives a null stream, so createImage throws and this returns null;
			// closing the null stream is caught too.
			return Image.createImage(in);
		} catch (Exception e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
}
