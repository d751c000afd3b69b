/*
 * Thrown when a replay ends with recorded exit calls left unconsumed.
 */
package se.prilavia.callcatcher;

class UnmatchedCallsException extends RuntimeException {
    public UnmatchedCallsException(String s) {
        super(s);
    }
}
