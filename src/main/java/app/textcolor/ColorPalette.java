/*
 * Holds a fixed table of packed color ints. The text color picker shows these entries in order and
 * matches clip colors against them by exact value.
 */
package app.textcolor;

public final class ColorPalette {
    /**
     * This array is public and mutable, and getColors hands out this same array. A write by any
     * caller therefore changes the palette for every user. TextColorFragment compares entries only
     * against colors forced to full alpha, so an entry whose top byte is not 0xff can never match.
     */
    public static final int[] colors;

    static {
        new ColorPalette();
        // Order matters here. A palette index becomes TextColorFragment.selectedIndex and appears
        // at list position index + 1, so inserting or reordering entries changes which color each
        // position refers to.
        colors = new int[]{
            -1,
            -2500135,
            -5723992,
            -11250604,
            -16777216,
            -402713,
            -1470065,
            -1217444,
            -1427136,
            -5295811,
            -6094848,
            -65536,
            -12439,
            -671418,
            -25009,
            -29696,
            -43776,
            -556,
            -107,
            -256,
            -401590,
            -23808,
            -8820409,
            -13859,
            -29256,
            -37999,
            -1285225,
            -49447,
            -53388,
            -3538782,
            -4325145,
            -1390081,
            -3369473,
            -6408449,
            -8763483,
            -10682190,
            -12255007,
            -12451712,
            -4269069,
            -9708289,
            -10433542,
            -16661505,
            -10642452,
            -16741633,
            -16750849,
            -16761157,
            -16766287,
            -3477260,
            -5773845,
            -8202014,
            -10695966,
            -11819319,
            -13734524,
            -1442118,
            -3342545,
            -7667968,
            -10431616,
            -16727803,
            -16017354,
            -16752098,
            -14992084,
            -3813794,
            -7496133,
            -10913732,
            -12362950,
            -16758210,
            -6900322,
            -12545913,
            -12485517,
            -6635317,
            -9335108,
            -11970960,
            -9342607,
            -3557177,
            -5925977,
            -8956822,
            -3703436,
            -6336707,
            -9948416,
            -12574976,
        };
    }

    /**
     * Returns the shared array itself, not a copy.
     */
    public static final int[] getColors() {
        return colors;
    }
}
