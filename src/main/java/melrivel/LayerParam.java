package melrivel;

/** A layer asked of a slide player: its type (5 = audio) and the path of its resource. */
public class LayerParam {
    public int type;
    public String path;
}
