package app.roomutil;

public class QueryStringUtil {
}
