package naming;

/** Names the file to use when the mapped one is missing. */
public interface FallbackResolver {
}
