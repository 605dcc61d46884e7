/*
 * Keeps a chat client's general settings and connection profiles in two MIDP record stores, and
 * mirrors them in static fields that other code reads and edits directly. In "jmir-m.cfg", record
 * 1 is an index string naming both layout versions, record 2 the selected profile, record 3 the
 * general settings and record 4 the proxy settings. In "jmir-m.prof", record 1 is a name and
 * record-id list and each profile has its own record. loadSettings must run first, since it ends
 * by filling profileRecordIds, which every profile method indexes into; each save method rebuilds
 * one whole record from the current static values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ConfigStore {
	
	// название профиля
	public static String profileName;
	// профиль (данные)
	public static String nick;
	public static String altNick;
	public static String serverHost;
	public static int serverPort;
	public static String password;
	public static String realName;
	public static String channels;
	public static String userName;
	
	/**
	 * Record id in "jmir-m.prof" for each profile index, in index-record order; rebuilt by
	 * loadProfileNames and updateProfileIndex.
	 */
	private static int[] profileRecordIds;
	/**
	 * Index into profileRecordIds, -1 for none; persisted as record 2 of "jmir-m.cfg" and shifted
	 * by updateProfileIndex on removal.
	 */
	static int currentProfile = -1;
	
	// состояние глобальных настроек
	
	public static boolean autoConnect = true; 
	public static boolean showTimestamps = true; 
	public static boolean logChat = true; 
	public static boolean notifyHighlights = true; 
	public static boolean ignoreServerNotices = true; 
	public static boolean reconnectOnKick = true; 
	public static boolean useSsl = false; 
	public static boolean beepOnMention = true; 
	public static boolean showJoinParts = true; 
	public static boolean hideMotd = false; 
	public static boolean useProxy = true; 
	public static boolean logPrivate = true; 
	public static boolean showHostmasks = false; 
	public static boolean colorNicks = true; 
	public static boolean autoAway = false; 
	public static boolean confirmQuit = true; 
	public static boolean confirmClose = true; 
	public static boolean saveHistory = true; 
	public static boolean dockOnStart = true; 
	public static boolean minimizeToTray = false; 
	public static boolean sortUsers = false; 
	public static boolean hideOffline = false; 
	public static boolean showNickList = false; 
	public static boolean keepAlive = true; 
	public static int historySize = 1000; 
	public static int reconnectDelay = 20; 
	public static int pingInterval = 60; 
	public static int maxLines = 100; 
	public static int sortMode = 0; 
	public static String charset = "Windows-1251"; 
	public static String greeting = ""; 
	public static String nickTemplate = "%me%"; 
	public static String messageTemplate = "%b%%c%8,2%nick%%c%%b%, "; 
	public static String timestampFormat = "[h:m:s]"; 
	public static String quitMessage = ""; 
	
	public static boolean proxyEnabled = false; 
	public static String proxyHost = ""; 
	public static String proxyUser = ""; 
	public static int proxyPort = 8080; 
	public static String proxyPassword = ""; 
	public static int proxyTimeout = 10; 
	/**
	 * Layout version of record 3 parsed from the index string; 0 means missing or unreadable,
	 * which makes loadSettings rebuild both stores.
	 */
	private static int cfgVersion;
	/**
	 * Layout version of the profile store; while it is below 1, saveProfile rewrites the index
	 * string.
	 */
	private static int profVersion;
	
	/**
	 * Per-profile values with no named field; being shared statics, a newly saved profile carries
	 * whatever the last loadProfile left here.
	 */
	private static boolean[] profileFlags = new boolean[] {false, false, false};
	private static int[] profileCounters = new int[] {0, 0};
	private static String[] profileTexts = new String[] {"", ""};
	
	/**
	 * Extra general values round-tripped through record 3; boolSettings slots 9 and 6 mirror
	 * showNickList and keepAlive, the rest are only read and written back.
	 */
	private static int[] intSettings = new int[] {0,0,0,0,0};
	private static boolean[] boolSettings = new boolean[] {false, false, false, false, false, false, false, false, false, false};
	private static String[] textSettings = new String[] {"", "", ""};

	public static void loadSettings() {
		try {
			RecordStore rs = RecordStore.openRecordStore("jmir-m.cfg", true);
			String index;
			try {
				// getRecord throws on a new, empty store, so any read failure counts as having no
				// index.
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				index = dis.readUTF();
			} 
			catch(Exception ex) {
				index = ""; // new rms
			}
			// For "jmir-m.cfg#6:jmir-m.prof#1" the text between the first '#' and ':' gives 6;
			// after cutting through ':', the text after '#' gives profVersion 1. A missing marker,
			// or a ':' no later than it, gives 0.
			cfgVersion = index.indexOf("jmir-m.cfg#");
			if (cfgVersion < 0 || index.indexOf(':') <= cfgVersion) {
				cfgVersion = 0;
			} else {
				cfgVersion = TextUtil.parseInt(index.substring(index.indexOf('#')+1, index.indexOf(':')));
			}
			
			// profVersion is parsed only when a config version was found; otherwise it keeps its
			// previous value.
			if (cfgVersion > 0) {
				index = index.substring(index.indexOf(':')+1);
				profVersion = index.indexOf("jmir-m.prof#");
				if (profVersion < 0) {
					profVersion = 0;
				} else {
					profVersion = TextUtil.parseInt(index.substring(index.indexOf('#')+1));
				}
			}
			// With both versions known, records 2 to 4 are read; otherwise both stores are dropped
			// and a fresh layout is written from the current field values.
			if (cfgVersion != 0 && profVersion != 0) {
				
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(2)));
				currentProfile = dis.readInt();
				
				// Fields gated by cfgVersion belong to later layouts, so an older record lacks
				// them and they keep their static defaults; e.g. version 3 reads logPrivate and
				// showHostmasks, skips colorNicks and the block at confirmQuit, and reads
				// sortMode.
				dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(3)));
				
				autoConnect = dis.readBoolean();
				showTimestamps = dis.readBoolean();
				logChat = dis.readBoolean();
				notifyHighlights = dis.readBoolean();
				ignoreServerNotices = dis.readBoolean();
				reconnectOnKick = dis.readBoolean();
				useSsl = dis.readBoolean();
				showJoinParts = dis.readBoolean();
				beepOnMention = dis.readBoolean();
				hideMotd = dis.readBoolean();
				if (cfgVersion >= 2) {
					logPrivate = dis.readBoolean();
					showHostmasks = dis.readBoolean();
				}
                if (cfgVersion >= 4) {
                	colorNicks = dis.readBoolean();
                }
				autoAway = dis.readBoolean();
				if (cfgVersion >= 5) {
					confirmQuit = dis.readBoolean();
					confirmClose = dis.readBoolean();
					if (cfgVersion >= 6) {
						saveHistory = dis.readBoolean();
					}
					dockOnStart = dis.readBoolean();
					minimizeToTray = dis.readBoolean();
					sortUsers = dis.readBoolean();
					hideOffline = dis.readBoolean();
					historySize = dis.readInt();
				}
				
				reconnectDelay = dis.readInt();
				pingInterval = dis.readInt();
				maxLines = dis.readInt();
				if (cfgVersion >= 3) {
					sortMode = dis.readInt();
				}
				charset = dis.readUTF();
				greeting = dis.readUTF();
				nickTemplate = dis.readUTF();
				messageTemplate = dis.readUTF();
				quitMessage = dis.readUTF();
				timestampFormat = dis.readUTF();
				useProxy = dis.readBoolean();
				// The array is read whole, then two slots are copied to named fields; saveSettings
				// copies them back before writing.
				for (int i=0; i<boolSettings.length; ++i) {
					boolSettings[i] = dis.readBoolean();
				}
				showNickList = boolSettings[9];
				keepAlive = boolSettings[6];
				
				for (int i=0; i<intSettings.length; ++i) {
					intSettings[i] = dis.readInt();
				}
				for (int i=0; i<textSettings.length; ++i) {
					textSettings[i] = dis.readUTF();
				}
				
				
				dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(4)));
				proxyEnabled = dis.readBoolean();
				proxyUser = dis.readUTF();
				proxyPort = dis.readInt();
				proxyHost = dis.readUTF();
				proxyPassword = dis.readUTF();
				proxyTimeout = dis.readInt();
				dis.close();
			}
            else {
            	// An open store cannot be deleted, so it is closed first; the profile store is
            	// dropped as well, taking any saved profiles with it.
            	rs.closeRecordStore();
				try {
					RecordStore.deleteRecordStore("jmir-m.cfg");
					RecordStore.deleteRecordStore("jmir-m.prof");
				}
				catch (Exception ex) {
					// ignored: the stores may not exist yet
				}
				
				rs = RecordStore.openRecordStore("jmir-m.cfg", true);
				
				byte[] buf;
				{
					ByteArrayOutputStream oos = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(oos);
					// The assignments inside the expression set cfgVersion to 6 and profVersion to
					// 1, so the save calls below do not rewrite the index again.
					dos.writeUTF("jmir-m.cfg#"+(cfgVersion = 6)+":"+"jmir-m.prof"+'#'+(profVersion = 1));
					buf = oos.toByteArray();
					dos.close();
				}
				rs.addRecord(buf, 0, buf.length);
				
				// In the new store these placeholders become records 2, 3 and 4; the save methods
				// below fill them with setRecord, which needs an existing id.
				buf = new byte[0];
				rs.addRecord(buf, 0, buf.length);
				rs.addRecord(buf, 0, buf.length);
				rs.addRecord(buf, 0, buf.length);

				// These write the current static values, the defaults on a first run, with
				// currentProfile still -1.
				saveCurrentProfile();
				saveSettings();
				saveProxySettings();
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Runs even after a failure above; on a new store profileRecordIds becomes empty and
		// loadProfile(-1) sets the default profile fields.
		loadProfileNames();
		loadProfile(currentProfile);
	}
	
	/**
	 * Record 1 of "jmir-m.prof" is an int count followed by that many name and record-id pairs;
	 * profileRecordIds is refreshed in step with the returned names.
	 */
	public static String[] loadProfileNames() {
		String[] result = null;
		try {
			RecordStore rs = RecordStore.openRecordStore("jmir-m.prof", true);
			if (rs.getNumRecords() == 0) { // NEW RMS ONLY
				// Four zero bytes encode a count of 0, which updateProfileIndex can later extend.
				rs.addRecord(new byte[4], 0, 4);
				rs.closeRecordStore();
				profileRecordIds = new int[0];
				result = new String[0];
			} else {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				rs.closeRecordStore();
				
				int profCount = dis.readInt();
				result = new String[profCount];
				profileRecordIds = new int[profCount];
				for(int i=0; i<result.length; ++i) {
					result[i] = dis.readUTF();
					profileRecordIds[i] = dis.readInt();
				}
				dis.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result; // null when reading failed
	}

	/**
	 * A negative index resets the fields to built-in defaults, an index past the list leaves them
	 * unchanged, and a record id of 0 or less reads nothing.
	 */
	public static void loadProfile(int profileIndex) {
		if (profileIndex < 0) {
			// clean setting
			
			profileName = "";
			nick = "";
			altNick = "";
			serverHost = "irc.uzaomsk.ru";
			serverPort = 6677;
			channels = "";
			password = "";
			realName = "";
			userName = "";
			return;
		}
		if (profileIndex >= profileRecordIds.length) {
			return;
		}
		
		try {
			int recordId = profileRecordIds[profileIndex];
			RecordStore rs = RecordStore.openRecordStore("jmir-m.prof", false);
			if (recordId > 0) {
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(recordId)));
				profileName = dis.readUTF();
				nick = dis.readUTF();
				altNick = dis.readUTF();
				serverHost = dis.readUTF();
				serverPort = dis.readInt();
				
				// Stored channel text is passed through TextUtil.replace with "%n%" and ";" before
				// being kept.
				channels = TextUtil.replace(dis.readUTF(), "%n%", ";");
				password = dis.readUTF();
				realName = dis.readUTF();
				userName = dis.readUTF();
				for (int i=0; i<profileFlags.length; ++i) {
					profileFlags[i] = dis.readBoolean();
				}
				for (int i=0; i<profileCounters.length; ++i) {
					profileCounters[i] = dis.readInt();
				}
				for (int i=0; i<profileTexts.length; ++i) {
					profileTexts[i] = dis.readUTF();
				}
			}
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * An index equal to the list length takes the append branch of updateProfileIndex;
	 * profileRecordIds must already be filled, or this throws outside the try.
	 */
	public static void addProfile() {
		saveProfile(profileRecordIds.length);
	}
	
	/**
	 * Renames the index entry at profileIndex, or appends one when the index is past the end, then
	 * writes the static profile fields into that entry's record.
	 */
	public static void saveProfile(int profileIndex) {
		try {
			RecordStore rs = RecordStore.openRecordStore("jmir-m.prof", false);
			
			updateProfileIndex(rs, profileIndex, profileName);
			
			byte[] buf;
			{
				ByteArrayOutputStream oos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(oos);
				dos.writeUTF(profileName);
				dos.writeUTF(nick);
				dos.writeUTF(altNick);
				dos.writeUTF(serverHost);
				dos.writeInt(serverPort);
				dos.writeUTF(channels);
				dos.writeUTF(password);
				dos.writeUTF(realName);
				dos.writeUTF(userName);
				for (int i=0; i<profileFlags.length; ++i) {
					dos.writeBoolean(profileFlags[i]);
				}
				for (int i=0; i<profileCounters.length; ++i) {
					dos.writeInt(profileCounters[i]);
				}
				for (int i=0; i<profileTexts.length; ++i) {
					dos.writeUTF(profileTexts[i]);
				}
				
				buf = oos.toByteArray();
				dos.close();
			}
			// After updateProfileIndex, a new profile's slot holds the record it just reserved.
			rs.setRecord(profileRecordIds[profileIndex], buf, 0, buf.length);
			
			rs.closeRecordStore();
			
			if (profVersion < 1) {
				writeIndexRecord();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Rewrites record 1 of "jmir-m.cfg" with a fixed index naming the newest layouts, so a record
	 * saved in those layouts is parsed with them on the next load.
	 */
	private static void writeIndexRecord() {
		try {
			RecordStore rs = RecordStore.openRecordStore("jmir-m.cfg", true);
			ByteArrayOutputStream oos;
			DataOutputStream dos;
			byte[] buf;
			{
				oos = new ByteArrayOutputStream();
				dos = new DataOutputStream(oos);
				dos.writeUTF("jmir-m.cfg#6:jmir-m.prof#1");
					
				buf = oos.toByteArray();
			}
			rs.setRecord(1, buf, 0, buf.length);
			dos.close();
			oos.close();
			rs.closeRecordStore();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	/**
	 * Deletes the record, then its index entry, then persists the possibly shifted selection.
	 */
	public static void deleteProfile(int profileIndex) {
		try {
			RecordStore rs = RecordStore.openRecordStore("jmir-m.prof", false);
			rs.deleteRecord(profileRecordIds[profileIndex]);
			updateProfileIndex(rs, profileIndex, null);
			rs.closeRecordStore();
			saveCurrentProfile();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A null name with an index in range removes the entry; a name with an index in range renames
	 * it and keeps its record id; any other index appends the name with a newly reserved record.
	 * Record 1 must already hold a valid list.
	 */
	private static void updateProfileIndex(RecordStore rs, int profileIndex, String newProfileName/*add || remove || rename*/) throws Exception{
		boolean add = false;
		{
			byte[] buf = rs.getRecord(1);
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
			ByteArrayOutputStream oos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(oos);
			int profCount = dis.readInt();
			// E.g. entries A(5), B(6), C(7) with index 1: count becomes 2, slot 0 copies A(5), and
			// at slot 1 B is skipped and C(7) copied.
			if (newProfileName == null && profileIndex >= 0 && profileIndex < profCount) {
				profileRecordIds = new int[--profCount];
			} else
			if (profileIndex >= 0 && profileIndex < profCount) {
				if (newProfileName == null) {
					return;// nothing
				}
			} else {
				add = true;
				++profCount;
				profileRecordIds = new int[profCount];
			}
			
			dos.writeInt(profCount);
	
			int recIdx = 0;
			// When adding, the loop stops one slot early, leaving the last slot for the new name.
			while(recIdx<profCount && (recIdx != profCount-1 || !add)) {
				if (recIdx == profileIndex) {
					if (newProfileName != null) {
						dis.readUTF();
						dos.writeUTF(newProfileName);
						profileRecordIds[recIdx] = dis.readInt();
						dos.writeInt(profileRecordIds[recIdx]);
						++recIdx;
						continue;
					}
					// skip the removed entry; the next one takes its slot
					dis.readUTF();
					dis.readInt();
				}
				dos.writeUTF(dis.readUTF());
				profileRecordIds[recIdx] = dis.readInt();
				dos.writeInt(profileRecordIds[recIdx]);
				++recIdx;
			}
			if (add) {
				dos.writeUTF(newProfileName);
				// getNextRecordID is the id the following addRecord receives, so the entry can
				// name the record before it exists.
				profileRecordIds[recIdx] = rs.getNextRecordID();
				dos.writeInt(profileRecordIds[recIdx]);
				rs.addRecord(new byte[0], 0, 0); // reserve the new profile's record
			}
			buf = oos.toByteArray();
			dis.close();
			dos.close();
			rs.setRecord(1, buf, 0, buf.length);
		}
		// After a removal below the selection the selection moves down with its profile; past the
		// end it moves to the last remaining profile, or to -1 when none remain.
		if (newProfileName == null && profileIndex < currentProfile) {
			// E.g. selection 2 with index 0 removed becomes 1; with three profiles, removing index
			// 2 leaves selection 2, which the clamp below lowers to 1.
			--currentProfile;
		}
		if (currentProfile >= profileRecordIds.length) { //deleted
			currentProfile = profileRecordIds.length-1;
		}
	}
	
	/**
	 * Record 2 must already exist, since setRecord does not create records.
	 */
	public static void saveCurrentProfile() {
		try {
			byte[] buf;
			{
				ByteArrayOutputStream oos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(oos);
				dos.writeInt(currentProfile);
				buf = oos.toByteArray();
				dos.close();
				oos.close();
			}
			RecordStore rs = RecordStore.openRecordStore("jmir-m.cfg", true);
			rs.setRecord(2, buf, 0, buf.length);
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Record 3 is always written in the newest layout, every version-gated field included.
	 */
	public static void saveSettings() {
		try {
			byte[] buf;
			{
				ByteArrayOutputStream oos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(oos);

				dos.writeBoolean(autoConnect);
				dos.writeBoolean(showTimestamps);
				dos.writeBoolean(logChat);
				dos.writeBoolean(notifyHighlights);
				dos.writeBoolean(ignoreServerNotices);
				dos.writeBoolean(reconnectOnKick);
				dos.writeBoolean(useSsl);
				dos.writeBoolean(showJoinParts);
				dos.writeBoolean(beepOnMention);
				dos.writeBoolean(hideMotd);
				dos.writeBoolean(logPrivate);
				dos.writeBoolean(showHostmasks);
                dos.writeBoolean(colorNicks);
				dos.writeBoolean(autoAway);
				
				dos.writeBoolean(confirmQuit);
				dos.writeBoolean(confirmClose);
				dos.writeBoolean(saveHistory);
				dos.writeBoolean(dockOnStart);
				dos.writeBoolean(minimizeToTray);
				dos.writeBoolean(sortUsers);
				dos.writeBoolean(hideOffline);
				dos.writeInt(historySize);
				dos.writeInt(reconnectDelay);
				dos.writeInt(pingInterval);
				dos.writeInt(maxLines);
				dos.writeInt(sortMode);
				dos.writeUTF(charset);
				dos.writeUTF(greeting);
				dos.writeUTF(nickTemplate);
				dos.writeUTF(messageTemplate);
				dos.writeUTF(quitMessage);
				dos.writeUTF(timestampFormat);
				dos.writeBoolean(useProxy);
				boolSettings[9] = showNickList;
				boolSettings[6] = keepAlive;
				for (int i=0; i<boolSettings.length; ++i) {
					dos.writeBoolean(boolSettings[i]);
				}
				for (int i=0; i<intSettings.length; ++i) {
					dos.writeInt(intSettings[i]);
				}
				for (int i=0; i<textSettings.length; ++i) {
					dos.writeUTF(textSettings[i]);
				}
					
				buf = oos.toByteArray();
				dos.close();
				oos.close();
			}
			RecordStore rs = RecordStore.openRecordStore("jmir-m.cfg", true);
			rs.setRecord(3, buf, 0, buf.length);
			rs.closeRecordStore();
			
			// An older index string would make the next load skip fields this record now contains,
			// so the index is rewritten.
			if (cfgVersion < 6) {
				writeIndexRecord();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Record 4 is written in the order loadSettings reads it back.
	 */
	public static void saveProxySettings() {
		try {
			byte[] buf;
			{
				ByteArrayOutputStream oos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(oos);
				dos.writeBoolean(proxyEnabled);
				dos.writeUTF(proxyUser);
				dos.writeInt(proxyPort);
				dos.writeUTF(proxyHost);
				dos.writeUTF(proxyPassword);
				dos.writeInt(proxyTimeout);
				buf = oos.toByteArray();
				dos.close();
				oos.close();
			}
			RecordStore rs = RecordStore.openRecordStore("jmir-m.cfg", true);
			rs.setRecord(4, buf, 0, buf.length);
			rs.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
