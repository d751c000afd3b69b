package se.prilavia.callcatcher;

import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Writes each recording to a file of its own in a folder, the counterpart of FileRecordingLoader.
 */
public class FileRecordingSaver implements RecordingSaver {

    private final String base;
    private long lastName;

    public FileRecordingSaver(String base) {
        this.base = base;
    }

    /**
     * Names the file by the time in milliseconds, moved on past the last name taken, so names sort in
     * the order saved; never writes over a file that is already there, also one from an earlier run.
     */
    @Override
    public void save(byte[] bytes) {
        try {
            Files.createDirectories(Paths.get(base));
            while (true) {
                lastName = Math.max(System.currentTimeMillis(), lastName + 1);
                try {
                    Files.write(Paths.get(base, String.format("%015d", lastName)), bytes, StandardOpenOption.CREATE_NEW);
                    return;
                } catch (FileAlreadyExistsException e) {
                    // taken by an earlier run, try the next name
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() throws IOException {
        // each file is closed when written, nothing to release
    }
}
