/*
 * Stores packed recording bytes; closed when the packer is closed.
 */
package se.prilavia.callcatcher;

import java.io.IOException;

public interface RecordingSaver {

    void save(byte[] bytes);

    void close() throws IOException;
}
