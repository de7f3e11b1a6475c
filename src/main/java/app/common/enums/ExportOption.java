/*
 * A fixed set of five export options, each with a code and enabled and legacy flags. OPTIONS holds
 * them in code order, so OPTIONS[code] gives the option for codes 0 to 4. OPTION_2 is the only
 * disabled option and OPTION_1 the only legacy one.
 */
package app.common.enums;

public class ExportOption {
    public static final ExportOption OPTION_0 = new ExportOption(0, true, false);
    @Deprecated
    public static final ExportOption OPTION_1 = new ExportOption(1, true, true);
    public static final ExportOption OPTION_2 = new ExportOption(2, false, false);
    public static final ExportOption OPTION_3 = new ExportOption(3, true, false);
    public static final ExportOption OPTION_4 = new ExportOption(4, true, false);

    public static final ExportOption[] OPTIONS = {OPTION_0, OPTION_1, OPTION_2, OPTION_3, OPTION_4};
    public final int code;
    public final boolean enabled;
    public final boolean legacy;

    public ExportOption(int code, boolean enabled, boolean legacy) {
        this.code = code;
        this.enabled = enabled;
        this.legacy = legacy;
    }
}
