/*
 * Keeps each record store in one private app file, named from the suite name, a dot, the store
 * name and ".rs". openStore reads that file through PersistentRecordStore's stream constructor. If
 * the file is missing, it creates and writes an empty store instead, then marks the store open and
 * keeps it in openStores under the file name. Each store change calls commit, which rewrites the
 * whole file with serialize. getMaxSize sets a cap of 1048576 bytes that addRecord and setRecord
 * check against each record's length.
 */
package unnamed;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

public class AndroidRecordStoreManager implements RecordStoreManager
{
	private Context context;
	private Hashtable openStores;
	private RecordListener listener = null;

	private static AndroidRecordStoreManager instance;

	private AndroidRecordStoreManager(Context context)
	{
		this.openStores = new Hashtable();
		this.context = context;
	}

	/**
	 * The first call fixes the context; later calls return that same instance and ignore their
	 * argument.
	 */
	public static AndroidRecordStoreManager getInstance(Context context)
	{
		if (instance == null)
			instance = new AndroidRecordStoreManager(context);
		return instance;
	}

	@Override
	public void onRecordStoreEvent(int event, String storeName)
	{
	}

	private void writeStore(String fileName, PersistentRecordStore store)
			throws AppException
	{
		try
		{
			// Mode 0 is Context.MODE_PRIVATE, so each write replaces the file rather than
			// appending to it.
			DataOutputStream output = new DataOutputStream(this.context.openFileOutput(fileName, 0));
			try
			{
				store.serialize(output);
			}
			finally
			{
				output.close();
			}
		}
		catch (IOException e)
		{
			throw new AppException(e.getMessage());
		}
	}

	private PersistentRecordStore readStore(String fileName)
			throws FileNotFoundException, AppException
	{
		PersistentRecordStore store = null;
		try
		{
			DataInputStream input = new DataInputStream(this.context.openFileInput(fileName));
			try
			{
				store = new PersistentRecordStore(this, input);
			}
			finally
			{
				input.close();
			}
		}
		catch (FileNotFoundException e)
		{
			// A missing file is rethrown unwrapped so openStore can tell it apart from other I/O
			// errors, which become AppException.
			throw e;
		}
		catch (IOException e)
		{
			throw new AppException(e.getMessage());
		}
		return store;
	}

	private String getSuiteName()
	{
		return "";
	}

	public RecordStore openStore(String name, boolean create)
			throws AppException
	{
		PersistentRecordStore store;
		try
		{
			store = readStore(getSuiteName() + "." + name + ".rs");
		}
		catch (FileNotFoundException e)
		{
			if (!create)
				throw new RecordStoreNotFoundException(name);
			store = new PersistentRecordStore(this, name);
			writeStore(getSuiteName() + "." + name + ".rs", store);
		}

		store.setOpen(true);
		this.openStores.put(getSuiteName() + "." + name + ".rs", store);
		onRecordStoreEvent(8, name);
		return store;
	}

	@Override
	public void commit(PersistentRecordStore store) throws AppException
	{
		writeStore(getSuiteName() + "." + store.getName() + ".rs", store);
	}

	@Override
	public int getMaxSize(PersistentRecordStore store)
	{
		return 1048576;
	}
}
