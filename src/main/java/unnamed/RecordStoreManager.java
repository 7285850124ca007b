/*
 * Callbacks a PersistentRecordStore uses to report events, save itself and learn its record size
 * cap.
 */
package unnamed;

public abstract interface RecordStoreManager {
	public abstract void onRecordStoreEvent(int event, String storeName);

	public abstract void commit(PersistentRecordStore store)
			throws AppException;

	public abstract int getMaxSize(PersistentRecordStore store);
}
