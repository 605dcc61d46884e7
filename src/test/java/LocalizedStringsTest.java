/*
 * Checks lookups in the shipped strings resource. A missing key returns an error naming the path
 * and key, and an unreadable resource returns an error naming the path.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LocalizedStringsTest {

	@Test
	public void shippedStringsAreLookedUpAndFormatted() {
		Phone.start();
		LocalizedStrings strings = new LocalizedStrings("/lang.txt");
		assertEquals("IRC-\u043a\u043b\u0438\u0435\u043d\u0442", strings.getString("title"));
		assertEquals("Error /lang.txt 'none' not found!", strings.getString("none"));
		assertEquals("\u0421\u0435\u0440\u0432\u0435\u0440: irc.test:6667", strings.getFormattedString("server", "irc.test:6667"));
	}

	@Test
	public void unreadableResourceGivesTheReadErrorText() {
		Phone.start();
		// Whether the file is missing or malformed, every lookup gives the same "Error read" text
		// with the path.
		assertEquals("Error read /none.txt", new LocalizedStrings("/none.txt").getString("ok"));
		assertEquals("Error read /malformed.txt", new LocalizedStrings("/malformed.txt").getString("ok"));
	}
}
