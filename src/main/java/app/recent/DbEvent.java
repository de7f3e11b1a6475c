package app.recent;

/**
 * A row of recently_used: a resource the user used (type, name, path, thumbnail, duration), by
 * whom and when (ms).
 */
public class DbEvent implements app.provider.Named {

    public long pid;
    public int type;
    public String name;
    public String path;
    public String thumbnail;
    public long duration;
    public String user;
    public long date;
    public String extra;

    /**
     * The entry a provider hands back (app.provider.Named) is the record's value: the GIF history
     * (GifManager.addToTrack) stores each used GIF's JSON there and GifDetailJob reads it back.
     */
    @Override
    public String getName() {
        return extra;
    }
}
