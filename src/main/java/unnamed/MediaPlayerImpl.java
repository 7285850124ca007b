/*
 * Player backed by an AndroidMediaBackend built from either a raw resource id or a file path. Its
 * state comes from the backend, with 100 reported while the backend is still unassigned. When
 * deleteOnClose is set, as for files made by MediaManager.createFromStream, closing a player whose
 * state is not 0 also deletes its file.
 */
package unnamed;

import java.io.File;

public class MediaPlayerImpl extends PlayerBase
{
    private final String path;
    private final boolean deleteOnClose;
    private final PlaybackEngine backend;

    protected MediaPlayerImpl(int res, String type, int itemId)
    {
        super(type, itemId);
        this.path = null;
        this.deleteOnClose = false;
        this.backend = new AndroidMediaBackend(this, type, res);
    }

    protected MediaPlayerImpl(String path, String type, int id, boolean deleteOnClose)
    {
        super(type, id);
        this.path = path;
        this.deleteOnClose = deleteOnClose;
        this.backend = new AndroidMediaBackend(this, type, this.path);
    }

    @Override
    protected void onStart()
    {
        // Looping is set only when the player is not already started (400). A loop count of -1
        // turns looping on; any other count turns it off.
        if (getState() != 400)
            this.backend.setLooping(this.loopCount == -1);
    }

    @Override
    public long setMediaTime(long time)
    {
        try
        {
            applyMediaTime(time);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            // Any failure is printed and reported as time 0 instead of thrown.
            time = 0L;
        }
        return time;
    }

    @Override
    protected void onPrepare()
    {
        this.backend.prepare();
    }

    @Override
    protected void onClose()
    {
        boolean close = false;
        if (getState() != 0)
        {
            this.backend.close();
            close = true;
        }

        if ((close) && (this.deleteOnClose))
            new File(this.path).delete();
    }

    @Override
    public void setLoopCount(int count)
    {
        checkLoopCount(count);
        this.loopCount = count;
    }

    @Override
    protected void onOpen()
    {
    }

    @Override
    public int getState()
    {
        return this.backend != null ? this.backend.getBackendState() : 100;
    }
}
