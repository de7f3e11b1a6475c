package app.recent;

/**
 * A row of recently_used: a resource the user used (type, name, path, thumbnail, duration), by
 * whom and when (ms). id, folder and title identify a row for removal by key.
 */
public class DbEvent {

    public long pid;
    public int type;
    public String name;
    public String path;
    public String thumbnail;
    public long duration;
    public String user;
    public long date;
    public String extra;
    public long id;
    public String folder;
    public String title;
}
