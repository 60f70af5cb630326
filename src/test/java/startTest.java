/*
 * Starts the MIDlet without a window before each test, sends game-action key presses straight to
 * its canvas, and checks the canvas fields, the pixels and text of its off-screen buffer, and the
 * six-byte record written on exit. The helpers share the midlet and canvas fields. current() must
 * refresh these after every start, because restart() launches a new MIDlet instance while the
 * in-memory record store stays. Tests chain through that store: they exit or call save(), then
 * restart() shows what the next launch reads back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.impl.SoftButton;

/**
 * Runs the MIDlet in MicroEmulator without a window: each test starts it anew on a 176 by 176
 * pixel screen with 256 alpha levels and an empty in-memory record store.
 */
public class startTest
{
	start midlet;
	ResistorCanvas canvas;

	@Before
	public void startPhone()
	{
		// The last argument names the MIDlet class to launch. The system class loader lets the
		// test cast to the same start and ResistorCanvas classes the emulator runs.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "start"});
		current();
	}

	private void restart()
	{
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		current();
	}

	private void current()
	{
		midlet = (start) MIDletBridge.getCurrentMIDlet();
		canvas = midlet.canvas;
	}

	private void press(int gameAction, int times)
	{
		// getKeyCode maps the game action to this device's key. Calling keyPressed directly
		// applies each press before the loop goes on.
		for (int i = 0; i < times; i++) canvas.keyPressed(canvas.getKeyCode(gameAction));
	}

	private int pixel(int x, int y)
	{
		int[] rgb = new int[1];
		canvas.buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Drops the alpha byte so results compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	/**
	 * Whether the drawn buffer holds text at x, y: over a strip of 44 pixels its black pixels are
	 * those of the same text drawn alone.
	 */
	private boolean shows(String text, int x, int y)
	{
		// Only 44 pixels from x are compared, so longer text is checked only in part. x + 44 must
		// also stay inside the screen or getRGB throws.
		int width = 44, height = Font.getDefaultFont().getHeight();
		// A new mutable image starts white, so its only black pixels are the text's, at the same
		// coordinates as on the canvas.
		Image expected = Image.createImage(canvas.getWidth(), canvas.getHeight());
		expected.getGraphics().drawString(text, x, y, Graphics.TOP|Graphics.LEFT);
		int[] want = new int[width*height], got = new int[width*height];
		expected.getRGB(want, 0, width, x, y, width, height);
		canvas.buffer.getRGB(got, 0, width, x, y, width, height);
		// Pixels count only as black or not, so colours around the text don't matter, but the text
		// must be drawn in black.
		for (int i = 0; i < want.length; i++) if (((want[i] & 0xFFFFFF) == 0) != ((got[i] & 0xFFFFFF) == 0)) return false;
		return true;
	}

	private void save(byte[] data) throws Exception
	{
		// Each call adds another record, so saved() fails if a store is saved into twice.
		RecordStore store = RecordStore.openRecordStore("\u03A9", true);
		store.addRecord(data, 0, data.length);
		store.closeRecordStore();
	}

	private byte[] saved() throws Exception
	{
		// Opening with false throws if no store exists. Requiring exactly one record makes an exit
		// that appends instead of replacing fail here.
		RecordStore store = RecordStore.openRecordStore("\u03A9", false);
		assertEquals(1, store.getNumRecords());
		byte[] data = store.getRecord(1);
		store.closeRecordStore();
		return data;
	}

	@Test
	public void startShowsTheDefaultBandsWithKoniec() throws Exception
	{
		// Waits up to 100 × 20 ms = 2 s, since the canvas may become current after startup
		// returns.
		for (int i = 0; i < 100 && midlet.display.getCurrent() != canvas; i++) Thread.sleep(20);
		assertSame(canvas, midlet.display.getCurrent());
		boolean koniec = false;
		// The exit command must sit on one of the device's soft buttons.
		for (int i = 0; i < DeviceFactory.getDevice().getSoftButtons().size(); i++)
			koniec |= ((SoftButton) DeviceFactory.getDevice().getSoftButtons().elementAt(i)).getCommand() == midlet.exitCommand;
		assertTrue(koniec);

		assertTrue(shows("Официальный сайт", 10, 10));
		assertTrue(shows("Оранж", 10, 117));
		assertEquals(0xFF8000, pixel(10, 137));
		// Default bands orange, orange, black, silver give digits 3 and 3 and a multiplier of one,
		// so 33 Ω at ±10 %.
		assertTrue(shows("33Ω", 87, 117));
		assertTrue(shows("±10 %", 87, 132));
		// The four band swatches lie at x 61, 73, 85 and 97 on row 60.
		assertEquals(0xFF8000, pixel(61, 60));
		assertEquals(0xFF8000, pixel(73, 60));
		assertEquals(0x000000, pixel(85, 60));
		assertEquals(0xC9C9C9, pixel(97, 60));
	}

	@Test
	public void leftAndRightPickBandsZeroToThreeAndWrap()
	{
		press(Canvas.RIGHT, 3);
		assertEquals(3, canvas.selectedBand);
		// Above the fourth band a top pixel turns 0xFAFFBB once it is selected.
		assertEquals(0xFAFFBB, pixel(103, 2));
		press(Canvas.RIGHT, 1);
		assertEquals(0, canvas.selectedBand);
		press(Canvas.LEFT, 1);
		assertEquals(3, canvas.selectedBand);
		assertTrue(shows("Серебо", 10, 117));
	}

	@Test
	public void upAndDownStepThroughEachBandsTableAndWrapButTheFirstIsNeverBlack()
	{
		// UP lowers the index: two presses take 3 to 1, and one more skips 0 and wraps to 9.
		press(Canvas.UP, 2);
		assertEquals(1, canvas.bandIndices[0]);
		press(Canvas.UP, 1);
		assertEquals(9, canvas.bandIndices[0]);
		press(Canvas.DOWN, 1);
		assertEquals(1, canvas.bandIndices[0]);

		// The other bands wrap at the last index of their own tables: digits, multiplier, tolerance.
		int[] lastIndex = {9, 9, 11, 8};
		for (int band = 1; band <= 3; band++)
		{
			press(Canvas.RIGHT, 1);
			// As many UP presses as the current index bring any band to 0, whatever its default.
			press(Canvas.UP, canvas.bandIndices[band]);
			assertEquals(0, canvas.bandIndices[band]);
			press(Canvas.UP, 1);
			assertEquals(lastIndex[band], canvas.bandIndices[band]);
			press(Canvas.DOWN, 1);
			assertEquals(0, canvas.bandIndices[band]);
		}
		// The loop ends with band 3 selected at index 0, labelled "---" with a black swatch.
		assertTrue(shows("---", 10, 117));
		assertEquals(0x000000, pixel(10, 137));
	}

	@Test
	public void theValueReadsDigitsMultiplierAndTolerance() throws Exception
	{
		// Indices go 3→4, 3→7, 2→5 and 1→2: digits 4 and 7, multiplier index 5 (× 1000), tolerance
		// index 2.
		press(Canvas.DOWN, 1);
		press(Canvas.RIGHT, 1);
		press(Canvas.DOWN, 4);
		press(Canvas.RIGHT, 1);
		press(Canvas.DOWN, 3);
		press(Canvas.RIGHT, 1);
		press(Canvas.DOWN, 1);
		assertTrue(shows("47 kΩ", 87, 117));
		assertTrue(shows("±5 %", 87, 132));
		press(Canvas.LEFT, 1);
		// Five UP presses take the multiplier index from 5 to 0, so 47 × 0.01 = 0.47 Ω, shown in
		// milliohms.
		press(Canvas.UP, 5);
		assertTrue(shows("470 mΩ", 87, 117));

		// Only a saved record can make the first band black: then no value is shown.
		save(new byte[] {0, 4, 5, 2, 0, 0});
		restart();
		assertTrue(shows("Черный", 10, 117));
		assertTrue(shows("", 87, 117));
		assertTrue(shows("", 87, 132));
	}

	@Test
	public void koniecSavesTheBandsAsRecordOneAndEnds() throws Exception
	{
		press(Canvas.RIGHT, 1);
		press(Canvas.DOWN, 1);
		midlet.commandAction(midlet.exitCommand, canvas);
		// Bytes 0 to 4 are the five band indices, with band 1 raised from 3 to 4, and byte 5 is
		// the selected band.
		assertArrayEquals(new byte[] {3, 4, 2, 1, 0, 1}, saved());
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());

		restart();
		press(Canvas.RIGHT, 1);
		midlet.commandAction(midlet.exitCommand, canvas);
		// The restart restored band 1 as selected, so one RIGHT makes it 2. Only one record
		// remains, so the exit replaced it.
		assertArrayEquals(new byte[] {3, 4, 2, 1, 0, 2}, saved());
	}

