package unnamed;

/**
 * Told of each record change; kind is 1 add, 2 read, 3 set.
 */
public interface RecordListener
{
	void onRecordChanged(int kind, long time, RecordStore store, int recordId);
}
