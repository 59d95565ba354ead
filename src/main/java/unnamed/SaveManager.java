package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import game.GameCanvas;
import game.GameUtils;

/**
 * High-level save system manager.
 */
public final class SaveManager {

	/** Short array read from a saved game record. */
	public static short[] savedVarValues;
	/** Int 2D array read from a saved game record. */
	public static int[][] savedTable;
	/** Per-slot copies of the first bytes of each saved game record. */
	public static byte[][] slotBuffers = new byte[2][36];
	/** Slot availability flags (true = has save). */
	public static boolean[] slotSaved = new boolean[2];
	/** Saved player hero state. */
	public static PlayerHero savedState;
	/** Item uids read from a goods record (4 slots). */
	public static int[] savedSkillIds = new int[4];

	/* ══════════════════════════════════════════════════════════════════════
	 *  PUBLIC API
	 * ══════════════════════════════════════════════════════════════════════ */

	/**
	 * Check both save slots. Returns boolean[2] indicating which slots have
	 * saved data and copies the start of each into slotBuffers.
	 */
	public static boolean[] loadAllSlots() {
		// Cleared first so a slot that has since been emptied reads false instead of keeping an
		// earlier result.
		for (int i = 0; i < slotSaved.length; i++) {
			slotSaved[i] = false;
		}

		byte[] data;
		// readRecordBytes gives null for a missing store, an empty store or a record cleared by
		// deleteSlot, so all three count as no save.
		if ((data = readRecordBytes("anHei_GAME_1", 1)) != null) {
			slotSaved[0] = true;
			// The record must be at least 36 bytes long: nine header ints written first by
			// buildSaveData (two stats, tick count, five equipment ids, stage index), 9 × 4 = 36.
			System.arraycopy(data, 0, slotBuffers[0], 0, slotBuffers[0].length);
		}
		if ((data = readRecordBytes("anHei_GAME_2", 1)) != null) {
			slotSaved[1] = true;
			System.arraycopy(data, 0, slotBuffers[1], 0, slotBuffers[1].length);
		}

		// -1 marks "not read yet"; a goods record read later replaces it, using 0 for an empty
		// button.
		for (int i = 0; i < savedSkillIds.length; i++) {
			savedSkillIds[i] = -1;
		}
		// Restores the purchase flags and Actor.maxLevel; with no record they keep their current
		// values.
		readRecord("anHei_HAVED_BUY");
		return slotSaved;
	}

	/**
	 * Save a slot (0=game state + goods combined).
	 * Writes both "anHei_GAME_N" and "anHei_GOODS_N" records.
	 */
	public static void saveSlot(int slotId) {
		// Slot 0 is the first slot; every other id maps to the second.
		if (slotId == 0) {
			saveRecord("anHei_GAME_1");
			saveRecord("anHei_GOODS_1");
		} else {
			saveRecord("anHei_GAME_2");
			saveRecord("anHei_GOODS_2");
		}
	}

	/**
	 * Load a slot (0=game state + goods).
	 * Reads both game and goods records.
	 */
	public static void loadSlot(int slotId) {
		if (slotId == 0) {
			readRecord("anHei_GAME_1");
			readRecord("anHei_GOODS_1");
		} else {
			readRecord("anHei_GAME_2");
			readRecord("anHei_GOODS_2");
		}
	}

	/**
	 * Delete a slot by clearing its records.
	 */
	public static void deleteSlot(int slotId) {
		if (slotId == 0) {
			clearRecord("anHei_GAME_1");
			clearRecord("anHei_GOODS_1");
		} else {
			clearRecord("anHei_GAME_2");
			clearRecord("anHei_GOODS_2");
		}
	}

	/* ══════════════════════════════════════════════════════════════════════
	 *  SAVE / LOAD RECORD IMPLEMENTATION
	 * ══════════════════════════════════════════════════════════════════════ */

