/*
 * Stores each record as a file named by its id, in a folder rms-<name> under the activity's files
 * directory, so records survive a relaunch. Ids come from the number of files present: addRecord
 * takes the count plus one, and setRecord accepts only an id from 1 up to the count.
 */
package org.obvorio.framework.android.game.core.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.obvorio.framework.android.game.core.LSystem;

/**
 * A MIDP-style record store: numbered byte records, from 1, kept as files in a folder of the
 * app's private storage, so they outlive the activity.
 */
public class RecordStore {

	private final File dir;

	private RecordStore(File dir) {
		this.dir = dir;
	}

	public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
		File dir = new File(LSystem.getActivity().getFilesDir(), "rms-" + name);
		// Uses an existing folder; otherwise creates it only when create is true, and throws if it
		// cannot.
		if (!dir.isDirectory() && !(create && dir.mkdirs())) {
			throw new RecordStoreException();
		}
		return new RecordStore(dir);
	}

	public int getNumRecords() {
		return dir.list().length;
	}

	public byte[] getRecord(int recordId) throws RecordStoreException {
		File file = new File(dir, String.valueOf(recordId));
		// The buffer is sized from the file length; a missing file gives length 0 and then fails
		// to open, which throws RecordStoreException.
		byte[] data = new byte[(int) file.length()];
		try (FileInputStream in = new FileInputStream(file)) {
			int off = 0;
			// One read may return fewer bytes than asked, so the loop repeats until the buffer is
			// full or the stream ends.
			for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0;) {
				off += n;
			}
			return data;
		} catch (IOException e) {
			throw new RecordStoreException();
		}
	}

	public void setRecord(int recordId, byte[] data, int offset, int length) throws RecordStoreException {
		if (recordId < 1 || recordId > getNumRecords()) {
			throw new RecordStoreException();
		}
		write(recordId, data, offset, length);
	}

	public int addRecord(byte[] data, int offset, int length) throws RecordStoreException {
		// With records 1 to 3 stored, the new id is 4.
		int recordId = getNumRecords() + 1;
		write(recordId, data, offset, length);
		return recordId;
	}

	private void write(int recordId, byte[] data, int offset, int length) throws RecordStoreException {
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(recordId)))) {
			out.write(data, offset, length);
		} catch (IOException e) {
			throw new RecordStoreException();
		}
	}

	public void closeRecordStore() {
	}
}
