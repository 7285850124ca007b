/*
 * Keeps a named record store in a Hashtable from Integer ids to byte arrays, and saves it through
 * its RecordStoreManager after every add or set. serialize writes the name, version, lastModified
 * and nextRecordId, then an id, a length and the bytes for each record; the stream constructor
 * reads the same layout back. Most calls need setOpen(true) first and throw ResourceException
 * otherwise. Reads, adds and sets notify listeners with kinds 2, 1 and 3.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PersistentRecordStore extends RecordStore
{
	private String name;
	protected Hashtable records;
	private int version;
	private long lastModified;
	private int nextRecordId;
	private transient RecordStoreManager manager;
	private transient Vector listeners;
	private transient boolean open;

	public PersistentRecordStore(RecordStoreManager manager, String name)
	{
		this.records = new Hashtable();

		this.version = 0;

		this.lastModified = 0L;

		this.nextRecordId = 1;

		this.listeners = new Vector();
		this.manager = manager;
		// Names longer than 32 characters are cut to their first 32.
		if (name.length() <= 32)
			this.name = name;
		else
			this.name = name.substring(0, 32);
		this.open = false;
	}

	public PersistentRecordStore(RecordStoreManager manager, DataInputStream input)
			throws IOException
	{
		this.records = new Hashtable();

		this.version = 0;

		this.lastModified = 0L;

		this.nextRecordId = 1;

		this.listeners = new Vector();
		this.manager = manager;

		// This constructor leaves open false, so the caller must call setOpen(true) before use.
		this.name = input.readUTF();
		this.version = input.readInt();
		this.lastModified = input.readLong();
		this.nextRecordId = input.readInt();
		// records are read until the end of the stream; a record cut short by it is left out
		try
		{
			while (true)
			{
				int i = input.readInt();
				byte[] data = new byte[input.readInt()];
				input.readFully(data, 0, data.length);
				this.records.put(new Integer(i), data);
			}
		}
		catch (EOFException end)
		{
		}
	}

	private void notifyListeners(int kind, int recordId)
	{
		long l = System.currentTimeMillis();
		RecordListener listener;
		// Each listener gets onRecordChanged with the kind, the current time, this store and the
		// id. The call sits in the for update clause, so it runs after the body has fetched that
		// listener.
		if (this.listeners != null)
			for (Enumeration e = this.listeners.elements(); e.hasMoreElements(); listener.onRecordChanged(kind, l, this, recordId))
				listener = (RecordListener) e.nextElement();
	}

	@Override
	public int getRecordSize(int recordId) throws GameException, ResourceException
	{
		if (!this.open)
			throw new ResourceException();
		synchronized (this)
		{
			byte[] data = (byte[]) this.records.get(new Integer(recordId));
			// A missing id throws GameException; an empty record gives 0.
			if (data == null)
				throw new GameException();
			return data.length;
		}
	}

	@Override
	public byte[] getRecord(int recordId) throws GameException, ResourceException
	{
		synchronized (this)
		{
			byte[] data = new byte[getRecordSize(recordId)];
			readRecord(recordId, data, 0);
			// A zero-length record is returned as null, not as an empty array.
			return (data.length <= 0) ? null : data;
		}
	}

	@Override
	public int readRecord(int recordId, byte[] buffer, int offset)
			throws GameException, ResourceException
	{
		int i;
		synchronized (this)
		{
			i = getRecordSize(recordId);
			byte[] data = (byte[]) this.records.get(new Integer(recordId));
			// buffer must hold offset plus the record size, or arraycopy throws before any
			// listener is told.
			System.arraycopy(data, 0, buffer, offset, i);
		}
		notifyListeners(2, recordId);
		return i;
	}

	@Override
	public int addRecord(byte[] bytes, int offset, int length) throws AppException
	{
		if (!this.open)
			throw new ResourceException();
		// Null bytes are allowed only with length 0, which stores an empty record.
		if ((bytes == null) && (length > 0))
			throw new NullPointerException();
		if (length > this.manager.getMaxSize(this))
			throw new DataException();

		byte[] data = new byte[length];
		if (bytes != null)
			System.arraycopy(bytes, offset, data, 0, length);

		int i;
		synchronized (this)
		{
			// Ids start at 1 and only grow: the first add returns 1 and leaves nextRecordId at 2.
			this.records.put(new Integer(this.nextRecordId), data);
			this.version += 1;
			i = this.nextRecordId;
			this.nextRecordId += 1;
			this.lastModified = System.currentTimeMillis();
		}
		// The commit runs outside the lock. If it throws, the new record stays in memory and
		// listeners are not notified.
		this.manager.commit(this);
		notifyListeners(1, i);
		return i;
	}

	@Override
	public void setRecord(int recordId, byte[] bytes, int offset, int length) throws AppException
	{
		if (!this.open)
			throw new ResourceException();
		if (length > this.manager.getMaxSize(this))
			throw new DataException();

		byte[] data = new byte[length];
		System.arraycopy(bytes, offset, data, 0, length);

		synchronized (this)
		{
			Integer key = new Integer(recordId);
			// remove also serves as the existence check, so only an id already stored can be
			// replaced.
			if (this.records.remove(key) == null)
				throw new GameException();

			this.records.put(key, data);
			this.version += 1;
			this.lastModified = System.currentTimeMillis();
		}

		this.manager.commit(this);
		notifyListeners(3, recordId);
	}

	public void serialize(DataOutputStream output) throws IOException
	{
		output.writeUTF(this.name);
		output.writeInt(this.version);
		output.writeLong(this.lastModified);
		output.writeInt(this.nextRecordId);
		// Hashtable key order is not fixed, but the reader stores each record under its written
		// id, so order does not matter.
		for (Enumeration e = this.records.keys(); e.hasMoreElements();)
		{
			Integer key = (Integer) e.nextElement();
			output.writeInt(key.intValue());
			byte[] data = (byte[]) this.records.get(key);
			output.writeInt(data.length);
			output.write(data);
		}
	}

	public void setOpen(boolean open)
	{
		this.open = open;
	}

	@Override
	public String getName() throws ResourceException
	{
		if (!this.open)
			throw new ResourceException();
		return this.name;
	}

	@Override
	public void closeRecordStore() throws ResourceException
	{
		if (!this.open)
			throw new ResourceException();
		if (this.listeners != null)
			this.listeners.removeAllElements();
		// getName runs before open is cleared, because it throws once the store is closed.
		this.manager.onRecordStoreEvent(9, getName());
		this.open = false;
	}

	@Override
	public int getNumRecords() throws ResourceException
	{
		if (!this.open)
			throw new ResourceException();
		synchronized (this)
		{
			return this.records.size();
		}
	}
}
