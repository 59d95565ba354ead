/*
 * Loads animation entries and the item groups they reference from one binary resource, and frees
 * them again. loadInternal reads the entry table, builds only the requested entries, marks in a
 * bit set every item id those entries name, then reads only the marked items that are not yet
 * loaded. releaseUsed reverses this: it marks the items of the named entries, clears and drops
 * those entries, then releases every marked item. Entries and items live in caller-owned arrays
 * indexed by id.
 */
package unnamed;

import java.io.DataInputStream;

public final class AnimationData {

	public short entryCount;
	public short[] entryIds;
	private short[][] groupRefs;
	protected short[][] neighbors;
	private short dataCount;
	protected int[] dataValues;
	private short frameCount;
	protected byte[] frameData;
	protected short[] frameIndex;
	protected short[] frameOffsets;
	private short hitCount;
	protected int[] hitData;
	private short partCount;
	protected byte[] partTypes;
	public byte[] actionFrameCounts;
	public short[] partOffsets;
	private short groupCount;
	public short[] groupData;
	private short boxCount;
	private short altBoxCount;
	protected short[] boxData;
	protected short[] altBoxData;
	private short keyCount;
	protected byte[] keyData;
	protected short[] entryIndex;
	protected short[] workBuffer;
	public static ItemGroup[] resources;

	public final void clear() {
		this.dataValues = null;
		this.frameData = null;
		this.frameIndex = null;
		this.hitData = null;
		this.partTypes = null;
		this.actionFrameCounts = null;
		this.groupData = null;
		this.boxData = null;
		this.altBoxData = null;
		this.keyData = null;
	}

	/**
	 * Scans entryIds linearly for the id and maps the position found through entryIndex into the
	 * shared resources array.
	 */
	protected final ItemGroup getEntry(final int id) {
		int idx = 0;
		for (; idx < this.entryCount && this.entryIds[idx] != id; ++idx) {
		}
		return AnimationData.resources[this.entryIndex[idx]];
	}

	/**
	 * Allocates a zeroed work buffer of entryCount shorts on first use, then returns a fresh copy
	 * each time, so callers can edit their copy without touching the shared one.
	 */
	public final short[] copyWorkBuffer() {
		if (this.workBuffer == null) {
			this.workBuffer = new short[this.entryCount];
		}
		final short[] copy = new short[this.entryCount];
		System.arraycopy(this.workBuffer, 0, copy, 0, this.entryCount);
		return copy;
	}

	// Sets one bit per referenced item id in the given bit set.
	private void markUsed(final long[] bits) {
		for (int i = 0; i < this.entryIds.length; ++i) {
			bits[this.entryIds[i] / 64] |= 1L << this.entryIds[i] % 64;
			for (int j = 0; j < this.neighbors[i].length; ++j) {
				bits[this.neighbors[i][j] / 64] |= 1L << this.neighbors[i][j] % 64;
			}
		}
	}

	/**
	 * Marks must be gathered before clear() and the null assignment, because markUsed reads
	 * entryIds and neighbors from the entry being dropped.
	 */
	public static void releaseUsed(final int[] ids, final AnimationData[] entries, final ItemGroup[] items) {
		// One extra word covers the remainder: 130 items need words 0 to 2, and 130 / 64 + 1 gives
		// 3.
		final long[] bits = new long[items.length / 64 + 1];
		for (int i = 0; i < ids.length; ++i) {
			if (entries[ids[i]] != null) {
				entries[ids[i]].markUsed(bits);
				entries[ids[i]].clear();
				entries[ids[i]] = null;
			}
		}
		for (int i = 0; i < items.length; ++i) {
			if ((bits[i / 64] & 1L << i % 64) != 0x0L && items[i] != null) {
				items[i].release();
				items[i] = null;
			}
		}
	}

	public static AnimationData[] load(final String s, final int[] ids, final AnimationData[] entries, final ItemGroup[] items) {
		if (s == "animation.bin") {
			return loadInternal(s, ids, entries, items);
		}
		return loadInternal(s, ids, entries, items);
	}

