package se.prilavia.callcatcher;

import java.util.Iterator;

public interface RecordingUnpacker {


    Iterator<CallRecorder.CallChain> callChainIterator();

}
