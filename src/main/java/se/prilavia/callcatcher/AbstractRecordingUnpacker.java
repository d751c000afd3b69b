/*
 * Wraps a loader's recording iterator so each recording is decoded lazily as it is pulled: next()
 * fetches a raw recording and passes it through the subclass's readCallChain before returning it.
 */
package se.prilavia.callcatcher;

import java.util.Iterator;

public abstract class AbstractRecordingUnpacker implements RecordingUnpacker {

    private final Iterator<Recording> recordings;
    
    public AbstractRecordingUnpacker(RecordingLoader recordingLoader) {
        // The loader's iterator is fetched once, so every iterator returned below shares and
        // consumes this same sequence.
        this.recordings = recordingLoader.getContentIterator();
    }

    public abstract Recording readCallChain(Recording recording);
    
    @Override
    public Iterator<Recording> recordingsIterator() {
        return new Iterator<Recording>() {

            @Override
            public boolean hasNext() {
                return recordings.hasNext();
            }

            @Override
            public Recording next() {
                return readCallChain(recordings.next());
            }

            @Override
            public void remove() {
                recordings.remove();
            }
        };
    }

}
