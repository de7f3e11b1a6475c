package favorite;

/**
 * One favorite: a resource id of a type, marked by a user, with optional JSON describing it
 * (used when the id alone cannot find the resource again, e.g. online or extracted music).
 */
public class CoverCacheEntry {
    public long pid;
    public int type;
    public String id;
    public String user;
    public long date;
    public String extraJson;

    public long getPid() {
        return pid;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public long getDate() {
        return date;
    }

    public String getExtraJson() {
        return extraJson;
    }
}
