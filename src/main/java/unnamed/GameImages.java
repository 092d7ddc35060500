/*
 * Keeps the game's images in static fields that the rest of the program shares, and loads them
 * state by state from PNG resources. loadForState takes a state byte and runs two switches in
 * turn. The first loads images for that state. The second makes sure the shared interface images
 * and titleImage are present. Several fields load only when they are null, so they stay loaded
 * across states until releaseAll clears every field it handles.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class GameImages
{

	public static Image titleImage = null;

	public static Image logoXbImage = null;

	public static Image exitImage = null;

	public static Image timeImage = null;

	public static Image frozenTimeImage = null;

	public static Image mapImage = null;

	public static Image playerImage = null;

	public static Image opponentImage = null;

	public static Image[] chickenImages = null;

	public static Image itemImage = null;

	public static Image[] panelTileImages = null;

	public static Image[] cachedImages = null;

	public static Image[] backImages = null;

	public static Image warImage = null;

	public static Image interfaceImage = null;

	public static Image[] loadingImages = null;

	public static Image[] effectImages = null;

	public static Image[] smallImages = null;

	public static Image[] mediumImages = null;

	public static Image helpImage = null;

	/**
	 * The path becomes "/" + path + ".png", so "time1" loads "/time1.png". On any exception it
	 * prints the path and returns null, so callers may store null in a field or array slot.
	 */
	public static Image loadImage(String path)
	{
		Image img = null;
		try
		{
			img = Image.createImage("/" + path + ".png");
		} catch (Exception e)
		{
			System.out.println("loadImg err0:" + path + ":" + e);
		}
		return img;
	}

	public static void loadForState(byte state)
	{
		// States 9, 11 and 16 are handled by both switches, so their state-specific images load
		// first and titleImage is checked afterwards.
		switch (state)
		{
		case 0:
			// In branded builds state 0 loads "LQ" into titleImage, and the later null checks keep
			// it there instead of "logo".
			if (MainCanvas.brandedBuild)
			{
				titleImage = loadImage("LQ");
			}
			break;
		case 2:

			if (null == titleImage)
			{
				 titleImage = loadImage("logo");
			}

			logoXbImage = loadImage("logoxb");

			// Only slots 0 and 1 are filled here, so chickenImages[2] stays null in this state.
			chickenImages = new Image[3];

			chickenImages[0] = loadImage("chicken");
			chickenImages[1] = loadImage("chicken2");

			break;

		case 9:

			smallImages = new Image[4];
			mediumImages = new Image[4];

			for (int i = 0; i < 4; i++)
			{
				smallImages[i] = loadImage("small" + (i + 1));
				mediumImages[i] = loadImage("m" + (i + 1));
			}

			break;

		case 12:
		case 13:

			// The map loads only when none is held, so a new selectedMap takes effect only after
			// releaseAll. With selectedMap 0 the name is "map1".
			if (null == mapImage)
			{
				mapImage = loadImage("map" + (MainCanvas.selectedMap + 1));
			}

			timeImage = loadImage("time1");

			chickenImages = new Image[3];

			chickenImages[0] = loadImage("chicken");
			chickenImages[1] = loadImage("chicken2");
			chickenImages[2] = loadImage("chicken3");

			playerImage = loadImage(MainCanvas.fighterName(0));
			opponentImage = loadImage(MainCanvas.fighterName(1));

			// State 12 uses the "chicken4" image as itemImage, while state 13 uses "item".
			if (state == 12)
			{
				itemImage = loadImage("chicken4");
			}

			else
			{
				itemImage = loadImage("item");
			}

			break;

		default:
			break;
		}

		switch (state)
		{
		// There is no break before the next group, so states 11 and 16 also run the titleImage
		// check.
		case 11:
		case 16:

			if (null == interfaceImage)
			{
				interfaceImage = loadImage("Interface2");
			}

			if (null == warImage)
			{
				warImage = loadImage("war");
			}

			if (null == backImages)
			{
				backImages = new Image[1];

				backImages[0] = loadImage("back0");
			}

		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 17:

			if (titleImage == null)
			{
				titleImage = loadImage("logo");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Clears the array slots before the arrays themselves, then calls System.gc to request
	 * collection of the dropped images.
	 */
	public static void releaseAll()
	{

		titleImage = null;

		logoXbImage = null;

		timeImage = null;

		mapImage = null;

		playerImage = null;

		opponentImage = null;

		exitImage = null;

		if (cachedImages != null)
		{
			for (int i = 0; i < cachedImages.length; i++)
			{
				cachedImages[i] = null;
			}
		}

		cachedImages = null;

		if (chickenImages != null)
		{
			for (int i = 0; i < chickenImages.length; i++)
			{
				chickenImages[i] = null;
			}
		}

		chickenImages = null;

		itemImage = null;

		if (panelTileImages != null)
		{
			for (int i = 0; i < panelTileImages.length; i++)
			{
				panelTileImages[i] = null;
			}
		}

		panelTileImages = null;

		if (backImages != null)
		{
			for (int i = 0; i < backImages.length; i++)
			{
				backImages[i] = null;
			}
		}

		backImages = null;

		warImage = null;

		interfaceImage = null;

		if (loadingImages != null)
		{
			for (int i = 0; i < loadingImages.length; i++)
			{
				loadingImages[i] = null;
			}
		}

		loadingImages = null;

		if (effectImages != null)
		{
			for (int i = 0; i < effectImages.length; i++)
			{
				effectImages[i] = null;
			}
		}

		effectImages = null;

		if (smallImages != null)
		{
			for (int i = 0; i < smallImages.length; i++)
			{
				smallImages[i] = null;
				// mediumImages is walked with the length of smallImages, which relies on both
				// being created together with four slots, as in state 9.
				mediumImages[i] = null;
			}
		}

		smallImages = null;
		mediumImages = null;

		System.gc();
	}

}
