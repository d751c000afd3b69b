/*
 * Supplies a sequence of Recording objects to be unpacked, through an iterator.
 */
package se.prilavia.callcatcher;

import java.util.Iterator;

public interface RecordingLoader {

    public Iterator<Recording> getContentIterator();
    
}
