package se.prilavia.callcatcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the recordings below a folder, sorted by path so they come back in the order they were saved.
 */
public class FileFinder {

    /**
     * @param base the folder to search, subfolders included
     * @return every regular file below base, sorted by path
     * @throws IOException if base does not exist or can't be read
     */
    public List<File> getFiles(String base) throws IOException {
        final List<File> files = new ArrayList<File>();
        Files.walkFileTree(Paths.get(base), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
                if (attrs.isRegularFile()) {
                    files.add(file.toFile());
                }
                return FileVisitResult.CONTINUE;
            }
        });
        Collections.sort(files);
        return files;
    }
}
