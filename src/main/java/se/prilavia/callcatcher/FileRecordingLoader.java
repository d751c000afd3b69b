/*
 * Turns the files found under a base path into Recording objects, reading each file's bytes and
 * name only when next() is called.
 */
package se.prilavia.callcatcher;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public class FileRecordingLoader implements RecordingLoader {

    private final Iterator<File> files;
    
    public FileRecordingLoader(String base) {
        try {
            // The file list is gathered eagerly, and a lookup IOException escapes the constructor
            // as a RuntimeException.
            this.files = new FileFinder().getFiles(base).iterator();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    @Override
    public Iterator<Recording> getContentIterator() {
        return new Iterator<Recording>() {

            @Override
            public boolean hasNext() {
                return files.hasNext();
            }

            @Override
            public Recording next() {
                try {
                    File file = files.next();
                    return new Recording()
                        .setBuffer(FileUtils.readFileToByteArray(file))
                        .setName(file.getName());
                } catch (IOException e) {
                    // A read failure stops iteration with a RuntimeException, and that file has
                    // already been taken from the iterator.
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
