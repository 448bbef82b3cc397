/*
 * Parses a packed binary resource bundled with the application into a byte array and answers
 * lookups by reading big-endian fields at computed offsets. The constructor fills the buffer;
 * loadStringOffsets must run next, because load and every name accessor resolve strings through
 * stringOffsets. load then reads the header and five offset tables (keys, records, rooms,
 * teachers, lessons) and precomputes per-lesson section offsets. Afterwards the accessors walk
 * records and lesson sections in place, sharing the buffer and one reusable char buffer.
 */
package app.data;

import java.io.DataInputStream;

public final class ResourceIndex {

	/**
	 * Holds the whole resource; bytes 0 to 3 are left zero and every offset below is absolute
	 * within this array.
	 */
	public byte[] data;

	public int weekCount;
	public int firstPeriod;
	public int lastPeriod;
	public int dayCount;
	
	/**
	 * Filled only for present ids, so an absent id maps to 0 rather than to an error value.
	 */
	public int[] idToIndex;
	/**
	 * Number of ids whose presence bit is set; only the first presentCount slots of indexToId are
	 * meaningful.
	 */
	public int presentCount;
	public int[] indexToId;

	public String[] names;

	public int[] keyOffsets;

	public int[] recordOffsets;
	/**
	 * Per record, the 16-bit number of groups in each division; a lesson's group bitmap for that
	 * division occupies ceil(count / 8) bytes.
	 */
	public short[][] groupCounts;

	public int[] roomOffsets;

	public int[] teacherOffsets;

	public int[] lessonOffsets;

	/**
	 * Relative offsets from each lesson start, derived in load; stored as short, so each must fit
	 * within 32767.
	 */
	public short[] listOffsets;
	public short[] tableOffsets;
	public short[] indexOffsets;

