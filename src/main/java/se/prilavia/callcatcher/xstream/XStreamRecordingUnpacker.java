/*
 * Parses a recording's XML buffer back into a CallChain with XStream and stores it on the same
 * Recording, reading the form XStreamRecordingPacker writes.
 */
package se.prilavia.callcatcher.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.ByteArrayInputStream;

import se.prilavia.callcatcher.AbstractRecordingUnpacker;
import se.prilavia.callcatcher.CallRecorder;
import se.prilavia.callcatcher.Recording;
import se.prilavia.callcatcher.RecordingLoader;

public class XStreamRecordingUnpacker extends AbstractRecordingUnpacker {

    private XStream xstream = new XStream(new StaxDriver());


    public XStreamRecordingUnpacker(RecordingLoader recordingLoader) {
        super(recordingLoader);
    }

    @Override
    public Recording readCallChain(Recording recording) {
        // A buffer whose root object isn't a CallChain fails here with ClassCastException.
        recording.setCallChain((CallRecorder.CallChain) xstream.fromXML(new ByteArrayInputStream(recording.getBuffer())));
        return recording;
    }
}
