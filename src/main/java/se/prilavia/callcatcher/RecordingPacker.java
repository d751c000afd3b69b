/*
 * Packs queued call chains on the worker thread; closed at shutdown.
 */
package se.prilavia.callcatcher;

import java.io.IOException;

public interface RecordingPacker {

    public void pack(CallRecorder.CallChain callChain);
    
    public void close() throws IOException;

}
