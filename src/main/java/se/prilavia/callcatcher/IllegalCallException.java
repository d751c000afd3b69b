/*
 * Thrown when an intercepted exit call differs from the next recorded one.
 */
package se.prilavia.callcatcher;

class IllegalCallException extends RuntimeException {

    public IllegalCallException(String s) {
        super(s);
    }
}
