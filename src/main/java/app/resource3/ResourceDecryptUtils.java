package app.resource3;

public class ResourceDecryptUtils {
}
