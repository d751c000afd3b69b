/*
 * Exposes a sequence of Recording objects through a single iterator method.
 */
package se.prilavia.callcatcher;

import java.util.Iterator;

public interface RecordingUnpacker {

    public Iterator<Recording> recordingsIterator();
    
}
