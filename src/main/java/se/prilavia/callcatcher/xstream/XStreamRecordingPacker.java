/*
 * Serializes a CallChain to XML with XStream over StAX. The XML is buffered in memory and the
 * bytes go to a RecordingSaver, which close also closes. setRecordingSaver must be called before
 * pack or close, since the saver field starts unset.
 */
package se.prilavia.callcatcher.xstream;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import se.prilavia.callcatcher.CallRecorder;
import se.prilavia.callcatcher.RecordingPacker;
import se.prilavia.callcatcher.RecordingSaver;

public class XStreamRecordingPacker implements RecordingPacker {

    private RecordingSaver recordingSaver;
    private XStream xstream = new XStream(new StaxDriver());

    @Override
    public void pack(CallRecorder.CallChain callChain) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole chain is built in memory before the saver sees any of it.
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
