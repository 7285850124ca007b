package unnamed;

/**
 * Entry of an integer-keyed chain of objects.
 */
class HashNode {

    /** Integer key of this entry. */
	int hash;
	
	/** The stored object. */
	Object value;
	
	/** Reference to the next entry in the chain. */
	HashNode next;
}
