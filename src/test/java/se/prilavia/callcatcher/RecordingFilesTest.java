/*
 * Checks the storage around a recording. It reads files below a folder with the XStream and Kryo
 * unpackers of this package and of the xstream and kryo packages, and writes them with the XStream
 * packers through FileRecordingSaver. It also checks that FileRecordingLoader fails on a missing
 * folder. Each test compares what comes back with the two chains in the chains field.
 */
package se.prilavia.callcatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Output;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordingFilesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds a call with no throwable and a zero timestamp. The varargs become the recorded
     * arguments, so call(x, "total", 0, "") records one empty-string argument.
     */
    static CallRecorder.Call call(String className, String methodName, Object returnedValue, Object... arguments) {
        CallRecorder.Call call = new CallRecorder.Call();
        call.className = className;
        call.methodName = methodName;
        call.returnedValue = returnedValue;
        call.arguments = arguments;
        return call;
    }

    static CallRecorder.CallChain chain(CallRecorder.Call entryCall, CallRecorder.Call... exitCalls) {
        CallRecorder.CallChain callChain = new CallRecorder.CallChain();
        callChain.entryCall = entryCall;
        callChain.exitCalls.addAll(Arrays.asList(exitCalls));
        return callChain;
    }

    /**
     * The second chain has no exit calls and a single empty-string argument.
     */
    private final List<CallRecorder.CallChain> chains = Arrays.asList(
            chain(call("a.Orders", "total", 5, "apple,pear"), call("a.Prices", "priceOf", 3, "apple"), call("a.Prices", "priceOf", 2, "pear")),
            chain(call("a.Orders", "total", 0, "")));

    /**
     * Compares by toString, since Call and CallChain don't override equals. The names may
     * outnumber the chains: with four files from two runs, recordings 2 and 3 are checked against
     * chains 0 and 1 again.
     */
    private void assertRecordings(List<String> names, Iterator<Recording> recordings) {
        for (int i = 0; i < names.size(); i++) {
            Recording recording = recordings.next();
            assertEquals(names.get(i), recording.getName());
            assertEquals(chains.get(i % chains.size()).toString(), recording.getCallChain().toString());
        }
        // Fails if the iterator yields more recordings than names were given.
        assertFalse(recordings.hasNext());
    }

    @Test
    public void xstreamUnpackersReadEveryFileBelowTheFolderInOrder() throws IOException {
        XStream xstream = new XStream(new StaxDriver());
        // File "1" at the root and "3" inside folder "2" sort as root/1 before root/2/3. A
        // recording is named by its file name alone, so the names read back are "1" and "3".
        FileUtils.writeStringToFile(folder.newFile("1"), xstream.toXML(chains.get(0)), "UTF-8");
        FileUtils.writeStringToFile(new File(folder.newFolder("2"), "3"), xstream.toXML(chains.get(1)), "UTF-8");
        String base = folder.getRoot().getPath();

        assertRecordings(Arrays.asList("1", "3"), new XStreamRecordingUnpacker(new FileRecordingLoader(base)).recordingsIterator());
        assertRecordings(Arrays.asList("1", "3"), new se.prilavia.callcatcher.xstream.XStreamRecordingUnpacker(new FileRecordingLoader(base)).recordingsIterator());
    }

    @Test
    public void xstreamPackersSaveEachChainToAFileOfItsOwnWithoutOverwritingAnEarlierRun() throws IOException {
        String base = folder.getRoot().getPath();
        XStreamRecordingPacker packer = new XStreamRecordingPacker();
        packer.setRecordingSaver(new FileRecordingSaver(base));
        // A second saver on the same folder starts its names from zero again, so its first names
        // can collide with files the first run wrote. CREATE_NEW makes it move on to the next free
        // name, which is why four files are expected.
        se.prilavia.callcatcher.xstream.XStreamRecordingPacker laterRun = new se.prilavia.callcatcher.xstream.XStreamRecordingPacker();
        laterRun.setRecordingSaver(new FileRecordingSaver(base));
        for (CallRecorder.CallChain callChain : chains) {
            packer.pack(callChain);
        }
        packer.close();
        for (CallRecorder.CallChain callChain : chains) {
            laterRun.pack(callChain);
        }
        laterRun.close();

        List<String> names = new ArrayList<String>();
        // FileFinder returns the files sorted by path, the order in which the unpacker is expected
        // to read them.
        for (File file : new FileFinder().getFiles(base)) {
            names.add(file.getName());
        }
        assertEquals(4, names.size());
        assertRecordings(names, new XStreamRecordingUnpacker(new FileRecordingLoader(base)).recordingsIterator());
    }

    @Test
    public void kryoUnpackersReadKryoRecordings() throws IOException {
        Kryo kryo = new Kryo();
        for (int i = 0; i < chains.size(); i++) {
            // Closing the Output flushes what Kryo wrote into the file.
            Output output = new Output(new FileOutputStream(folder.newFile("kryo" + i)));
            kryo.writeObject(output, chains.get(i));
            output.close();
        }
        String base = folder.getRoot().getPath();

        assertRecordings(Arrays.asList("kryo0", "kryo1"), new KryoRecordingUnpacker(new FileRecordingLoader(base)).recordingsIterator());
        assertRecordings(Arrays.asList("kryo0", "kryo1"), new se.prilavia.callcatcher.kryo.KryoRecordingUnpacker(new FileRecordingLoader(base)).recordingsIterator());
    }

    @Test(expected = RuntimeException.class)
    public void loadingAFolderThatDoesNotExistFails() {
        // The test expects the loader's constructor itself to throw, before any recording is read.
        new FileRecordingLoader(new File(folder.getRoot(), "missing").getPath());
    }
}
