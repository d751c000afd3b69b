/*
 * Decodes a recording's byte buffer with Kryo into a CallChain and stores it back on the same
 * Recording. The given loader is passed to the base class.
 */
package se.prilavia.callcatcher.kryo;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;

import se.prilavia.callcatcher.AbstractRecordingUnpacker;
import se.prilavia.callcatcher.CallRecorder;
import se.prilavia.callcatcher.Recording;
import se.prilavia.callcatcher.RecordingLoader;

public class KryoRecordingUnpacker extends AbstractRecordingUnpacker {

    private Kryo kryo = new Kryo();

    public KryoRecordingUnpacker(RecordingLoader recordingLoader) {
        super(recordingLoader);
    }

    @Override
    public Recording readCallChain(Recording recording) {
        // The buffer must hold a CallChain written by Kryo as that class.
        recording.setCallChain(kryo.readObject(new Input(recording.getBuffer()), CallRecorder.CallChain.class));
        return recording;
    }


}
