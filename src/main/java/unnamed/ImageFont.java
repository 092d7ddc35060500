package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font renderer for J2ME.
 * 
 * <p>
 * Supports multi-glyph characters (composed of multiple images from a font
 * sheet), a global spacing between characters, and configurable baselines.
 * </p>
 * 
 * <p>
 * The bitmap font is read from a binary stream that holds the glyph table, the
 * font geometry, the character table and, at its end, the font sheet image
 * with all characters arranged in it.
 * </p>
 * 
 * <p>
 * The class provides a public {@link #drawString(Graphics, String, int, int, int)}
 * method for rendering Strings.
 * </p>
 * 
 */
public final class ImageFont
{
	// CHARACTER TABLE

	/** Total number of glyphs in the font. */
	public int glyphCount;

	/** Table of glyphs. Each entry contains {srcX, srcY, w, h, renderX, renderY}. */
	public short[][] glyphs;

	/** Total number of characters in the font. */
	public int charCount;

	/** Characters supported by the font (in ascending order). */
	public char[] chars;

	/** Sequence of glyph indices that comprise each character, read back as unsigned bytes. */
	public byte[][] charGlyphs;

	// FONT SHEET

	/** Bitmap with all the glyphs arranged in it. */
	public Image sheet;

	// GLOBAL GEOMETRY

	/** Distance from the top of a line to its baseline. */
	public int lineHeight;

	/** Standard horizontal spacing between characters. */
	public int charSpacing;

	/** Number of pixels below the baseline. */
	public int descent;

	/** Standard width for a space character. */
	public int spaceWidth;

	/**
	 * Leaves every table null and every metric zero; the fields are public, so a caller can fill
	 * them in directly before drawing.
	 */
	public ImageFont()
	{

	}

	/**
	 * Creates a new ImageFont, loading it from a binary stream from its
	 * beginning. The stream is closed afterwards.
	 * 
	 * @param fontInput
	 *            stream with the font data
	 */
	public ImageFont(DataInputStream fontInput)
	{
		// Any read or image-decoding failure is caught and printed, so the object can come out
		// partly filled, e.g. glyphs loaded but sheet still null.
		try
		{
			// version
			fontInput.readByte();

			// glyphs
			glyphCount = fontInput.readUnsignedByte();
			// The glyph count is one unsigned byte, so a font holds at most 255 glyphs.
			glyphs = new short[glyphCount][6];
			for (int i = 0; i < glyphCount; i++)
			{
				// Source x, y, width and height are unsigned bytes (0..255); the two render
				// offsets that follow are signed (-128..127).
				glyphs[i][0] = (short) fontInput.readUnsignedByte();
				glyphs[i][1] = (short) fontInput.readUnsignedByte();
				glyphs[i][2] = (short) fontInput.readUnsignedByte();
				glyphs[i][3] = (short) fontInput.readUnsignedByte();
				glyphs[i][4] = (short) fontInput.readByte();
				glyphs[i][5] = (short) fontInput.readByte();
			}

			// geometry
			lineHeight = fontInput.readUnsignedByte();
			// Signed, so a negative value pulls characters closer together.
			charSpacing = fontInput.readByte();
			descent = fontInput.readUnsignedByte();
			spaceWidth = fontInput.readUnsignedByte();

			// character sequences
			charCount = fontInput.readUnsignedByte();
			chars = new char[charCount];
			charGlyphs = new byte[charCount][];
			for (int i = 0; i < charCount; i++)
			{
				// character
				chars[i] = fontInput.readChar();

				// glyph list for character
				int glyphLen = fontInput.readUnsignedByte();
				charGlyphs[i] = new byte[glyphLen];
				for (int j = 0; j < glyphLen; j++)
				{
					charGlyphs[i][j] = fontInput.readByte();
				}
			}

			ByteArrayOutputStream memOut = new ByteArrayOutputStream();
			// Everything left after the character table is taken as the sheet image. This relies
			// on available() reporting the whole remainder and read() returning it in one call, so
			// the image must be the last block in the stream.
			byte[] buf = new byte[fontInput.available()];
			int r = fontInput.read(buf);
			memOut.write(buf, 0, r);
			buf = memOut.toByteArray();

			sheet = Image.createImage(buf, 0, buf.length);
			memOut.close();
			fontInput.close();

		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Measures by the first glyph only. A space falls back to spaceWidth only when the font has no
	 * ' ' entry; any other unknown character counts as 0.
	 */
	private int getCharWidth(char character)
	{
		// get the first glyph of this character's image sequence
		short[] glyph;
		if ((glyph = findGlyph(character, 0)) == null)
		{
			if (character == ' ')
			{
				return spaceWidth;
			}
			System.out.println("Character " + character + " not found");
			return 0;
		} else
		{
			return glyph[2];
		}
	}

	private short[] findGlyph(char character, int indexOffset)
	{
		// find character list entry for this character
		int listIndex;
		if ((listIndex = binarySearch(character, 0, chars.length - 1)) == -1)
		{
			return null;
		}

		// indexOffset must be below the length of that character's glyph sequence.
		return glyphs[charGlyphs[listIndex][indexOffset] & 0xFF];
	}

	/**
	 * Finds the character list index for a given character.
	 * 
	 * @param character
	 *            character to be found
	 * @param min
	 *            minimum index to search
	 * @param max
	 *            maximum index to search
	 * @return index of the character's glyph entry in the character list; -1
	 *         for characters that don't exist in the font
	 */
	private int binarySearch(char character, int min, int max)
	{
		// Recursion depth is about log2(charCount), at most 8 for 255 characters.
		if (max < min)
		{
			return -1;
		}

		// find the middle element in the interval
		int mid = (min + max) / 2;
		if (chars[mid] == character)
		{
			// element found
			return mid;
		}

		// element not found yet; calculate the left and right subintervals
		if (character < chars[mid])
		{
			// search the left subinterval
			return binarySearch(character, min, mid - 1);
		}
		// search the right subinterval
		return binarySearch(character, mid + 1, max);
	}

	/**
	 * Draws a character at a given position in a Graphics object.
	 * 
	 * @param g
	 *            Graphics object
	 * @param character
	 *            character to be drawn
	 * @param x
	 *            horizontal drawing position of the character in the
	 *            Graphics object
	 * @param y
	 *            vertical position of the character's baseline in the Graphics
	 *            object
	 * @return total character width
	 */
	private int drawChar(Graphics g, char character, int x, int y)
	{
		// check if it's a space character
		if (character == ' ')
		{
			// return space entry width
			return spaceWidth;
		}

		// find character list entry for this character
		int listIndex;
		// A space never reaches this lookup: it returns spaceWidth above, even when the font has a
		// ' ' entry.
		if ((listIndex = binarySearch(character, 0, chars.length - 1)) == -1)
		{
			return 0;
		}

		// render glyphs
		byte[] glyph = charGlyphs[listIndex];
		// All glyphs of a character share the same x and y, and the widest one sets the advance,
		// e.g. widths 6 and 8 give 8. The sequence needs at least one glyph.
		int width = drawGlyph(g, glyphs[glyph[0] & 0xFF], x, y);
		for (int i = 1; i < glyph.length; i++)
		{
			width = Math.max(width, drawGlyph(g, glyphs[glyph[i] & 0xFF], x, y));
		}
		return width;
	}

	/**
	 * Calculates the horizontal length of a array of characters when drawn
	 * using this font.
	 * 
	 * @param text
	 *            character array to be measured
	 * @return text length for the given character array
	 */
	private int textWidth(char[] text)
	{
		// n characters give the sum of their widths plus (n-1)*charSpacing, e.g. widths 5, 6 and 7
		// with spacing 1 give 19.
		int x = 0;

		// measure each character
		if (text.length < 1)
		{
			return 0;
		}
		x += getCharWidth(text[0]);

		for (int i = 1; i < text.length; i++)
		{
			x += getCharWidth(text[i]) + charSpacing;
		}

		return x;
	}

	/**
	 * Draws a glyph from the font sheet to a Graphics object, using a given
	 * glyph descriptor.
	 * 
	 * @param g
	 *            Graphics object
	 * @param glyph
	 *            glyph descriptor
	 * @param x
	 *            horizontal drawing position before the glyph's render offset
	 * @param y
	 *            vertical drawing position before the glyph's render offset
	 * @return total character width
	 */
	private int drawGlyph(Graphics g, short[] glyph, int x, int y)
	{
		// set clipping region
		x -= glyph[4];
		// Render offsets are subtracted, so positive values move the glyph up and left of the pen
		// position.
		y -= glyph[5];
		// The clip limits the full-sheet draw to one glyph cell. It replaces the caller's clip and
		// is not restored.
		g.setClip(x, y, glyph[2], glyph[3]);

		// draw the pixels
		g.drawImage(sheet, x - glyph[0], y - glyph[1], Graphics.LEFT
				| Graphics.TOP);

		// return character width
		return glyph[2];
	}

	/**
	 * Draws a text string to a Graphics object.
	 * 
	 * @param g
	 *            Graphics object
	 * @param text
	 *            string to be drawn
	 * @param x
	 *            anchor x component (as defined in the Graphics class)
	 * @param y
	 *            anchor y component (as defined in the Graphics class)
	 * @param anchor
	 *            anchor constants (as defined in the Graphics class)
	 */
	public final int drawString(Graphics g, String text, int x, int y,
			int anchor)
	{
		int totalWidth = 0;
		char[] textChars;
		int baseLine = lineHeight;

		textChars = text.toCharArray();

		// With lineHeight 12, TOP at y=10 puts the baseline at 22. BASELINE, or no vertical flag,
		// leaves y as the baseline.
		if ((anchor & Graphics.TOP) != 0)
		{
			y += baseLine;
		} else if ((anchor & Graphics.BOTTOM) != 0)
		{
			y -= descent;
		} else if ((anchor & Graphics.VCENTER) != 0)
		{
			y += (baseLine / 2);
		}

		// horizontal text alignment
		if ((anchor & Graphics.RIGHT) != 0)
		{
			// right alignment
			totalWidth = textWidth(textChars);
			x -= totalWidth;
		} else if ((anchor & Graphics.HCENTER) != 0)
		{
			// text length from left coordinates
			totalWidth = textWidth(textChars);

			// horizontal position for the text
			x -= totalWidth / 2;
		}

		// Also taken when the measured width is 0 (empty or all-unknown text). This branch returns
		// one charSpacing more than textWidth, because it adds spacing after the last character
		// too.
		if (totalWidth == 0)
		{
			// width not measured yet: accumulate it while drawing
			for (int i = 0; i < textChars.length; i++)
			{
				// draw a character
				totalWidth += drawChar(g, textChars[i], x + totalWidth, y)
						+ charSpacing;
			}
		}

		else
		{
			// width already measured: advance the drawing position
			for (int i = 0; i < textChars.length; i++)
			{
				// draw a character
				x += drawChar(g, textChars[i], x, y) + charSpacing;
			}
		}

		return totalWidth;
	}

}
