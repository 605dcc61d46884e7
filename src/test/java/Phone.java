import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts IrcMidlet once in MicroEmulator's headless host, record stores in memory, for the whole
 * test run: the host keeps its state in statics.
 */
final class Phone {

	private static IrcMidlet midlet;

	/**
	 * The host keeps its state in statics, so it is started once and shared by every test.
	 */
	static synchronized IrcMidlet start() {
		if (midlet == null) {
			// The system class loader is the one the tests' own classes come from.
			Headless.main(new String[] {"--usesystemclassloader", "--quiet", "IrcMidlet"});
			midlet = (IrcMidlet) MIDletBridge.getCurrentMIDlet();
		}
		return midlet;
	}

	/** Deletes both stores, as on a new device, and selects no profile, as a new start has it. */
	static void empty() throws Exception {
		start();
		// listRecordStores gives null, not an empty array, when no store exists.
		String[] names = RecordStore.listRecordStores();
		for (int i=0; names != null && i<names.length; ++i) {
			// the host closes a store at its first close, however often it was opened
			RecordStore.openRecordStore(names[i], false).closeRecordStore();
			// A store must be closed before deleteRecordStore accepts it.
			RecordStore.deleteRecordStore(names[i]);
		}
		// currentProfile lives in a static, not in a store, so wiping the stores leaves it set.
		ConfigStore.currentProfile = -1;
	}

	static String readIndex() throws Exception {
		// false means the store must already exist; no empty store is created.
		RecordStore rs = RecordStore.openRecordStore("jmir-m.cfg", false);
		String index = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readUTF();
		rs.closeRecordStore();
		return index;
	}

	static void setRecord(String store, int id, ByteArrayOutputStream data) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, false);
		// setRecord needs a record with this id to exist already.
		rs.setRecord(id, data.toByteArray(), 0, data.size());
		rs.closeRecordStore();
	}
}
