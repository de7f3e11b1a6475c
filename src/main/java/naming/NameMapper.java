package naming;

/** Turns a logical name into the file name it is stored under. */
public interface NameMapper {
    String map(String name);
}
