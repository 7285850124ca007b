package unnamed;

/**
 * Joins InputConnection and OutputConnection and declares no members of its own.
 */
public abstract interface StreamConnection extends InputConnection, OutputConnection
{
}
