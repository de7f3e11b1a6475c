package app.model;

/** One page of a pager: its id and title. */
public class PageItem {

    public String id;
    public String title;

    public PageItem() {
    }

    public PageItem(String id, String title) {
        this.id = id;
        this.title = title;
    }
}
