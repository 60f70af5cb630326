/*
 * Shows a resistor drawn in color bands and lets the user pick each band's color with the arrow
 * keys, printing the resulting resistance and tolerance. The band choices live in bandIndices as
 * positions in per-band name arrays, and colorRgb maps a name to a fill color. Each key press
 * either moves the selection or changes an index through changeValue, and then drawScreen redraws
 * everything into an off-screen image that paint only copies. The constructor loads saved choices
 * before the first draw, and exitApp stores them back before the midlet is destroyed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResistorCanvas extends Canvas
{
	int anchor = Graphics.TOP|Graphics.LEFT;

	/**
	 * Color index for each band, in order: first digit, second digit, multiplier, tolerance and
	 * rating. Each index points into its band's name array below, so the defaults are digits 3 and
	 * 3, multiplier index 2 and tolerance index 1.
	 */
	int[] bandIndices = {3,3,2,1,0};
	/**
	 * The band under the cursor; keyPressed wraps it within 0..3.
	 */
	int selectedBand;

	final String[] colorNames = {"Черный", "Корич", "Красный", "Оранж", "Желтый", "Зеленый", "Голубой", "Фиолет", "Серый", "Белый"};
	final String[] multiplierColors = {"Серебо", "Золото", "Черный", "Корич", "Красный", "Оранж", "Желтый", "Зеленый", "Голубой", "Фиолет", "Серый", "Белый"};
	final String[] toleranceColors = {"---", "Серебо", "Золото", "Корич", "Красный", "Зеленый", "Голубой", "Фиолет", "Серый"};
	final String[] ratingColors = {"Черный", "Корич", "Красный", "Оранж", "Желтый"};
	/**
	 * Percent text by tolerance index, in the same order as toleranceColors; for example, index 3
	 * gives ±1 %.
	 */
	final String[] toleranceValues = {"20", "10", "5", "1", "2", "0,5", "0,25", "0,1", "0,05"};

	private final static int colorRgb(String color)
	{
		final String[] names = {"Черный", "Корич", "Красный", "Оранж", "Желтый", "Зеленый", "Голубой", "Фиолет", "Серый", "Белый", "Серебо", "Золото", "---"};
		final int[] values = {0x000000, 0x683E22, 0xFF0000, 0xFF8000, 0xFFFF00, 0x00FF00, 0x0000FF, 0x800080, 0x808080, 0xFFFFFF, 0xC9C9C9, 0xFFEDA6, 0xFFEFCE};

		// Searches a parallel name table and returns the matching RGB value, or -1 when no name
		// matches.
		for (int i=0; i <= names.length-1; i++) if (names[i] == color) return values[i];
		return -1;
	}

	/**
	 * Needs midlet.alphaLevels to be set already, because it decides whether the tip and marker
	 * overlays are loaded. An image that fails to load leaves its field null.
	 */
	public ResistorCanvas(start midlet)
	{
		this.midlet = midlet;
		setFullScreenMode(false);

		// Artwork path by screen width.
		String path;
		// Below 176 pixels wide, the smaller artwork and the narrow layout in drawScreen are used;
		// drawScreen checks the same threshold.
		if (getWidth() < 176) path = "/128"; else path = "/176";

		// Initialize we don't change it in other places.
		buffer = Image.createImage(getWidth(), getHeight());
		bufferGraphics = buffer.getGraphics();

		// Get images.
		try
		{
			bandImage = Image.createImage(new StringBuffer().append(path).append("/r").toString());
		}
		catch (Exception e) {}

		if (midlet.alphaLevels > 254)
		{
			try
			{
				tipImage = Image.createImage(new StringBuffer().append(path).append("/p").toString());
			}
			catch (Exception e) {}

			try
			{
				markerImage = Image.createImage(new StringBuffer().append(path).append("/s").toString());
			}
			catch (Exception e) {}
		}

		// Settings are loaded before the first draw so the saved bands appear at once.
		loadSettings();
		drawScreen();
	}

	Image buffer;
	Graphics bufferGraphics;

	Image bandImage;
	Image tipImage;
	Image markerImage;

	start midlet;


	/**
	 * Repaints the whole screen into buffer and then requests a repaint; every state change ends
	 * here.
	 */
	private void drawScreen()
	{
		bufferGraphics.setColor(0xFAFFFD); // Background.
		bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
		boolean supportsAlpha = false;
		if (midlet.alphaLevels > 254) supportsAlpha = true;

		// Highlighted band.
		bufferGraphics.setColor(0xFAFFBB);
		// The highlight column follows the band rectangles drawn below. On the narrow layout, band
		// 1 starts at 40+9=49, covering the rectangle at 50; the wide layout uses 12-pixel steps
		// from 60.
		if (getWidth() < 176) bufferGraphics.fillRect(40+(9*selectedBand), 0, 8, getHeight()); else bufferGraphics.fillRect(60+(12*selectedBand), 0, 8, getHeight());

		// Credits.
		bufferGraphics.setColor(0);
		bufferGraphics.drawString("Официальный сайт", 10, 10, anchor);
		if (getWidth() < 176)
			bufferGraphics.drawString("http://resistor.example", 10, 22, anchor);
		else
			bufferGraphics.drawString("http://resistor.example", 10, 28, anchor);

		String selectedColorName = "";
		int colorIndex = bandIndices[selectedBand];
		// Each band reads its own name array, because the multiplier, tolerance and rating bands
		// have different color sets.
		if (selectedBand == 0) selectedColorName = colorNames[colorIndex]; else if (selectedBand == 1) selectedColorName = colorNames[colorIndex]; else if (selectedBand == 2) selectedColorName = multiplierColors[colorIndex]; else if (selectedBand == 3) selectedColorName = toleranceColors[colorIndex]; else if (selectedBand == 4) selectedColorName = ratingColors[colorIndex];

		String resistanceString;
		// The two digit bands are joined as text, and then the multiplier adds zeros and a prefix.
		// For example, indices 4 and 7 with multiplier 5 give "47 k", and the ohm sign is appended
		// afterwards.
		resistanceString = new StringBuffer().append(bandIndices[0]).append(bandIndices[1]).toString();

		// Silver and gold (indices 0 and 1) give sub-ohm values with the m prefix; for example, 33
		// with silver becomes "330 m", which is 0.33.
		if (bandIndices[2] == 0) resistanceString = new StringBuffer().append(resistanceString).append("0 m").toString(); // Silver
		else if (bandIndices[2] == 1) resistanceString = new StringBuffer().append(resistanceString).append("00 m").toString(); // Gold
		else if (bandIndices[2] == 2) resistanceString = new StringBuffer().append(resistanceString).append("").toString(); // Black
		else if (bandIndices[2] == 3) resistanceString = new StringBuffer().append(resistanceString).append("0").toString(); // Brown
		else if (bandIndices[2] == 4) resistanceString = new StringBuffer().append(resistanceString).append("00").toString(); // Red
		else if (bandIndices[2] == 5) resistanceString = new StringBuffer().append(resistanceString).append(" k").toString(); // Orange
		else if (bandIndices[2] == 6) resistanceString = new StringBuffer().append(resistanceString).append("0 k").toString(); // Yellow
		else if (bandIndices[2] == 7) resistanceString = new StringBuffer().append(resistanceString).append("00 k").toString(); // Green
		else if (bandIndices[2] == 8) resistanceString = new StringBuffer().append(resistanceString).append(" M").toString(); // Blue
		else if (bandIndices[2] == 9) resistanceString = new StringBuffer().append(resistanceString).append("0 M").toString(); // Purple
		else if (bandIndices[2] == 10) resistanceString = new StringBuffer().append(resistanceString).append("00 M").toString(); // Gray
		else if (bandIndices[2] == 11) resistanceString = new StringBuffer().append(resistanceString).append(" G").toString(); // White

		// The append is wrapped so that a failure keeps the string without the unit sign.
		try { resistanceString = new StringBuffer().append(resistanceString).append('Ω').toString(); } catch (Exception e) {}

		if (getWidth() < 176)
		{
			bufferGraphics.drawString(selectedColorName, 9, 86, anchor);
			if (bandIndices[0] != 0) // No value is shown while the first band is black.
			{
				bufferGraphics.drawString(resistanceString, 62, 86, anchor);
				// The tolerance band's index is used directly as an index into toleranceValues.
				bufferGraphics.drawString(new StringBuffer().append("±").append(toleranceValues[bandIndices[3]]).append(" %").toString(), 62, 100, anchor);
			}

			// The swatch under the name uses the selected band's color, looked up by its name.
			bufferGraphics.setColor(colorRgb(selectedColorName));
			if (bufferGraphics.getColor() == 0xFFEFCE) bufferGraphics.setColor(0); // For transparent.
			bufferGraphics.fillRect(8, 100, 49, 10);

			bufferGraphics.drawRect(7, 85, 50, 35); // Selected color frame.
			bufferGraphics.drawRect(60, 85, 50, 35); // Resistance frame.

			// The tip and marker images are drawn only when they were loaded, which requires more
			// than 254 alpha levels.
			if (supportsAlpha) bufferGraphics.drawImage(tipImage, 6, 41, anchor); // Tip for band image.
			bufferGraphics.drawImage(bandImage, 5, 40, anchor); // Band image.

			// Four band rectangles sit 9 pixels apart over the band image; the rating band gets no
			// rectangle.
			bufferGraphics.setColor(colorRgb(colorNames[bandIndices[0]]));
			bufferGraphics.fillRect(41, 42, 6, 20);

			bufferGraphics.setColor(colorRgb(colorNames[bandIndices[1]]));
			bufferGraphics.fillRect(50, 42, 6, 20);

			bufferGraphics.setColor(colorRgb(multiplierColors[bandIndices[2]]));
			bufferGraphics.fillRect(59, 42, 6, 20);

			bufferGraphics.setColor(colorRgb(toleranceColors[bandIndices[3]]));
			bufferGraphics.fillRect(68, 42, 6, 20);

			if (supportsAlpha) bufferGraphics.drawImage(markerImage, 20, 40, anchor); // Marker for bands image.
		}
		else
		{
			bufferGraphics.drawString(selectedColorName, 10, 117, anchor);
			if (bandIndices[0] != 0) // No value is shown while the first band is black.
			{
				bufferGraphics.drawString(resistanceString, 87, 117, anchor);
				bufferGraphics.drawString(new StringBuffer().append("±").append(toleranceValues[bandIndices[3]]).append(" %").toString(), 87, 132, anchor);
			}

			bufferGraphics.setColor(colorRgb(selectedColorName));
			if (bufferGraphics.getColor() == 0xFFEFCE) bufferGraphics.setColor(0); // For transparent.
			bufferGraphics.fillRect(8, 135, 69, 10);

			bufferGraphics.drawRect(7, 115, 69, 45); // Selected color frame.
			bufferGraphics.drawRect(85, 115, 69, 45); // Resistance frame.

			if (supportsAlpha) bufferGraphics.drawImage(tipImage, 10, 51, anchor); // Tip for band image.
			bufferGraphics.drawImage(bandImage, 10, 50, anchor); // Band image.

			// The wide layout draws the same four rectangles, taller and 12 pixels apart.
			bufferGraphics.setColor(colorRgb(colorNames[bandIndices[0]]));
			bufferGraphics.fillRect(60, 52, 8, 30);

			bufferGraphics.setColor(colorRgb(colorNames[bandIndices[1]]));
			bufferGraphics.fillRect(72, 52, 8, 30);

			bufferGraphics.setColor(colorRgb(multiplierColors[bandIndices[2]]));
			bufferGraphics.fillRect(84, 52, 8, 30);

			bufferGraphics.setColor(colorRgb(toleranceColors[bandIndices[3]]));
			bufferGraphics.fillRect(96, 52, 8, 30);

			if (supportsAlpha) bufferGraphics.drawImage(markerImage, 30, 50, anchor); // Marker for bands image.
		}

		// This only schedules paint, which copies the finished buffer.
		repaint();
	}

	/**
	 * Reads record 1 as five band indices followed by the selected band. A missing store, or a
	 * record of any length other than 6, leaves the defaults unchanged.
	 */
	private void loadSettings()
	{
		RecordStore record = null;
		try
		{
			record = RecordStore.openRecordStore("\u03A9", false);
			byte[] data;

			data = record.getRecord(1);
			if (data.length == 6)
			{
				for (int i=0; i <= 4; i++) bandIndices[i] = data[i];
				selectedBand = data[5];
			}
		}
		catch (Exception e) {}

		// Closed in its own try block, because record stays null when opening the store failed.
		try { record.closeRecordStore(); } catch (Exception e) {}
	}

	/**
	 * Writes the same six-byte layout that loadSettings reads; every index fits in a byte because
	 * the largest is 11.
	 */
	private void saveSettings()
	{
		RecordStore record = null;
		byte[] data = new byte[6];

		for (int i=0; i <= 4; i++) data[i] = (byte)bandIndices[i];
		data[5] = (byte)selectedBand;

		try
		{
			record = RecordStore.openRecordStore("\u03A9", true);

			// The first record added gets id 1, which later saves overwrite and loadSettings
			// reads.
			if (record.getNumRecords() < 1) record.addRecord(data, 0, data.length);
			else record.setRecord(1, data, 0, data.length);
		}
		catch (Exception e) {}

		try { record.closeRecordStore(); } catch (Exception e) {}
	}

	protected final void paint(Graphics g)
	{
		// All drawing happens in drawScreen, so painting is a plain copy of the buffer.
		g.drawImage(buffer, 0, 0, anchor);
	}

	public final void exitApp()
	{
		// Settings are saved before notifyDestroyed so the choices are restored on the next start.
		saveSettings();
		midlet.notifyDestroyed();
	}

	/**
	 * Steps the selected band's index down or up and wraps it within that band's name array. The
	 * first band skips index 0.
	 */
	private void changeValue(boolean increase)
	{
		if (!increase)
		{
			bandIndices[selectedBand]--;

			// For example, the first band at 1 going down reaches 0 and jumps to 9, so it cycles
			// through 1..9.
			if ((selectedBand == 0)&(bandIndices[selectedBand] == 0)) bandIndices[selectedBand] = colorNames.length-1; // First band can't be black (res = 0).
		}
		else bandIndices[selectedBand]++;

		int maxIndex = 0;

		if (selectedBand == 0) maxIndex = colorNames.length; else if (selectedBand == 1) maxIndex = colorNames.length; else if (selectedBand == 2) maxIndex = multiplierColors.length; else if (selectedBand == 3) maxIndex = toleranceColors.length; else if (selectedBand == 4) maxIndex = ratingColors.length;
		// maxIndex is the last valid index: 9 for the digits, 11 for the multiplier and 8 for the
		// tolerance.
		maxIndex--;

		if (bandIndices[selectedBand] > maxIndex) bandIndices[selectedBand] = 0;
		else if (bandIndices[selectedBand] < 0) bandIndices[selectedBand] = maxIndex;

		// Wrapping up from 9 lands on 0, so the first band moves on to 1.
		if ((selectedBand == 0)&(bandIndices[selectedBand] == 0)) bandIndices[selectedBand]++; // First band can't be black (res = 0).
	}

	protected final void keyPressed(int keyCode)
	{
		int gameAction;
		// getGameAction rejects invalid key codes with an exception. The value -999 matches no
		// action, so such a key is ignored.
		try { gameAction = getGameAction(keyCode); } catch (Exception e) { gameAction = -999; }

		// LEFT and RIGHT move the selection, UP lowers the selected index and DOWN raises it.
		if (gameAction == Canvas.LEFT) selectedBand--;
		else if (gameAction == Canvas.RIGHT) selectedBand++;
		else if (gameAction == Canvas.UP) changeValue(false);
		else if (gameAction == Canvas.DOWN) changeValue(true);

		// The selection wraps over bands 0..3.
		if (selectedBand > 3) selectedBand = 0;
		else if (selectedBand < 0) selectedBand = 3;

		// Redraws after every key, even when nothing changed.
		drawScreen();
	}
}
