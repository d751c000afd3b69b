/*
 * Callbacks for each way a replay can fail: a wrong, missing or unexpected exitpoint call, a wrong
 * entrypoint result or exception, an unavailable entrypoint, or a comparison error. Each callback
 * gets the affected Recording.
 */
package se.prilavia.callcatcher;

public interface ReplayFailureHandler {

    /**
     * Receives both the expected and the actual class and method names of the mismatched
     * exitpoint.
     */
    public void unexpectedExitpointCalled(Recording recording, String expectedClassName, String actualClassName, String expectedMethodName, String actualMethodName);

    public void exitpointCalledWithWrongArguments(Recording recording, String message);

    public void exitpointWasNotCalled(Recording recording);

    public void entrypointReturnedWithUnexpectedException(Recording recording, Throwable ex);

    public void entrypointReturnedWrongResult(Recording recording, String message);

    public void entrypointReturnedWithoutExpectedException(Recording recording);

    public void internalComparisonFailure(Recording recording, Exception ex);

    public void unexpectedExitpointCalled(Recording recording);

    public void entryPointUnavailable(Recording recording, String message, Exception ex);

    public void entryPointUnavailable(Recording recording, String message);
    
}
