/*
 * Callback that takes a file together with a name and an int value.
 */
package proxy.util;

import java.io.File;

public interface FileConsumer {

    void accept(File file, String name, int value);

}
