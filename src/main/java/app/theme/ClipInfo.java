package app.theme;

public class ClipInfo {
    public boolean enabled;
    public String path;         //文件路径
    public String name;         //media name
    public String tag;
    public String cover;        //media cover path
    public long duration;
    public long startUs;
    public long endUs;
    public int index;
    public boolean selected;

    @Override
    public String toString() {
        // Each field is preceded by a newline and a leading comma; the last entry prints enabled
        // under the enabled label.
        return "" +
                "path:" + path + "\n" +
                ",name:" + name + "\n" +
                ",cover:" + cover + "\n" +
                ",duration:" + duration + "\n" +
                ",startUs:" + startUs + "\n" +
                ",endUs:" + endUs + "\n" +
                ",enabled:" + enabled + "\n";
    }
}
