/*
 * Serializes each call chain to XML with XStream over a StAX writer and hands the bytes to the
 * saver. Closing the packer closes the saver.
 */
package se.prilavia.callcatcher;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class XStreamRecordingPacker implements RecordingPacker {

    private RecordingSaver recordingSaver;

    private XStream xstream = new XStream(new StaxDriver());

    @Override
    public void pack(CallRecorder.CallChain callChain) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole chain, with arguments and returned values or throwables, is built in memory
        // first, so the saver receives one complete document per chain.
        xstream.toXML(callChain, bos);
        recordingSaver.save(bos.toByteArray());
    }

    @Override
    public void close() throws IOException {
        recordingSaver.close();
    }

    public RecordingSaver getRecordingSaver() {
        return recordingSaver;
    }

    public void setRecordingSaver(RecordingSaver recordingSaver) {
        this.recordingSaver = recordingSaver;
    }
    
}
