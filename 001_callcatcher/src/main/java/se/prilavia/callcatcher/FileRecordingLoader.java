package se.prilavia.callcatcher;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public class FileRecordingLoader implements RecordingLoader {

    private final Iterator<File> files;

    public FileRecordingLoader(String base) {
        try {
            files = new FileFinder().getFiles(base).iterator();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }


    @Override
    public Iterator<byte[]> getContentIterator() {
        return new Iterator<byte[]>() {
            @Override
            public boolean hasNext() {
                return files.hasNext();
            }

            @Override
            public byte[] next() {
                try {
                    return FileUtils.readFileToByteArray(files.next());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void remove() {
                files.remove();
            }
        };
    }
}
