/*
 * Reads and writes record 1 of a named record store through data streams. A single shared instance
 * buffers writes in memory between beginWrite and commitWrite, and reads from a copy of the record
 * loaded by beginRead until endRead. hasRecord checks for the record without keeping the store
 * open. The read and write helpers catch their exceptions, so a failed read returns false or 0.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SaveStream {
	private static SaveStream instance;
	private ByteArrayOutputStream byteOut;
	private ByteArrayInputStream byteIn;
	private DataOutputStream dataOut;
	private DataInputStream dataIn;
	private String recordName;

	public static SaveStream getInstance() {
		if (instance == null) {
			instance = new SaveStream();
		}
		return instance;
	}

	private SaveStream() {
	}

	public static boolean hasRecord(String name) {
		byte[] data = null;
		try {
			RecordStore store;
			// Opening with create set to true turns an unknown name into an empty store, so a
			// missing save shows up here as zero records.
			if ((store = RecordStore.openRecordStore(name, true)) == null || store.getNumRecords() <= 0) {
				if (store != null) {
					store.closeRecordStore();
				}
				return false;
			}
			data = store.getRecord(1);
			store.closeRecordStore();
		} catch (RecordStoreNotFoundException ex) {
			return false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (data != null) {
			return true;
		}
		return false;
	}

	/**
	 * Must run before writeInt, writeBool or commitWrite, which all use the streams made here.
	 */
	public final void beginWrite(String name) {
		byteOut = new ByteArrayOutputStream();
		dataOut = new DataOutputStream(byteOut);
		this.recordName = name;
	}

	public final boolean commitWrite() {
		try {
			byte[] data = byteOut.toByteArray();
			RecordStore store;
			if ((store = RecordStore.openRecordStore(recordName, true)) == null) {
				return false;
			}
			if (store.getNumRecords() <= 0) {
				// setRecord needs an existing record, so an empty store first gets a placeholder,
				// which a new store numbers 1.
				store.addRecord(new byte[] { 0 }, 0, 0);
			}
			store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
			dataOut.close();
			byteOut.close();
			// After a commit the streams are null, so another commitWrite needs a new beginWrite
			// first.
			dataOut = null;
			byteOut = null;
			recordName = "";
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	public final void beginRead(String name) {
		byte[] data = null;
		try {
			RecordStore store;
			// With no record, the input streams are not replaced, so later reads still use
			// whatever they held before.
			if ((store = RecordStore.openRecordStore(name, true)) == null || store.getNumRecords() <= 0) {
				if (store != null) {
					store.closeRecordStore();
				}
				return;
			}
			data = store.getRecord(1);
			store.closeRecordStore();
			byteIn = new ByteArrayInputStream(data);
			dataIn = new DataInputStream(byteIn);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void endRead() {
		try {
			dataIn.close();
			byteIn.close();
			dataIn = null;
			byteIn = null;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void writeBool(boolean value) {
		try {
			dataOut.writeBoolean(value);
		} catch (Exception ex) {
		}
	}

	/**
	 * A missing or used-up stream also yields false, the same as a stored false.
	 */
	public final boolean readBool() {
		boolean value = false;
		try {
			value = dataIn.readBoolean();
		} catch (Exception ex) {
		}
		return value;
	}

	public final void writeInt(int value) {
		try {
			dataOut.writeInt(value);
		} catch (Exception ex) {
		}
	}

	public final int readInt() {
		int value = 0;
		try {
			value = dataIn.readInt();
		} catch (Exception ex) {
		}
		return value;
	}
}
