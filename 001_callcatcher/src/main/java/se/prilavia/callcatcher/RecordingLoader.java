package se.prilavia.callcatcher;

import java.util.Iterator;

public interface RecordingLoader {

    Iterator<byte[]> getContentIterator();
}