	/**
	 * Save current game state to a named RMS record.
	 * Builds the save data byte array for the record type,
	 * then writes it with writeRecord().
	 *
	 * @param recordName RMS record name (e.g. "anHei_GAME_1")
	 */
	public static boolean saveRecord(String recordName) {
		try {
			// Runs for every record type, before any bytes are built.
			GameCanvas.recordEntities(GameCanvas.stageIndex);

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);

			byte[] data = buildSaveData(recordName, bytes, out);

			writeRecord(recordName, 1, data);
			bytes.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Build save data based on record name type.
	 * Called by saveRecord(). Each record type writes different parts of game state.
	 */
	private static byte[] buildSaveData(String recordName, ByteArrayOutputStream bytes, DataOutputStream out) throws IOException {
		byte[] data;
		// Field order must match readSaveData exactly. The stream holds no field names, so any
		// change must be made on both sides.
		if (recordName.equals("anHei_GAME_1") || recordName.equals("anHei_GAME_2")) {
				Actor actor = GameCanvas.hero;
				out.writeInt(actor.stats[19]);
				out.writeInt(actor.stats[14]);
				out.writeInt(GameCanvas.tickCount);
				// Equipment slots store the item id, not the uid; a uid of 0 or below is written
				// as -1.
				if (actor.stats[20] > 0) {
					out.writeInt(Equipment.getIdFromUid(actor.stats[20]));
				} else {
					out.writeInt(-1);
				}
				if (actor.stats[21] > 0) {
					out.writeInt(Equipment.getIdFromUid(actor.stats[21]));
				} else {
					out.writeInt(-1);
				}
				if (actor.stats[22] > 0) {
					out.writeInt(Equipment.getIdFromUid(actor.stats[22]));
				} else {
					out.writeInt(-1);
				}
				if (actor.stats[23] > 0) {
					out.writeInt(Equipment.getIdFromUid(actor.stats[23]));
				} else {
					out.writeInt(-1);
				}
				if (actor.stats[24] > 0) {
					out.writeInt(Equipment.getIdFromUid(actor.stats[24]));
				} else {
					out.writeInt(-1);
				}
				out.writeInt(GameCanvas.stageIndex);
				GameUtils.writeShortArray(ConstData.varValues, out);
				// One short per entry from index 1, so rewards.length - 1 shorts; 1234 only holds
				// the place of a null entry. The reader needs the same table length to stay
				// aligned. If the table is null, nothing is written here.
				if (QuestTable.rewards != null) {
					for (int i = 1; i < QuestTable.rewards.length; i++) {
						if (QuestTable.rewards[i] != null) {
							out.writeShort(QuestTable.rewards[i].status);
						} else {
							out.writeShort(1234);
						}
					}
				}
				GameUtils.writeShortArray(ConstData.constShorts, out);
				GameUtils.writeIntArray(GameCanvas.hero.stats, out);
				GameUtils.writeIntArray(GameCanvas.hero.bonuses, out);
				GameUtils.writeIntMatrix(GameCanvas.pathPoints, out);
				out.writeInt(actor.extraA);
				out.writeInt(actor.extraB);
				GameCanvas.writeSavedTable(out);
				GameUtils.writeByteMatrix(GameCanvas.slotTable, out);
				out.writeInt(GameCanvas.hoverIndex);
				out.writeInt(GameCanvas.pressIndex);
				out.flush();
				data = bytes.toByteArray();
				// Keeps the slot header copy in step with the record just built, without rereading
				// the store.
				if (recordName.equals("anHei_GAME_1")) {
					System.arraycopy(data, 0, slotBuffers[0], 0, slotBuffers[0].length);
				} else {
					System.arraycopy(data, 0, slotBuffers[1], 0, slotBuffers[1].length);
				}
			} else if (recordName.equals("anHei_GOODS_1") || recordName.equals("anHei_GOODS_2")) {
				PlayerHero savedState = GameCanvas.hero;
				PlayerHero.saveActiveItems(out);
				PlayerHero.saveBagItems(out);
				PlayerHero.saveStoreItems(out);
				PlayerHero.saveInventoryItems(out);
				PlayerHero.saveEquipItems(out);
				// Keep this call between the equipment and reserve writes; readSaveData calls
				// onSessionEnd at the same point.
				PlayerHero.onSessionStart();
				PlayerHero.saveReserveItems(out);
				// One int per button, -1 when empty. readSaveData reads savedSkillIds.length (4)
				// ints, so the count must match.
				for (int i = 0; i < GameCanvas.buttons.length; i++) {
					if (GameCanvas.buttons[i].getItem() != null) {
						out.writeInt(GameCanvas.buttons[i].getItem().getUid());
					} else {
						out.writeInt(-1);
					}
				}
				out.flush();
				data = bytes.toByteArray();
			} else if (recordName.equals("anHei_CONFIG")) {
				// These three record types are saved as zero-length records.
				data = bytes.toByteArray();
			} else if (recordName.equals("anHeiEVIL_HUNTER2_CLEAR_GAME")) {
				data = bytes.toByteArray();
			} else if (recordName.equals("anHei_JOIN")) {
				data = bytes.toByteArray();
			} else if (recordName.equals("anHei_HAVED_BUY")) {
				// 7 bytes: boolean (1), int (4), boolean (1), boolean (1), read back in this order
				// by readSaveData.
				out.writeBoolean(GameCanvas.hasPurchased);
				out.writeInt(Actor.maxLevel);
				out.writeBoolean(GameCanvas.hasUnlimited);
				out.writeBoolean(GameCanvas.hasRevived);
				data = bytes.toByteArray();
			} else {
				data = null;
			}
		return data;
	}

	/**
	 * Write a byte array to an RMS record.
	 * Opens store, adds dummy record if empty, sets record data, closes.
	 *
	 * @param recordName    record store name
	 * @param recordIndex   id of record to update; replaced by the new id when the store is empty
	 * @param data          byte array to write
	 */
	private static boolean writeRecord(String recordName, int recordIndex, byte[] data) {
		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore(recordName, true)) == null) {
				return false;
			}

