/*
 * Tests ConfigStore's static settings and profile list against record stores kept by the emulator.
 * Each test starts from an empty device and a fresh loadSettings. Most tests save values,
 * overwrite the fields in memory and reload, so the checked values must have come from the stores.
 * Helpers write the raw index record and add profiles from the static fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

public class ConfigStoreTest {

	/**
	 * Clears both stores and loads defaults, so each test begins like a first start with no
	 * profile selected.
	 */
	@Before
	public void firstStart() throws Exception {
		Phone.empty();
		ConfigStore.loadSettings();
	}

	@Test
	public void savedSettingsAreReadBackOnTheNextStart() {
		ConfigStore.autoConnect = false;
		ConfigStore.saveHistory = false;
		ConfigStore.historySize = 250;
		ConfigStore.quitMessage = "bye";
		ConfigStore.timestampFormat = "[h:m]";
		ConfigStore.keepAlive = false;
		ConfigStore.showNickList = true;
		ConfigStore.proxyUser = "user";
		ConfigStore.proxyHost = "proxy.test";
		ConfigStore.proxyTimeout = 30;
		ConfigStore.saveSettings();
		ConfigStore.saveProxySettings();

		// These overwrites make the assertions below prove that loadSettings read the saved
		// record.
		ConfigStore.autoConnect = ConfigStore.saveHistory = ConfigStore.keepAlive = true;
		ConfigStore.historySize = ConfigStore.proxyTimeout = 0;
		ConfigStore.quitMessage = ConfigStore.timestampFormat = ConfigStore.proxyUser = ConfigStore.proxyHost = "";
		ConfigStore.showNickList = false;
		ConfigStore.loadSettings();

		assertFalse(ConfigStore.autoConnect);
		assertFalse(ConfigStore.saveHistory);
		assertEquals(250, ConfigStore.historySize);
		assertEquals("bye", ConfigStore.quitMessage);
		assertEquals("[h:m]", ConfigStore.timestampFormat);
		assertFalse(ConfigStore.keepAlive);
		assertTrue(ConfigStore.showNickList);
		assertEquals("user", ConfigStore.proxyUser);
		assertEquals("proxy.test", ConfigStore.proxyHost);
		assertEquals(30, ConfigStore.proxyTimeout);
	}

	@Test
	public void profilesAreAddedRenamedDeletedAndLoaded() {
		// The channels are written with "%n%" here, and loading the profile later gives them back
		// with ";" in its place, as "#a;#b".
		addProfile("home", "alice", "irc.home.test", "#a%n%#b");
		addProfile("work", "bob", "irc.work.test", "#c");
		addProfile("spare", "carol", "irc.spare.test", "");
		// A profile is renamed by loading it, changing profileName and saving it at the same
		// index.
		ConfigStore.loadProfile(1);
		ConfigStore.profileName = "office";
		ConfigStore.saveProfile(1);
		assertArrayEquals(new String[] {"home", "office", "spare"}, ConfigStore.loadProfileNames());

		ConfigStore.loadProfile(0);
		assertEquals("alice", ConfigStore.nick);
		assertEquals("#a;#b", ConfigStore.channels);

		// Deleting index 0 shifts the later profiles down: office becomes 0 and spare becomes 1.
		ConfigStore.deleteProfile(0);
		assertArrayEquals(new String[] {"office", "spare"}, ConfigStore.loadProfileNames());
		ConfigStore.loadProfile(0);
		assertEquals("office", ConfigStore.profileName);
		assertEquals("bob", ConfigStore.nick);
		assertEquals("irc.work.test", ConfigStore.serverHost);
		ConfigStore.loadProfile(1);
		assertEquals("carol", ConfigStore.nick);
	}

	@Test
	public void savedCurrentProfileIsSelectedAndDeletingTheLastMovesIt() {
		addProfile("home", "alice", "irc.home.test", "");
		addProfile("work", "bob", "irc.work.test", "");
		ConfigStore.currentProfile = 1;
		// The saved index is what loadSettings selects: it loads profile 1 even though
		// currentProfile was reset to 0 and nick cleared.
		ConfigStore.saveCurrentProfile();
		ConfigStore.currentProfile = 0;
		ConfigStore.nick = "";
		ConfigStore.loadSettings();
		assertEquals("bob", ConfigStore.nick);

		// Deleting the selected last profile moves the selection to the one before it. Deleting
		// the only one left gives -1.
		ConfigStore.deleteProfile(1);
		assertEquals(0, ConfigStore.currentProfile);
		ConfigStore.deleteProfile(0);
		assertEquals(-1, ConfigStore.currentProfile);
		assertEquals(0, ConfigStore.loadProfileNames().length);
	}

	@Test
	public void deletingAProfileBelowTheSelectedOneKeepsItSelected() {
		addProfile("home", "alice", "irc.home.test", "");
		addProfile("work", "bob", "irc.work.test", "");
		addProfile("spare", "carol", "irc.spare.test", "");
		ConfigStore.currentProfile = 1;
		ConfigStore.saveCurrentProfile();

		// With profile 1 selected, deleting profile 0 moves the selection to 0. The stored index
		// also becomes 0, since a reload from -1 picks bob.
		ConfigStore.deleteProfile(0);
		assertEquals(0, ConfigStore.currentProfile);
		ConfigStore.currentProfile = -1;
		ConfigStore.loadSettings();
		assertEquals(0, ConfigStore.currentProfile);
		assertEquals("bob", ConfigStore.nick);
	}

	@Test
	public void version1SettingsAreReadAndRaisedToVersion6() throws Exception {
		// Record 1 of the settings store holds the index, which names each store with a version
		// number. Here the settings store is marked version 1.
		writeIndex("jmir-m.cfg#1:jmir-m.prof#1");
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(record);
		// Eleven booleans, with only the first and the last set.
		for (int i=0; i<11; ++i) {
			dos.writeBoolean(i == 0 || i == 10); // autoConnect ... hideMotd, autoAway
		}
		dos.writeInt(5); // reconnectDelay
		dos.writeInt(30); // pingInterval
		dos.writeInt(50); // maxLines
		String[] texts = {"KOI8-R", "hi", "%me%", "%nick%: ", "bye", "[h:m]"};
		for (int i=0; i<texts.length; ++i) {
			dos.writeUTF(texts[i]);
		}
		dos.writeBoolean(false); // useProxy
		// Ten more booleans, with only the seventh set; the test expects keepAlive to read as true
		// after loading.
		for (int i=0; i<10; ++i) {
			dos.writeBoolean(i == 6);
		}
		for (int i=0; i<5; ++i) {
			dos.writeInt(0);
		}
		for (int i=0; i<3; ++i) {
			dos.writeUTF("");
		}
		// The settings themselves go into record 3 of the settings store.
		Phone.setRecord("jmir-m.cfg", 3, record);
		// These fields get values other than their defaults before loading. Afterwards logPrivate,
		// colorNicks and historySize still hold them, while maxLines and timestampFormat come from
		// the record.
		ConfigStore.logPrivate = false;
		ConfigStore.colorNicks = false;
		ConfigStore.historySize = 7;
		ConfigStore.autoAway = false;
		ConfigStore.maxLines = 0;
		ConfigStore.timestampFormat = "";

		ConfigStore.loadSettings();
		assertTrue(ConfigStore.autoConnect);
		assertTrue(ConfigStore.autoAway);
		assertEquals(50, ConfigStore.maxLines);
		assertEquals("KOI8-R", ConfigStore.charset);
		assertEquals("[h:m]", ConfigStore.timestampFormat);
		assertTrue(ConfigStore.keepAlive);
		assertFalse(ConfigStore.logPrivate);
		assertFalse(ConfigStore.colorNicks);
		assertEquals(7, ConfigStore.historySize);

		// Saving rewrites the index with version 6 for the settings store and leaves the profile
		// store at 1.
		ConfigStore.saveSettings();
		assertEquals("jmir-m.cfg#6:jmir-m.prof#1", Phone.readIndex());
	}

	@Test
	public void unreadableIndexWipesBothStores() throws Exception {
		addProfile("home", "alice", "irc.home.test", "");
		// "#x" is not a number. loadSettings then wipes both stores: the profile is gone, the host
		// is back to its default and the index is rewritten.
		writeIndex("jmir-m.cfg#x:jmir-m.prof#1");
		ConfigStore.currentProfile = -1;

		ConfigStore.loadSettings();
		assertEquals(0, ConfigStore.loadProfileNames().length);
		assertEquals("irc.uzaomsk.ru", ConfigStore.serverHost);
		assertEquals("jmir-m.cfg#6:jmir-m.prof#1", Phone.readIndex());
	}

	private static void writeIndex(String index) throws Exception {
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		new DataOutputStream(record).writeUTF(index);
		Phone.setRecord("jmir-m.cfg", 1, record);
	}

	/**
	 * addProfile appends whatever the static fields hold, so they are set first.
	 */
	private static void addProfile(String name, String nick, String host, String channels) {
		ConfigStore.profileName = name;
		ConfigStore.nick = nick;
		ConfigStore.serverHost = host;
		ConfigStore.channels = channels;
		ConfigStore.addProfile();
	}
}
