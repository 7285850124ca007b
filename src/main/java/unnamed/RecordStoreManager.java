package unnamed;

/**
 * PersistentRecordStore calls commit after each add or set, and checks record lengths against
 * getMaxSize first.
 */
public abstract interface RecordStoreManager {
	public abstract void onRecordStoreEvent(int paramInt, String paramString);

	public abstract void commit(PersistentRecordStore paramPersistentRecordStore)
			throws AppException;

	public abstract int getMaxSize(PersistentRecordStore paramPersistentRecordStore);
}
