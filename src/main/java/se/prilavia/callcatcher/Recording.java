/*
 * Holds one recording: its name, the raw serialized bytes, and the CallChain decoded from them.
 * The setters return this, so calls can be chained.
 */
package se.prilavia.callcatcher;

import se.prilavia.callcatcher.CallRecorder.CallChain;

public class Recording {
    
    private String name;
    private byte[] buffer;
    /**
     * This field stays null until an unpacker decodes the buffer and sets it.
     */
    private CallChain callChain;

    public byte[] getBuffer() {
        return buffer;
    }

    public Recording setBuffer(byte[] buffer) {
        this.buffer = buffer;
        return this;
    }

    public CallChain getCallChain() {
        return callChain;
    }

    public Recording setCallChain(CallChain callChain) {
        this.callChain = callChain;
        return this;
    }

    public String getName() {
        return name;
    }

    public Recording setName(String name) {
        this.name = name;
        return this;
    }

}
