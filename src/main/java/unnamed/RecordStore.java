package unnamed;

/**
 * A named set of numbered byte records that survives restarts. Stores are opened through the
 * Android manager, which keeps each one in a private file of the Activity.
 */
public abstract class RecordStore
{
	public static RecordStore open(final String name, final boolean create) throws AppException
	{
		return AndroidRecordStoreManager.getInstance(Platform.getActivity()).openStore(name, create);
	}

	public abstract int getRecordSize(int recordId) throws AppException;

	public abstract byte[] getRecord(int recordId) throws AppException;

	public abstract int readRecord(int recordId, byte[] buffer, int offset) throws AppException;

	public abstract int addRecord(byte[] data, int offset, int length) throws AppException;

	public abstract void setRecord(int recordId, byte[] data, int offset, int length) throws AppException;

	public abstract String getName() throws AppException;

	public abstract void closeRecordStore() throws AppException;

	public abstract int getNumRecords() throws AppException;
}