	@Test
	public void theNextStartRestoresASixByteRecordOnly() throws Exception
	{
		press(Canvas.LEFT, 1);
		press(Canvas.DOWN, 2);
		midlet.commandAction(midlet.exitCommand, canvas);
		restart();
		// All indices and selected band 3 come back, and tolerance index 3 reads ±1 %.
		assertArrayEquals(new int[] {3, 3, 2, 3, 0}, canvas.bandIndices);
		assertEquals(3, canvas.selectedBand);
		assertTrue(shows("±1 %", 87, 132));

		RecordStore.deleteRecordStore("\u03A9");
		save(new byte[] {4, 7, 5, 2, 0});
		restart();
		// The five-byte record is ignored whole: indices fall back to their defaults and band 0 is
		// selected.
		assertArrayEquals(new int[] {3, 3, 2, 1, 0}, canvas.bandIndices);
		assertEquals(0, canvas.selectedBand);
	}

	@Test
	public void narrowScreensUseTheSmallLayoutAndFewAlphaLevelsNoOverlays()
	{
		assertNotNull(canvas.tipImage);
		assertNotNull(canvas.markerImage);

		// The phone keeps its display between tests, so it is set back afterwards.
		DeviceDisplayImpl display = (DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay();
		// Width and alpha levels both change before the restart, so this does not tell which one
		// drops the overlays.
		display.setDisplayPaintable(new Rectangle(0, 0, 128, 160));
		display.setNumAlphaLevels(16);
		try
		{
			restart();
			assertEquals(128, canvas.getWidth());
			assertEquals(100, canvas.bandImage.getWidth());
			assertNull(canvas.tipImage);
			assertNull(canvas.markerImage);
			assertTrue(shows("Оранж", 9, 86));
			assertTrue(shows("33Ω", 62, 86));
			assertTrue(shows("±10 %", 62, 100));
			assertEquals(0xFAFFBB, pixel(44, 2));
			assertEquals(0xFF8000, pixel(42, 50));
			assertEquals(0xC9C9C9, pixel(69, 50));
		}
		finally
		{
			// Runs even when an assertion fails.
			display.setDisplayPaintable(new Rectangle(0, 0, 176, 176));
			display.setNumAlphaLevels(256);
		}
	}
}
