/*
 * Decodes each recording's buffer as a Kryo-serialized CallChain and stores it on the same
 * Recording, which is returned.
 */
package se.prilavia.callcatcher;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import se.prilavia.callcatcher.CallRecorder.CallChain;

public class KryoRecordingUnpacker extends AbstractRecordingUnpacker {

    /**
     * This single Kryo instance is reused for every recording the unpacker reads.
     */
    private Kryo kryo = new Kryo();
    
    public KryoRecordingUnpacker(RecordingLoader recordingLoader) {
        super(recordingLoader);
    }

    @Override
    public Recording readCallChain(Recording recording) {
        recording.setCallChain(kryo.readObject(new Input(recording.getBuffer()), CallChain.class));
        return recording;
    }
    
}
