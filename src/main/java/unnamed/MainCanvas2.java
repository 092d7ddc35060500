package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas2 extends Canvas

{

	static
	{
		int[] colors =
		{ 0x00000000, 0x00FF0000, 0x0000FF00, 0x000000FF, 0x00FFFF00, 0x00FF00FF,
				0x0000FFFF, 0x00FFFFFF, 0x00888888, 0x00123456 };

		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

		new Random(System.currentTimeMillis());
	}

	public MainCanvas2()
	{
		setFullScreenMode(true);

	}

	public final void paint(Graphics g)
	{
	}

	/**
	 * Breaks lines after the latest space or period; if the current line has none, it cuts just
	 * before the character that overflows. An empty string gives zero lines.
	 */
	public static String[] wrapText(String string, int lineWidth, Font font)
	{
		int charIdx = 0, lineIdx = 0, curPos = 0, nextPos = 0, stringLen = string
				.length();
		char actualChar = 0;
		Vector lines = new Vector();

		for (charIdx = 0; charIdx < stringLen; charIdx++)
		{
			boolean divideLine = false;

			actualChar = string.charAt(charIdx);

			// The last character always closes the final line, so text narrower than lineWidth
			// comes back as one line.
			if (charIdx == (stringLen - 1))
			{
				// if the actualChar is the last one, save the current line &
				// exit
				nextPos = charIdx + 1;
				divideLine = true;
			} else
			{
				if (actualChar == ' ' || actualChar == '.')
				{
					lineIdx = charIdx; // set break position in char symbols
				}

				if (font.substringWidth(string, curPos,
						(charIdx - curPos) + 1) >= lineWidth)
				{
					if (actualChar == ' ' || actualChar == '.')
					{
						// The space or period stays at the end of the line it closes.
						nextPos = charIdx + 1;
					} else
					{

						if (lineIdx <= curPos)
						{
							// No break point on this line, so the word is split at the overflowing
							// character.
							nextPos = charIdx;
						}

						else
						{
							nextPos = lineIdx + 1;
						}
					}
					divideLine = true;
				}
			}

			if (divideLine)
			{
				String line = string.substring(curPos, nextPos);

				lines.addElement(line);
				curPos = nextPos;
			}

		}

		String[] stringLines = new String[lines.size()];

		lines.copyInto(stringLines);

		return stringLines;
	}

}
