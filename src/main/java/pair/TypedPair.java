package pair;

/**
 * Two values kept together; second may be a mutable list that is filled later.
 */
public class TypedPair<A, B> {
    public final A first;
    public final B second;

    public TypedPair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
