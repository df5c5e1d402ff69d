/*
 * Draws and measures text from a strip of glyph images. Each character maps to a frame of the
 * FrameStrip through a table indexed by its code minus the lowest code in the charset. A character
 * with no glyph falls back to the plain capital for common accented Latin capitals, then to '$' or
 * 'X'. measure and draw use each glyph's own width, while measureSpaced and drawSpaced put every
 * character in a fixed-width cell.
 */
package com.dorbeno.j2me.lib.font;

import com.dorbeno.j2me.lib.display.FrameStrip;
import com.dorbeno.j2me.lib.display.IconStrip;
import com.dorbeno.j2me.lib.display.Rect;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap-backed font renderer providing text measurement and drawing.
 * 
 */
public final class BitmapFont
{
	// private variables
	private String		charset;
	private FrameStrip	strip;

	/**
	 * Maps (char - minChar) to a frame index; 0xffff marks codes inside the range that have no
	 * glyph.
	 */
	private char[]		charIndex;
	private char		maxChar		= 0;
	private char		minChar		= 0xff;
	private int			maxHeight	= 0;

	// user-adjustable settings
	public int			letterSpacing	= 1;
	public int			spaceWidth		= 4;

	private int			maxWidth		= 0;
	public int			offsetX			= 0;
	public int			offsetY			= 0;

	private String		fontName;

	// vertical offset applied when drawing glyphs
	private int			baselineOffset	= -2;

	static private int[]		clipBuffer		= new int[4];

	public BitmapFont( IconStrip icons, String name )
	{
		// set up the current font strip
		if ( icons == null )
			return;

		// The charset is taken from a static on IconStrip and then cleared, so it must be set just
		// before each font is built and is not carried over to the next font.
		this.charset = IconStrip.charset;
		IconStrip.charset = null;

		fontName = name;
		strip = icons.getStrip( fontName );

		if ( strip == null )
			return;

		// font width tracking
		for ( char i = 0; i < strip.frameCount; i++ )
			maxWidth = ( strip.frameWidth( i ) > maxWidth ) ? strip.frameWidth( i ) : maxWidth;

		// character index tracking
		for ( char i = 0; i < this.charset.length(); i++ )
		{
			if ( this.charset.charAt( i ) > maxChar )
				maxChar = this.charset.charAt( i );

			if ( this.charset.charAt( i ) < minChar )
				minChar = this.charset.charAt( i );
		}

		// Example: charset "AB" gives minChar 65 and maxChar 66, so the table has two entries, {0,
		// 1}. 'Z' falls outside the table and resolves to 0xffff.
		charIndex = new char[maxChar - minChar + 1];
		for ( char i = 0; i < ( maxChar - minChar ) + 1; i++ )
			charIndex[i] = 0xffff;

		for ( char i = 0; i < this.charset.length(); i++ )
		{
			charIndex[this.charset.charAt( i ) - minChar] = i;
			// Height is taken over the charset's frames only, whereas maxWidth above covers every
			// frame in the strip.
			maxHeight = ( strip.frameHeight( i ) > maxHeight ) ? strip.frameHeight( i ) : maxHeight;
		}
	}

	public BitmapFont( BitmapFont other )
	{
		// Shares the strip and lookup table with other rather than copying them; baselineOffset
		// keeps its default.
		charset = other.charset;

		strip = other.strip;
		maxWidth = other.maxWidth;
		maxChar = other.maxChar;
		minChar = other.minChar;
		charIndex = other.charIndex;
		maxHeight = other.maxHeight;
		letterSpacing = other.letterSpacing;
		spaceWidth = other.spaceWidth;
		offsetX = other.offsetX;
		offsetY = other.offsetY;

		fontName = other.fontName;
	}

	public final short getHeight()
	{
		return ( short ) maxHeight;
	}

	// private methods
	private char glyphIndex( char c )
	{
		// determine the glyph index
		final int index = c - minChar;
		// A code below minChar gives a negative index and a code above maxChar runs past the
		// table; both return 0xffff.
		if ( index >= 0 && index <= maxChar - minChar )
			return charIndex[index];

		return 0xffff;
	}

