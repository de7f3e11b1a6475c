package theme;

public class ThemeResource {
}
