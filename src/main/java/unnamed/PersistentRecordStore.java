package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A record store held in memory as a map from id to bytes. Every add or set is written back
 * through the manager. Stream layout: UTF name, int version, long lastModified, int nextRecordId,
 * then an (int id, int length, bytes) triple per record until the stream ends.
 */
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

	public PersistentRecordStore(RecordStoreManager paramRecordStoreManager, String paramString)
	{
		this.records = new Hashtable();

		this.version = 0;

		this.lastModified = 0L;

		this.nextRecordId = 1;

		this.listeners = new Vector();
		this.manager = paramRecordStoreManager;
		// Names longer than 32 characters are cut to their first 32.
		if (paramString.length() <= 32)
			this.name = paramString;
		else
			this.name = paramString.substring(0, 32);
		this.open = false;
	}

	/**
	 * A store read here starts closed; the caller must call setOpen(true).
	 */
	public PersistentRecordStore(RecordStoreManager paramRecordStoreManager, DataInputStream paramDataInputStream)
			throws IOException
	{
		this.records = new Hashtable();

		this.version = 0;

		this.lastModified = 0L;

		this.nextRecordId = 1;

		this.listeners = new Vector();
		this.manager = paramRecordStoreManager;

		this.name = paramDataInputStream.readUTF();
		this.version = paramDataInputStream.readInt();
		this.lastModified = paramDataInputStream.readLong();
		this.nextRecordId = paramDataInputStream.readInt();
		// records are read until the end of the stream; a record cut short by it is left out
		try
		{
			while (true)
			{
				int i = paramDataInputStream.readInt();
				byte[] arrayOfByte = new byte[paramDataInputStream.readInt()];
				paramDataInputStream.readFully(arrayOfByte, 0, arrayOfByte.length);
				this.records.put(new Integer(i), arrayOfByte);
			}
		}
		catch (EOFException localEOFException)
		{
		}
	}

	/**
	 * Codes used by this class: 1 add, 2 read, 3 set. Listeners are called after the store lock is
	 * released.
	 */
	private void notifyListeners(int paramInt1, int paramInt2)
	{
		long l = System.currentTimeMillis();
		RecordListener localRecordListener;
		if (this.listeners != null)
			for (Enumeration localEnumeration = this.listeners.elements(); localEnumeration.hasMoreElements(); localRecordListener.onRecordChanged(paramInt1, l, this, paramInt2))
				localRecordListener = (RecordListener) localEnumeration.nextElement();
	}

	@Override
	public int getRecordSize(int paramInt) throws GameException, ResourceException
	{
		if (!this.open)
			throw new ResourceException();
		synchronized (this)
		{
			byte[] arrayOfByte = (byte[]) (byte[]) this.records.get(new Integer(paramInt));
			if (arrayOfByte == null)
				throw new GameException();
			return ((byte[]) arrayOfByte).length;
		}
	}

	@Override
	public byte[] getRecord(int paramInt) throws GameException, ResourceException
	{
		synchronized (this)
		{
			// A zero-length record comes back as null rather than an empty array.
			byte[] arrayOfByte = new byte[getRecordSize(paramInt)];
			readRecord(paramInt, arrayOfByte, 0);
			return (arrayOfByte.length <= 0) ? null : arrayOfByte;
		}
	}

	@Override
	public int readRecord(int paramInt1, byte[] paramArrayOfByte, int paramInt2)
			throws GameException, ResourceException
	{
		int i;
		synchronized (this)
		{
			i = getRecordSize(paramInt1);
			byte[] arrayOfByte = (byte[]) this.records.get(new Integer(paramInt1));
			System.arraycopy(arrayOfByte, 0, paramArrayOfByte, paramInt2, i);
		}
		// Even a read notifies listeners.
		notifyListeners(2, paramInt1);
		return i;
	}

	@Override
	public int addRecord(byte[] paramArrayOfByte, int paramInt1, int paramInt2) throws AppException
	{
		if (!this.open)
			throw new ResourceException();
		// A null array is accepted only when the length is 0, which stores an empty record.
		if ((paramArrayOfByte == null) && (paramInt2 > 0))
			throw new NullPointerException();
		if (paramInt2 > this.manager.getMaxSize(this))
			throw new DataException();

		// The copy is taken before locking, so later changes by the caller do not reach the store.
		byte[] arrayOfByte = new byte[paramInt2];
		if (paramArrayOfByte != null)
			System.arraycopy(paramArrayOfByte, paramInt1, arrayOfByte, 0, paramInt2);

		int i;
		synchronized (this)
		{
			// Ids start at 1 and only increase, so deleted ids are never handed out again.
			this.records.put(new Integer(this.nextRecordId), arrayOfByte);
			this.version += 1;
			i = this.nextRecordId;
			this.nextRecordId += 1;
			this.lastModified = System.currentTimeMillis();
		}
		// Each add rewrites the whole store.
		this.manager.commit(this);
		notifyListeners(1, i);
		return i;
	}

	@Override
	public void setRecord(int paramInt1, byte[] paramArrayOfByte, int paramInt2, int paramInt3) throws AppException
	{
		if (!this.open)
			throw new ResourceException();
		if (paramInt3 > this.manager.getMaxSize(this))
			throw new DataException();

		byte[] arrayOfByte = new byte[paramInt3];
		System.arraycopy(paramArrayOfByte, paramInt2, arrayOfByte, 0, paramInt3);

		synchronized (this)
		{
			Integer localInteger = new Integer(paramInt1);
			// An unknown id fails with GameException, and nothing is stored for it.
			if (this.records.remove(localInteger) == null)
				throw new GameException();

			this.records.put(localInteger, arrayOfByte);
			this.version += 1;
			this.lastModified = System.currentTimeMillis();
		}

		this.manager.commit(this);
		notifyListeners(3, paramInt1);
	}

	public void serialize(DataOutputStream paramDataOutputStream) throws IOException
	{
		paramDataOutputStream.writeUTF(this.name);
		paramDataOutputStream.writeInt(this.version);
		paramDataOutputStream.writeLong(this.lastModified);
		paramDataOutputStream.writeInt(this.nextRecordId);
		for (Enumeration localEnumeration = this.records.keys(); localEnumeration.hasMoreElements();)
		{
			Integer localInteger = (Integer) localEnumeration.nextElement();
			paramDataOutputStream.writeInt(localInteger.intValue());
			byte[] arrayOfByte = (byte[]) (byte[]) this.records.get(localInteger);
			paramDataOutputStream.writeInt(arrayOfByte.length);
			paramDataOutputStream.write(arrayOfByte);
		}
	}

	public void setOpen(boolean paramBoolean)
	{
		this.open = paramBoolean;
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
		// This must run before open is cleared, because getName throws once the store is closed.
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