	private static AnimationData[] loadInternal(final String fileName, final int[] ids, final AnimationData[] entries, final ItemGroup[] items) {
		try {
			// The stream starts with two counts, then entryTotal + 1 entry offsets; entry i spans
			// headerOffsets[i + 1] - headerOffsets[i] bytes. With offsets 0, 120, 300, entry 1 is
			// 180 bytes long.
			final DataInputStream stream = ResourceLoader.open(fileName);
			final long[] bits = new long[items.length / 64 + 1];
			final short entryTotal = stream.readShort();
			final short dataTotal = stream.readShort();
			final int[] headerOffsets = new int[entryTotal + 1];
			for (int i = 0; i < headerOffsets.length; ++i) {
				headerOffsets[i] = stream.readInt();
			}
			// Sorts the requested ids in place (ascending).
			final int[] sortedIds = ids;
			for (int i = 1; i < sortedIds.length; ++i) {
				for (int j = sortedIds.length - 1; j >= i; --j) {
					if (sortedIds[j] < sortedIds[j - 1]) {
						final int tmp = sortedIds[j - 1];
						sortedIds[j - 1] = sortedIds[j];
						sortedIds[j] = tmp;
					}
				}
			}
			int idIndex = 0;
			for (int index = 0; index < entries.length; ++index) {
				// An entry that is requested but already loaded is skipped by its byte length so
				// the stream stays aligned with the next entry.
				if (ids.length > 0 && index == ids[idIndex]) {
					if (entries[index] == null) {
						entries[index] = new AnimationData();
						final AnimationData entry = entries[index];
						final DataInputStream reader = stream;
						final AnimationData alias = entry;
						alias.entryCount = reader.readShort();
						alias.entryIds = new short[alias.entryCount];
						alias.entryIndex = new short[alias.entryCount];
						alias.groupRefs = new short[alias.entryCount][];
						alias.neighbors = new short[alias.entryCount][];
						for (int k = 0; k < alias.entryCount; ++k) {
							alias.entryIds[k] = reader.readShort();
							alias.entryIndex[k] = alias.entryIds[k];
						}
						for (int k = 0; k < alias.entryCount; ++k) {
							final short refCount = reader.readShort();
							alias.groupRefs[k] = new short[refCount];
							for (int m = 0; m < refCount; ++m) {
								alias.groupRefs[k][m] = reader.readShort();
							}
						}
						for (int k = 0; k < alias.entryCount; ++k) {
							final byte neighborCount = reader.readByte();
							alias.neighbors[k] = new short[neighborCount];
							for (int m = 0; m < neighborCount; ++m) {
								alias.neighbors[k][m] = reader.readShort();
								final short[][] neighborRef = alias.neighbors;
							}
						}
						alias.dataCount = reader.readShort();
						alias.dataValues = new int[alias.dataCount];
						for (int k = 0; k < alias.dataCount; ++k) {
							alias.dataValues[k] = reader.readInt();
						}
						alias.frameCount = reader.readShort();
						// Each frame takes two bytes here and one unsigned byte in frameIndex.
						// frameOffsets holds frameCount + 1 values so that frame k spans offsets k
						// to k + 1.
						alias.frameData = new byte[alias.frameCount << 1];
						reader.readFully(alias.frameData);
						alias.frameIndex = new short[alias.frameCount];
						for (int k = 0; k < alias.frameCount; ++k) {
							alias.frameIndex[k] = (short) reader.readUnsignedByte();
						}
						alias.frameOffsets = new short[alias.frameCount + 1];
						for (int k = 0; k < alias.frameOffsets.length; ++k) {
							alias.frameOffsets[k] = reader.readShort();
						}
						alias.hitCount = reader.readShort();
						alias.hitData = new int[alias.hitCount];
						for (int k = 0; k < alias.hitCount; ++k) {
							alias.hitData[k] = reader.readInt();
						}
						alias.partCount = reader.readShort();
						alias.partTypes = new byte[alias.partCount];
						reader.readFully(alias.partTypes);
						alias.actionFrameCounts = new byte[alias.partCount];
						reader.readFully(alias.actionFrameCounts);
						alias.partOffsets = new short[alias.partCount + 1];
						for (int k = 0; k < alias.partOffsets.length; ++k) {
							alias.partOffsets[k] = reader.readShort();
						}
						alias.groupCount = reader.readShort();
						// Each group is two shorts, each box is four shorts, and each key is five
						// bytes; the counts read from the stream are scaled the same way when the
						// arrays are sized.
						alias.groupData = new short[alias.groupCount << 1];
						for (int k = 0; k < alias.groupData.length; ++k) {
							alias.groupData[k] = reader.readShort();
						}
						alias.boxCount = reader.readShort();
						alias.altBoxCount = reader.readShort();
						alias.boxData = new short[alias.boxCount << 2];
						alias.altBoxData = new short[alias.altBoxCount << 2];
						for (int k = 0; k < alias.boxData.length; ++k) {
							alias.boxData[k] = reader.readShort();
						}
						for (int k = 0; k < alias.altBoxData.length; ++k) {
							alias.altBoxData[k] = reader.readShort();
						}
						alias.keyCount = reader.readShort();
						alias.keyData = new byte[alias.keyCount * 5];
						reader.readFully(alias.keyData);
						// Called only for its side effect of allocating workBuffer at entryCount
						// length.
						alias.copyWorkBuffer();
					} else {
						stream.skipBytes(headerOffsets[index + 1] - headerOffsets[index]);
					}
					++idIndex;
					// Clamping keeps ids[idIndex] in range once the last requested id has been
					// reached, so later indices simply fail the match.
					if (idIndex >= ids.length - 1) {
						idIndex = ids.length - 1;
					}
				} else if (index < entryTotal) {
					stream.skipBytes(headerOffsets[index + 1] - headerOffsets[index]);
				}
			}
			// The item section follows all entries: dataTotal + 1 offsets, then the item blocks in
			// id order.
			final int[] itemOffsets = new int[dataTotal + 1];
			for (int index = 0; index < itemOffsets.length; ++index) {
				itemOffsets[index] = stream.readInt();
			}
			// Every requested entry is marked, including ones that were already loaded, so any of
			// their items missing from the items array get read now.
			for (int index = 0; index < ids.length; ++index) {
				entries[ids[index]].markUsed(bits);
			}
			// Reads only the items referenced by the loaded entries, skipping the rest.
			for (int index = 0; index < items.length && index < itemOffsets.length - 1; ++index) {
				// Items that are already present, or are not referenced, are skipped by their byte
				// length so the next item block starts at the right place.
				if ((bits[index / 64] & 1L << index % 64) != 0x0L && items[index] == null) {
					items[index] = ItemGroup.read(stream);
				} else {
					stream.skipBytes(itemOffsets[index + 1] - itemOffsets[index]);
				}
			}
			ResourceLoader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entries;
	}
}