	public ResourceIndex() {
		try {
			charBuffer = new char[0x14];
			DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream("/data/data.txt"));
			// The first four bytes hold the total size; the buffer keeps them as unread space.
			int i = datainputstream.readInt();
			// If the stream cannot be opened or read, the exception is only printed and data may
			// stay null, making every later accessor fail.
			System.gc();
			data = new byte[i];
			for(int j = 4; j < data.length; j += datainputstream.read(data, j, data.length - j));
			datainputstream.close();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Bit j counts from the least significant bit across consecutive bytes; for j = 10 it tests
	 * bit 2 of byte i + 1.
	 */
	private boolean hasBit(int i, int j) {
		return (1 << j % 8 & data[i + j / 8]) != 0;
	}

	private int readUnsignedByte(int i) {
		return data[i] & 0xff;
	}

	public final boolean hasFlag(int i, int j) {
		return hasBit(i, j);
	}

	/**
	 * Negative values pass through unchanged, so callers can keep a negative sentinel through the
	 * mapping.
	 */
	public final int getIdFromIndex(int i) {
		if(i < 0)
			return i;
		return indexToId[i];
	}

	public final int getIndexFromId(int i) {
		if(i < 0)
			return i;
		return idToIndex[i];
	}

	private String nameAt(int i) {
		return names[i];
	}

	/**
	 * Keeps up to two trailing digits intact and cuts the front instead; for "Wall12" with j = 4
	 * the suffix is "12" and the result is "Wa12". j must be at least the suffix length or
	 * substring throws.
	 */
	public final String getTruncatedName(int i, int j) {
		String s1 = nameAt(i);
		int k = s1.length();
		if(k <= j)
			return s1;
		if(Character.isDigit(s1.charAt(k - 1))) {
			String s2;
			if(j > 1 && k >= 2 && Character.isDigit(s1.charAt(k - 2)))
				s2 = s1.substring(k - 2);
			else
				s2 = s1.substring(k - 1);
			return (new StringBuffer()).append(s1.substring(0, j - s2.length())).append(s2).toString();
		} else {
			return s1.substring(0, j);
		}
	}

	private int readWeekCycle(int i) {
		return readInt16(lessonOffsets[i] + 10);
	}

	/**
	 * Each class entry is a 16-bit class id, a one-byte division, then a group bitmap whose length
	 * comes from groupCounts; 10 groups skip 2 bytes. Returns the division of the first matching
	 * id, or -1.
	 */
	public final int findClassDivision(int i, int j) {
		int k = lessonOffsets[i];
		int i1 = k + indexOffsets[i];
		for(int j1 = readInt16(k + 6); j1 > 0; j1--) {
			int k1 = readInt16(i1);
			i1 += 2;
			int l1 = readUnsignedByte(i1);
			i1++;
			if(k1 == j)
				return l1;
			i1 += (groupCounts[k1][l1] + 7) / 8;
		}
		return -1;
	}

	public final int getLessonLength(int i) {
		int j = lessonOffsets[i];
		return readUnsignedByte(j + 2);
	}

	public final int getCardCount(int i) {
		int j = lessonOffsets[i];
		return readUnsignedByte(j + 3);
	}

	public final int getSubjectId(int i) {
		int j = lessonOffsets[i];
		return readInt16(j);
	}

	/**
	 * Same walk as findClassDivision but returns the absolute offset of the matching group bitmap.
	 */
	public final int findGroupBitmap(int i, int j) {
		int k = lessonOffsets[i];
		int i1 = k + indexOffsets[i];
		for(int j1 = readInt16(k + 6); j1 > 0; j1--) {
			int k1 = readInt16(i1);
			i1 += 2;
			int l1 = readUnsignedByte(i1);
			i1++;
			if(k1 == j)
				return i1;
			i1 += (groupCounts[k1][l1] + 7) / 8;
		}
		return -1;
	}

	public final int[] getLessonClassIds(int i) {
		int k = lessonOffsets[i];
		int j1 = k + indexOffsets[i];
		int ai[] = new int[readInt16(k + 6)];
		for(int i1 = 0; i1 < ai.length; i1++) {
			int i2 = readInt16(j1);
			j1 += 2;
			int j2 = readUnsignedByte(j1);
			j1++;
			j1 += (groupCounts[i2][j2] + 7) / 8;
			ai[i1] = i2;
		}
		return ai;
	}

	public final int[] getLessonTeacherIds(int i) {
		int j = lessonOffsets[i];
		int j1 = j + listOffsets[i];
		int ai[] = new int[readInt16(j + 4)];
		for(int i1 = 0; i1 < ai.length; i1++) {
			ai[i1] = readInt16(j1);
			j1 += 2;
		}
		return ai;
	}

	/**
	 * Table rows are 3 + 2n bytes, n being the 16-bit count at lesson offset 8; this returns signed
	 * byte 1 of row j. With n = 2, row 3 starts 21 bytes in.
	 */
	public final int getCardDay(int i, int j) {
		int k = lessonOffsets[i];
		int l = k + tableOffsets[i];
		int i1 = readInt16(k + 8);
		return data[l + (3 + 2 * i1) * j + 1];
	}

	public final int getCardPeriod(int i, int j) {
		int k = lessonOffsets[i];
		int l = k + tableOffsets[i];
		int i1 = readInt16(k + 8);
		return data[l + (3 + 2 * i1) * j + 2];
	}

	/**
	 * Reads the n 16-bit values following the 3-byte row prefix of row j.
	 */
	public final int[] getCardRooms(int i, int j) {
		int k = lessonOffsets[i];
		int i1 = k + tableOffsets[i];
		int ai[] = new int[k = readInt16(k + 8)];
		i1 += (3 + 2 * k) * j + 3;
		for(int j1 = 0; j1 < k; j1++) {
			ai[j1] = readInt16(i1);
			i1 += 2;
		}

		return ai;
	}

	public final int getClassCount() {
		return recordOffsets.length;
	}

	public final int getRoomCount() {
		return roomOffsets.length;
	}

	public final int getTeacherCount() {
		return teacherOffsets.length;
	}

	public final String getKeyLabel(int i) {
		return decodeString(readInt16(keyOffsets[i] + 2));
	}

	public final String getKeyText(int i) {
		return decodeString(readInt16(keyOffsets[i]));
	}

	/**
	 * Result is at least 1 even when the class has no lessons.
	 */
	public final int getClassWeekCycle(int i) {
		int j = 1;
		int ai[] = getClassLessonIds(i);
		for(int k = 0; k < ai.length; k++) {
			int l;
			if((l = readWeekCycle(ai[k])) > j)
				j = l;
		}

		return j;
	}

	public final int getGroupCount(int i, int j) {
		return groupCounts[i][j];
	}

	/**
	 * Offset 12 holds the lesson count and offset 14 a 32-bit pointer to the packed 16-bit id
	 * list.
	 */
	public final int[] getClassLessonIds(int i) {
		int j = recordOffsets[i];
		j += 12;
		int ai[] = new int[readInt16(j)];
		j += 2;
		j = readInt32(j);
		for(int k = 0; k < ai.length; k++) {
			ai[k] = readInt16(j);
			j += 2;
		}

		return ai;
	}

	public final String getRecordLabel(int i) {
		return decodeString(readInt16(recordOffsets[i] + 2));
	}

	public final int getDivisionCount(int i) {
		return groupCounts[i].length;
	}

	public final int getPupilCount(int i) {
		int j = recordOffsets[i];
		return readInt16(j + 18);
	}

	public final int getPupilDivision(int i) {
		int j = recordOffsets[i];
		return readInt16(j + 10);
	}

	public final String getRecordName(int i) {
		return decodeString(readInt16(recordOffsets[i]));
	}

	/**
	 * The record's pointer at offset 6 leads to a table of 4-byte pointers; each target starts
	 * with the width read in load, followed by 16-bit string indices.
	 */
	public final String getGroupName(int i, int j, int k) {
		int l = recordOffsets[i];
		l = readInt32(l + 6);
		int i1 = readInt32(l + 4 * j);
		return decodeString(readInt16(i1 + 2 + 2 * k));
	}

	/**
	 * The table at record offset 20 holds 4-byte pairs: a string index then a 16-bit value, which
	 * getPupilGroup reads.
	 */
	public final String getPupilName(int i, int j) {
		int k = recordOffsets[i];
		int l = readInt32(k + 20);
		return decodeString(readInt16(l + 4 * j));
	}

	public final int getPupilGroup(int i, int j) {
		int k = recordOffsets[i];
		int l = readInt32(k + 20);
		return readInt16(l + 4 * j + 2);
	}

	public final int[] getRoomLessonIds(int i) {
		int j = roomOffsets[i];
		int k = readInt16(j + 4);
		int l = readInt32(j + 6);
		int ai[] = new int[k];
		for(int i1 = 0; i1 < k; i1++) {
			ai[i1] = readInt16(l);
			l += 2;
		}

		return ai;
	}

	public final String getRoomName(int i) {
		return decodeString(readInt16(roomOffsets[i] + 2));
	}

	public final int getTeacherWeekCycle(int i) {
		int j = 1;
		int ai[] = getTeacherLessonIds(i);
		for(int k = 0; k < ai.length; k++) {
			int l;
			if((l = readWeekCycle(ai[k])) > j)
				j = l;
		}

		return j;
	}

	/**
	 * Reads the three RGB bytes at teacher offset 4 as an unsigned big-endian value.
	 */
	public final int getTeacherColor(int i) {
		int j = teacherOffsets[i] + 4;
		return (data[j] & 0xff) << 16 | (data[j + 1] & 0xff) << 8 | data[j + 2] & 0xff;
	}

	public final int[] getTeacherLessonIds(int i) {
		int j = teacherOffsets[i];
		j += 7;
		int ai[] = new int[readInt16(j)];
		j += 2;
		j = readInt32(j);
		for(int k = 0; k < ai.length; k++) {
			ai[k] = readInt16(j);
			j += 2;
		}

		return ai;
	}

	public final String getTeacherName(int i) {
		return decodeString(readInt16(teacherOffsets[i] + 2));
	}

	private int readInt32(int i) {
		return data[i] << 24 | (data[i + 1] & 0xff) << 16 | (data[i + 2] & 0xff) << 8 | data[i + 3] & 0xff;
	}

	private int readInt16(int i) {
		// The cast sign-extends, so values of 0x8000 and above come back negative.
		return (short)((data[i] & 0xff) << 8 | data[i + 1] & 0xff);
	}

	/**
	 * When the week cycle is 1 every week matches; otherwise the row's first byte shifts k and
	 * the result, reduced modulo the cycle, selects a bit from the bitmap at lesson offset 12.
	 */
	public final boolean isInWeek(int i, int j, int k) {
		int l = lessonOffsets[i];
		int i1;
		if((i1 = readInt16(l + 10)) == 1)
			return true;
		int j1 = l + tableOffsets[i];
		int k1 = readInt16(l + 8);
		byte byte0 = data[j1 + (3 + 2 * k1) * j];
		return hasBit(l + 12, (k + byte0) % i1);
	}

	public final boolean hasRoom(int i, int j, int k) {
		int l = lessonOffsets[i];
		int i1 = l + tableOffsets[i];
		int j1 = readInt16(l + 8);
		i1 += (3 + 2 * j1) * j + 3;
		for(int k1 = 0; k1 < j1; k1++) {
			if(k == readInt16(i1))
				return true;
			i1 += 2;
		}

		return false;
	}

	/**
	 * Requires loadStringOffsets to have run, since names are decoded here.
	 */
	public final void load() {
		weekCount = readInt16(10);
		firstPeriod = readUnsignedByte(12);
		lastPeriod = readUnsignedByte(13);
		dayCount = readInt16(14);
		int i = 0;
		indexToId = new int[dayCount];
		idToIndex = new int[dayCount];
		for(int j = 0; j < dayCount; j++)
			if(hasBit(16, j)) {
				idToIndex[j] = i;
				indexToId[i++] = j;
			}
		presentCount = i;
		// Name string indices start right after the presence bitmap, which takes ceil(dayCount /
		// 8) bytes.
		i = 16 + (dayCount + 7) / 8;
		names = new String[dayCount];
		for(int k = 0; k < dayCount; k++) {
			names[k] = decodeString(readInt16(i));
			i += 2;
		}

		// Each table is a 16-bit count followed by a 32-bit pointer to its packed 32-bit offsets.
		keyOffsets = new int[readInt16(i)];
		i += 2;
		int l = readInt32(i);
		i += 4;
		readIntArray(l, keyOffsets);
		recordOffsets = new int[readInt16(i)];
		i += 2;
		l = readInt32(i);
		i += 4;
		readIntArray(l, recordOffsets);
		groupCounts = new short[recordOffsets.length][];
		for(int i1 = 0; i1 < recordOffsets.length; i1++) {
			l = recordOffsets[i1];
			int j1 = readInt16(l + 4);
			groupCounts[i1] = new short[j1];
			l = readInt32(l + 6);
			for(int k1 = 0; k1 < j1; k1++) {
				groupCounts[i1][k1] = (short)readInt16(readInt32(l));
				l += 4;
			}

		}

		roomOffsets = new int[readInt16(i)];
		i += 2;
		l = readInt32(i);
		i += 4;
		readIntArray(l, roomOffsets);
		teacherOffsets = new int[readInt16(i)];
		i += 2;
		l = readInt32(i);
		i += 4;
		readIntArray(l, teacherOffsets);
		lessonOffsets = new int[readInt16(i)];
		i += 2;
		l = readInt32(i);
		// The lesson table is last, so the cursor is not advanced past its pointer.
		readIntArray(l, lessonOffsets);
		listOffsets = new short[lessonOffsets.length];
		tableOffsets = new short[lessonOffsets.length];
		indexOffsets = new short[lessonOffsets.length];
		for(int l1 = 0; l1 < lessonOffsets.length; l1++) {
			int i2 = lessonOffsets[l1];
			// Each lesson has a 12-byte header and a bitmap sized by its week cycle, then the
			// field list, the table rows, and the index section; for cycle 20, 4 fields, n = 2 and
			// 5 rows, the offsets are 15, 23 and 58.
			listOffsets[l1] = (short)(12 + (readWeekCycle(l1) + 7) / 8);
			tableOffsets[l1] = (short)(listOffsets[l1] + 2 * readInt16(i2 + 4));
			indexOffsets[l1] = (short)(tableOffsets[l1] + (3 + 2 * readInt16(i2 + 8)) * readUnsignedByte(i2 + 3));
		}

	}

	public int[] stringOffsets;

	/**
	 * Strings are stored back to back as a 16-bit byte length then the bytes, so each offset is
	 * found by skipping the previous string.
	 */
	public final void loadStringOffsets() {
		stringOffsets = new int[readInt16(4)];
		int i = readInt32(6);
		for(int j = 0; j < stringOffsets.length; j++) {
			stringOffsets[j] = i;
			i += readInt16(i) + 2;
		}

	}

	private void readIntArray(int i, int ai[]) {
		for(int j = 0; j < ai.length; j++) {
			ai[j] = readInt32(i);
			i += 4;
		}

	}

	/**
	 * Reused across decodeString calls; the String constructor copies out of it, so reuse does not
	 * alter returned strings.
	 */
	public char charBuffer[];

	// Decodes a length-prefixed UTF-8 style string from the data buffer.
	public final String decodeString(int i) {
		int j = stringOffsets[i];
		int k = readInt16(j);
		j += 2;
		// Decoded chars never outnumber encoded bytes, so 2k leaves headroom for later calls.
		if(charBuffer.length < k)
			charBuffer = new char[2 * k];
		i = 0;
		int l = 0;
		while(i < k) {
			int i1;
			// The lead byte's high nibble picks the length: 0 to 7 one byte, 12 or 13 two, 14
			// three. Bytes C3 A9 give (3 << 6) | 0x29 = 0xE9.
			switch((i1 = data[j + i] & 0xff) >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				i++;
				charBuffer[l++] = (char)i1;
				break;

			case 12:
			case 13:
				i += 2;
				byte byte0 = data[j + i - 1];
				charBuffer[l++] = (char)((i1 & 0x1f) << 6 | byte0 & 0x3f);
				break;

			case 14:
				i += 3;
				byte byte1 = data[j + i - 2];
				byte byte2 = data[j + i - 1];
				charBuffer[l++] = (char)((i1 & 0xf) << 12 | (byte1 & 0x3f) << 6 | byte2 & 0x3f);
				break;
			}
		}

		return new String(charBuffer, 0, l);
	}

	/**
	 * True as soon as any record's 16-bit pupil count at offset 18 is positive; negative values do
	 * not count.
	 */
	public final boolean hasAnyPupils() {
		for(int i = 0; i < recordOffsets.length; i++)
			if(getPupilCount(i) > 0)
				return true;

		return false;
	}
}