	private char foldAccent( char c )
	{
		char index = glyphIndex( c );

		// strip accent marks off Latin characters
		if ( index == 0xffff && c != 0 && c != '\t' && c != '\n' && c != 0x1a && c != ' ' )
		{
			// Only uppercase accented forms are mapped. The result can still be 0xffff if the base
			// letter itself has no glyph.
			if ( "\u00C0\u00C1\u00C2\u00C3\u00C4".indexOf( c ) >= 0 )
				return glyphIndex( 'A' );
			else if ( "\u00C8\u00C9\u00CA\u00CB".indexOf( c ) >= 0 )
				return glyphIndex( 'E' );
			else if ( "\u00CC\u00CD\u00CE\u00CF".indexOf( c ) >= 0 )
				return glyphIndex( 'I' );
			else if ( "\u00D2\u00D3\u00D4\u00D5\u00D6".indexOf( c ) >= 0 )
				return glyphIndex( 'O' );
			else if ( "\u00D9\u00DA\u00DB\u00DC".indexOf( c ) >= 0 )
				return glyphIndex( 'U' );
			else if ( "\u00D1".indexOf( c ) >= 0 )
				return glyphIndex( 'N' );
			else if ( "\u00C7".indexOf( c ) >= 0 )
				return glyphIndex( 'C' );

			// unsupported character: fall back to '$', or 'X' if missing
			index = glyphIndex( '$' );
			if ( index == 0xffff )
				index = glyphIndex( 'X' );
			return index;
		}
		return index;
	}

	// width of a string in pixels, using each glyph's own width
	public final short measure( String str )
	{
		int width = 0;
		int length = str.length();

		for ( int i = 0; i < length; i++ )
		{
			char ch;
			// Example: "A B" with glyph widths 5 and 6, spaceWidth 4 and letterSpacing 1 gives
			// 5+1+4+1+6 = 17. Spacing goes between characters, never after the last, and an empty
			// string measures 0.
			if ( ( ch = str.charAt( i ) ) == ' ' )
				width += spaceWidth;
			else
			{
				if ( ( ch = foldAccent( ch ) ) != 0xffff )
					width += strip.frameWidth( ch );
			}

			if ( i < length - 1 )
				width += letterSpacing;
		}

		return ( short ) width;
	}

	public final short measureMaxWidth( String str )
	{
		short width = 0;
		for ( int i = 0; i < str.length(); i++ )
		{
			char ch;
			if ( ( ch = foldAccent( str.charAt( i ) ) ) != 0xffff )
			{
				if ( strip.frameWidth( ch ) > width )
					width = strip.frameWidth( ch );
			}
		}

		return width;
	}

	// measure() a fixed-spacing string
	public final short measureSpaced( String str, int spacing )
	{
		// Every character, space included, takes one cell: "ABC" at spacing 8 with letterSpacing 1
		// gives 3*8 + 2*1 = 26.
		return spacing == 0 ? measure( str ) : ( short ) ( letterSpacing * ( str.length() - 1 ) + ( spacing * str.length() ) );
	}

	// draw a string using each glyph's own width
	public final void draw( Graphics g, String str, int xVal, int yVal, Rect rect )
	{
		// clipBuffer is a shared static, refilled from rect on every call.
		clipBuffer[0] = rect.x;
		clipBuffer[1] = rect.y;
		clipBuffer[2] = rect.width;
		clipBuffer[3] = rect.height;

		int length = str.length();
		int x = xVal;

		for ( int i = 0; i < length; i++ )
		{
			char ch;
			if ( ( ch = str.charAt( i ) ) == ' ' )
				x += spaceWidth;
			else
			{
				if ( ( ch = foldAccent( ch ) ) != 0xffff )
				{
					strip.drawFrame( g, ch, x, yVal + baselineOffset, clipBuffer );
					x += strip.frameWidth( ch );
				}
			}

			x += letterSpacing;
		}
	}

	// draw() a fixed-spacing string, centring each glyph in its cell
	public final void drawSpaced( Graphics g, String str, int xVal, int yVal, Rect rect, int spacing )
	{
		if ( spacing == 0 )
			draw( g, str, xVal, yVal, rect );
		else
		{
			clipBuffer[0] = rect.x;
			clipBuffer[1] = rect.y;
			clipBuffer[2] = rect.width;
			clipBuffer[3] = rect.height;

			int length = str.length();
			int x = xVal;

			for ( int i = 0; i < length; i++ )
			{
				char ch;
				if ( ( ch = str.charAt( i ) ) == ' ' )
					x += spacing;
				else
				{
					if ( ( ch = foldAccent( ch ) ) != 0xffff )
					{
						// Narrower glyphs are centred: spacing 10 and a 6-pixel glyph give excess
						// (10-6)>>1 = 2. A wider glyph starts at the cell's left edge and
						// overflows it.
						int excess = ( spacing > strip.frameWidth( ch ) ) ? ( ( spacing - strip.frameWidth( ch ) ) >> 1 ) : 0;
						strip.drawFrame( g, ch, x + excess, yVal + baselineOffset, clipBuffer );
						x += spacing;
					}
				}

				x += letterSpacing;
			}
		}
	}
}
