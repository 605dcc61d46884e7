/*
 * Checks that starting the MIDlet on an empty device writes the store index, loads the default
 * server and shows a canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class IrcMidletTest {

	@Test
	public void startOnEmptyDeviceBuildsStoresAndShowsCanvas() throws Exception {
		IrcMidlet midlet = Phone.start();
		// other tests may have run first: start again on an empty device
		Phone.empty();
		// Calling startApp again after empty() replays a first start on a device with no stores.
		midlet.startApp();

		assertEquals("jmir-m.cfg#6:jmir-m.prof#1", Phone.readIndex());
		assertEquals("irc.uzaomsk.ru", ConfigStore.serverHost);
		assertEquals(6677, ConfigStore.serverPort);
		assertTrue(Display.getDisplay(midlet).getCurrent() instanceof Canvas);
	}
}