			// A new store has no record to set, so a one-byte placeholder is added and its id used
			// instead; in a fresh store that id is 1, the id readRecordBytes reads.
			if (store.getNumRecords() <= 0) {
				recordIndex = store.addRecord(new byte[] { 0 }, 0, 1);
			}

			store.setRecord(recordIndex, data, 0, data.length);
			store.closeRecordStore();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Load game state from a named RMS record.
	 * Reads record contents, parses them sequentially via DataInputStream,
	 * and restores game state for the record type.
	 *
	 * @param recordName RMS record name (e.g. "anHei_GAME_1")
	 */
	public static boolean readRecord(String recordName) {
		try {
			byte[] data;
			// With no record data, all game state is left untouched and false is returned.
			if ((data = readRecordBytes(recordName, 1)) == null) {
				return false;
			}

			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			readSaveData(recordName, in);

			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Read save data from RMS and apply to game state.
	 * Called by readRecord(). Each record type reads different parts.
	 */
	private static boolean readSaveData(String recordName, DataInputStream in) throws IOException {
		 if (recordName.equals("anHei_GAME_1") || recordName.equals("anHei_GAME_2")) {
				// Always a new PlayerHero, so nothing from a previous load carries over.
				if (savedState == null) {
					savedState = new PlayerHero();
				} else {
					savedState = null;
					savedState = new PlayerHero();
				}
				// stats[19] and stats[14] are skipped; the full stats array read below holds the
				// same values.
				in.readInt();
				in.readInt();
				GameCanvas.tickCount = in.readInt();
				savedState.stats[20] = in.readInt();
				savedState.stats[21] = in.readInt();
				savedState.stats[22] = in.readInt();
				savedState.stats[23] = in.readInt();
				savedState.stats[24] = in.readInt();
				GameCanvas.stageIndex = in.readInt();
				// Read into savedVarValues, not back into ConstData.varValues.
				savedVarValues = GameUtils.readShortArray(in);
				// Must consume rewards.length - 1 shorts, as written; a null entry still reads its
				// short to stay aligned.
				for (int i = 1; i < QuestTable.rewards.length; i++) {
					if (QuestTable.rewards[i] != null) {
						QuestTable.rewards[i].status = in.readShort();
					} else {
						in.readShort();
					}
				}
				ConstData.constShorts = GameUtils.readShortArray(in);
				savedState.stats = GameUtils.readIntArray(in);
				savedState.bonuses = GameUtils.readIntArray(in);
				if (savedTable != null) {
					savedTable = null;
				}
				// The matrix written from GameCanvas.pathPoints comes back into savedTable.
				savedTable = GameUtils.readIntMatrix(in);
				savedState.extraA = in.readInt();
				savedState.extraB = in.readInt();
				GameCanvas.readSavedTable(in);
				if (GameCanvas.slotTable != null) {
					GameCanvas.slotTable = null;
				}
				GameCanvas.slotTable = GameUtils.readByteMatrix(in);
				GameCanvas.hoverIndex = in.readInt();
				GameCanvas.pressIndex = in.readInt();
			} else if (recordName.equals("anHei_GOODS_1") || recordName.equals("anHei_GOODS_2")) {
				int value;
				PlayerHero savedState = SaveManager.savedState;
				PlayerHero.loadActiveItems(in);
				PlayerHero savedStateB = SaveManager.savedState;
				PlayerHero.loadBagItems(in);
				PlayerHero savedStateC = SaveManager.savedState;
				PlayerHero.loadStoreItems(in);
				PlayerHero savedStateD = SaveManager.savedState;
				PlayerHero.loadInventoryItems(in);
				PlayerHero savedStateE = SaveManager.savedState;
				PlayerHero.loadEquipItems(in);
				PlayerHero savedStateF = SaveManager.savedState;
				PlayerHero.onSessionEnd();
				PlayerHero savedStateG = SaveManager.savedState;
				PlayerHero.loadReserveItems(in);
				for (int i = 0; i < savedSkillIds.length; i++) {
					// -1 (empty button) becomes 0, so after a goods read 0 means empty and -1
					// means not read.
					if ((value = in.readInt()) == -1) {
						savedSkillIds[i] = 0;
					} else {
						savedSkillIds[i] = value;
					}
				}
			} else if (recordName.equals("anHei_CONFIG")) {

			} else if (recordName.equals("anHeiEVIL_HUNTER2_CLEAR_GAME")) {

			} else if (recordName.equals("anHei_JOIN")) {

			} else if (recordName.equals("anHei_HAVED_BUY")) {
				GameCanvas.hasPurchased = in.readBoolean();
				Actor.maxLevel = in.readInt();
				GameCanvas.hasUnlimited = in.readBoolean();
				GameCanvas.hasRevived = in.readBoolean();
			}
		return true;
	}

	/**
	 * Read raw bytes from an RMS record.
	 * Called by readRecord() and loadAllSlots().
	 *
	 * @param recordName record store name
	 * @param recordId   unused; record 1 is always read
	 * @return byte array or null
	 */
	private static byte[] readRecordBytes(String recordName, int recordId) {
		try {
			RecordStore store;
			// Opening with create=true makes an empty store when none exists; it is closed again
			// and null returned. Record 1 is read whatever recordId is.
			if ((store = RecordStore.openRecordStore(recordName, true)) == null || store.getNumRecords() <= 0) {
				if (store != null) {
					store.closeRecordStore();
				}
				return null;
			}

			byte[] record = store.getRecord(1);
			store.closeRecordStore();
			return record;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Clear/reset an RMS record.
	 * Called by deleteSlot().
	 */
	private static void clearRecord(String recordName) {
		try {
			RecordStore store;
			if ((store = RecordStore.openRecordStore(recordName, true)) != null && store.getNumRecords() > 0) {
				// Empties record 1 instead of deleting the store. getRecord then returns null, so
				// the slot reads as unsaved.
				store.setRecord(1, null, 0, 0);
			}
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
