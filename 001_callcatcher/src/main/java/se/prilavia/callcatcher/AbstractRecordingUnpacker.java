package se.prilavia.callcatcher;

import java.util.Iterator;

public abstract class AbstractRecordingUnpacker implements RecordingUnpacker {

    private final Iterator<byte[]> recordings;

    public AbstractRecordingUnpacker(RecordingLoader recordingLoader) {
        this.recordings = recordingLoader.getContentIterator();
    }

    public abstract CallRecorder.CallChain readCallChain(byte[] content);

    @Override
    public Iterator<CallRecorder.CallChain> callChainIterator() {
        return new Iterator<CallRecorder.CallChain>() {
            @Override
            public boolean hasNext() {
                return recordings.hasNext();
            }

            @Override
            public CallRecorder.CallChain next() {
                return readCallChain(recordings.next());
            }

            @Override
            public void remove() {
                recordings.remove();
            }
        };
    }
}
