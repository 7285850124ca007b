package unnamed;

/**
 * Joins Resource and WritableConnection and declares no members of its own.
 */
public abstract interface MediaSource extends Resource, WritableConnection
{
}
