package unnamed;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * A singleton; the first context passed in is kept for every later call.
 */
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

	public static AndroidRecordStoreManager getInstance(Context paramContext)
	{
		if (instance == null)
			instance = new AndroidRecordStoreManager(paramContext);
		return instance;
	}

	@Override
	public void onRecordStoreEvent(int paramInt, String paramString)
	{
	}

	private void writeStore(String paramString, PersistentRecordStore paramPersistentRecordStore)
			throws AppException
	{
		try
		{
			// Mode 0 is Context.MODE_PRIVATE, so each write replaces the whole file.
			DataOutputStream localDataOutputStream = new DataOutputStream(this.context.openFileOutput(paramString, 0));
			try
			{
				paramPersistentRecordStore.serialize(localDataOutputStream);
			}
			finally
			{
				localDataOutputStream.close();
			}
		}
		catch (IOException localIOException)
		{
			throw new AppException(localIOException.getMessage());
		}
	}

	private PersistentRecordStore readStore(String paramString)
			throws FileNotFoundException, AppException
	{
		Object localObject1 = null;
		try
		{
			DataInputStream localDataInputStream = new DataInputStream(this.context.openFileInput(paramString));
			try
			{
				localObject1 = new PersistentRecordStore(this, localDataInputStream);
			}
			finally
			{
				localDataInputStream.close();
			}
		}
		catch (FileNotFoundException localFileNotFoundException)
		{
			throw localFileNotFoundException;
		}
		catch (IOException localIOException)
		{
			throw new AppException(localIOException.getMessage());
		}
		return (PersistentRecordStore) localObject1;
	}

	private String getSuiteName()
	{
		return "";
	}

	public RecordStore openStore(String name, boolean paramBoolean)
			throws AppException
	{
		PersistentRecordStore localPersistentRecordStore;
		try
		{
			// The file name is the suite name, a dot, the store name and ".rs". Open, create and
			// commit must all build it the same way.
			localPersistentRecordStore = readStore(getSuiteName() + "." + name + ".rs");
		}
		catch (FileNotFoundException localFileNotFoundException)
		{
			if (!paramBoolean)
				throw new RecordStoreNotFoundException(name);
			// A new store is written at once, so the file exists before the first record is added.
			localPersistentRecordStore = new PersistentRecordStore(this, name);
			writeStore(getSuiteName() + "." + name + ".rs", localPersistentRecordStore);
		}

		localPersistentRecordStore.setOpen(true);
		this.openStores.put(getSuiteName() + "." + name + ".rs", localPersistentRecordStore);
		// Event codes used here: 8 on open; the store sends 9 on close.
		onRecordStoreEvent(8, name);
		return localPersistentRecordStore;
	}

	@Override
	public void commit(PersistentRecordStore paramPersistentRecordStore) throws AppException
	{
		writeStore(getSuiteName() + "." + paramPersistentRecordStore.getName() + ".rs", paramPersistentRecordStore);
	}

	@Override
	public int getMaxSize(PersistentRecordStore paramPersistentRecordStore)
	{
		// This limit of 1048576 bytes (1 MiB) is checked against the length of each single record,
		// not the whole store.
		return 1048576;
	}
}
