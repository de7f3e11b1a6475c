package alvara;

/**
 * One picture made with an AI style ("picture play"): the style it was made with and where the
 * result is stored.
 */
public class AlvaRaItem {
    public String id;
    public String style;
    public String engine;
    public String path;
    public long updateTime;

    public AlvaRaItem() {
    }

    public AlvaRaItem(String id, String style, String engine, String path, long updateTime) {
        this.id = id;
        this.style = style;
        this.engine = engine;
        this.path = path;
        this.updateTime = updateTime;
    }
}
