/*
 * Checks BitmapFont's width measurement and drawing through the emulator. font() starts the shared
 * Phone host and loads the glyph data and image. draw renders a string into a 30x20 off-screen
 * image whose clip covers only a vertical band. It then returns the pixels for the tests to
 * inspect.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import DrawControls.BitmapFont;

public class BitmapFontTest {

	/**
	 * Resources and images need the emulator running, so Phone.start comes first.
	 */
	private static BitmapFont font() {
		Phone.start();
		BitmapFont font = new BitmapFont("/font.dat");
		font.loadImage("/font.png");
		return font;
	}

	private static int[] draw(BitmapFont font, String s, int clipX, int clipWidth, int shade) {
		Image image = Image.createImage(30, 20);
		Graphics g = image.getGraphics();
		g.setClip(clipX, 0, clipWidth, 20);
		font.drawString(g, 0, 0, s, shade);
		// drawString must leave the caller's clip as it found it.
		assertEquals(clipX, g.getClipX());
		assertEquals(clipWidth, g.getClipWidth());
		int[] pixels = new int[30*20];
		// With a scan length of 30, pixel i lies at x = i%30 and y = i/30.
		image.getRGB(pixels, 0, 30, 0, 0, 30, 20);
		return pixels;
	}

	@Test
	public void measureWidthSumsTheAdvances() {
		BitmapFont font = font();
		assertTrue(font.measureWidth("W") > font.measureWidth("i"));
		// Width is the sum of the per-character advances: W, the non-ASCII letter and W again
		// gives 2*W plus the letter.
		assertEquals(2*font.measureWidth("W") + font.measureWidth("\u0436"), font.measureWidth("W\u0436W"));
		// Each of CR and LF measures as wide as a space.
		assertEquals(2*font.measureWidth(" "), font.measureWidth("\r\n"));
		// A character the font lacks adds nothing to the width.
		assertEquals(0, font.measureWidth("\u0100"));
	}

	@Test
	public void drawStringPaintsTheShadeInsideTheClipOnly() {
		int[] pixels = draw(font(), "WWWW", 5, 10, 9);
		boolean inked = false;
		for (int i=0; i<pixels.length; ++i) {
			int x = i%30;
			// Alpha is masked off, and any pixel that is not white counts as ink.
			if ((pixels[i] & 0xFFFFFF) != 0xFFFFFF) {
				// Shade 9 draws in 0xFF4444, and every inked pixel falls inside the clip band from
				// x=5 up to 14.
				assertEquals(0xFF4444, pixels[i] & 0xFFFFFF);
				assertTrue(x >= 5 && x < 15);
				inked = true;
			}
		}
		assertTrue(inked);
	}

	@Test
	public void quoteGlyphsDrawLikeTheAsciiQuotes() {
		BitmapFont font = font();
		int[] single = draw(font, "'", 0, 30, 0);
		int[] dbl = draw(font, "\"", 0, 30, 0);
		// The two quote renderings must differ, or the comparisons below would prove nothing.
		assertFalse(Arrays.equals(single, dbl));
		// 0x91 and 0x93 are the Windows-1252 codes of the opening quotes
		assertArrayEquals(single, draw(font, "\u0091", 0, 30, 0));
		assertArrayEquals(dbl, draw(font, "\u0093", 0, 30, 0));
	}
}
