/*
 * Base for sources that turn an upstream source of T into one of R. It rejects a null upstream.
 */
package rx;

import reactive.FlowSource;

public abstract class SourceWrapper<T, R> extends FlowSource<R> {

    public final FlowSource<T> source;

    public SourceWrapper(FlowSource<T> source) {
        this.source = util.ObjectChecks.requireNonNull(source, "source is null");
    }

}
