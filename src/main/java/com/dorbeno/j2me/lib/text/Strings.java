package com.dorbeno.j2me.lib.text;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The game's text in the current language. The file holds the number of
 * strings a language as a short, then each language's strings in turn, each
 * as writeUTF writes it.
 */
public final class Strings {
	// the current language: 0 English, 1 Spanish
	public static int locale = 0;

	private static String[] strings = new String[0];

	public static void load(String path) {
		DataInputStream in = new DataInputStream(Strings.class.getResourceAsStream(path));
		try {
			int count = in.readShort();
			for (int i = 0; i < count * locale; i++)
				in.readUTF();
			String[] loaded = new String[count];
			for (int i = 0; i < count; i++)
				loaded[i] = in.readUTF();
			strings = loaded;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static String get(int id) {
		return id < strings.length ? strings[id] : "";
	}

	public static void readLocale(DataInputStream in) throws IOException {
		locale = in.readByte();
	}

	public static void writeLocale(DataOutputStream out) throws IOException {
		out.writeByte(locale);
	}
}
