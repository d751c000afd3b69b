package se.prilavia.callcatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records one call chain per thread: the outermost entry point plus every exit point reached while
 * it runs, queued for saving when that entry point returns.
 */
public class CallRecorder {

    /**
     * Holds the current chain only while an entry point runs on this thread; a non-null value
     * marks nested entry points and gives exit points somewhere to record.
     */
    private static ThreadLocal<CallChain> callChainKeeper = new ThreadLocal<CallChain>();
    private RecordingQueuer recordingQueuer;

    /**
     * When false, both handlers call straight through and record nothing.
     */
    private boolean enabled = true;
    private static final Logger logger = LoggerFactory.getLogger(CallRecorder.class);

    /**
     * Entry points come from stuff like Servlets, Remoting servers, Schedulers or listeners. Some of these can
     * be modeled using pointcuts on existing methods, such as Servlets for the service method in the servlet
     * lifecycle. Other, such as scheduled tasks must be wrapped inside an advice method, in the example of a
     * scheduled method the method should first be moved to another method and the original method replaced
     * with one calling the new wrapper with an advice. Example advice method:
     * <pre><code>
     *  {@literal @}Around("execution(* some.package.TaskExecutor+.runTask(..))")
     *   public Object aroundRunTask(ProceedingJoinPoint pjp) throws Throwable {
     *       return callRecorder.handleEntrypoint(pjp);
     *   }
     * </code></pre>
     * This will capture any subclass of TaskExecutor
     *
     * @param pjp the pointcut that provides the signature to record and return signature on
     * @return the invocation result of the provided advice
     * @throws Throwable if the underlying call throws, or if recording fails
     */
    @SuppressWarnings("UnusedDeclaration")
    public Object handleEntrypoint(ProceedingJoinPoint pjp) throws Throwable {
        if (!enabled) {
            return pjp.proceed();
        }
        if (callChainKeeper.get() != null) {
            // nested entrypoint, just proceed without recording
            return pjp.proceed();
        }
        CallChain newCallChain = new CallChain();
        callChainKeeper.set(newCallChain);

        // Exceptions from the target are captured into the call rather than thrown, so the chain
        // is still queued and the thread-local cleared before returnCall rethrows.
        Call call = recordAndPerformCall(pjp);

        newCallChain.entryCall = call;
        // A full queue drops this chain instead of blocking the caller.
        if (!recordingQueuer.queueCallChain(newCallChain)) {
            logger.warn("CallRecorder.handleEntrypoint - no room in queue, skipping recording");
        }
        // Cleared so the next entry point on a reused thread starts a new chain instead of being
        // treated as nested.
        callChainKeeper.remove();

        return returnCall(call);
    }

    /**
     * This method is intended to handle exit points from the covered call chains, exit points could be services,
     * external frameworks, other classes that are considered part of the hot path worth keeping in the test unit
     *
     * @param pjp the pointcut that provides the signature to record and return signature on
     * @return the invocation result of the provided advice
     * @throws Throwable if the underlying call throws, or if recording fails
     */
    @SuppressWarnings("UnusedDeclaration")
    public Object handleExitpoint(ProceedingJoinPoint pjp) throws Throwable {
        if (!enabled) {
            return pjp.proceed();
        }

        Call call = recordAndPerformCall(pjp);

        // exit points reached outside of any entrypoint have no chain to record into
        CallChain callChain = callChainKeeper.get();
        if (callChain != null) {
            callChain.exitCalls.add(call);
        }

        return returnCall(call);
    }

    /**
     * Runs the target and keeps its outcome, either the value or the throwable, without throwing;
     * returnCall replays it to the caller.
     */
    private Call recordAndPerformCall(ProceedingJoinPoint jp) throws Throwable {
        Call call = new Call();

        call.arguments = jp.getArgs();
        call.methodName = jp.getSignature().getName();
        call.className = jp.getTarget().getClass().getCanonicalName();

        try {
            call.returnedValue = jp.proceed();
        } catch (Throwable throwable) {
            call.returnedThrowable = throwable;
        }
        // Set after both normal and exceptional completion.
        call.completionTimestamp = System.currentTimeMillis();

        return call;
    }

    /**
     * Rethrows the captured throwable itself, so the advised caller sees the same exception it
     * would see without recording.
     */
    private static Object returnCall(Call call) throws Throwable {
        if (call.returnedThrowable != null) {
            throw call.returnedThrowable;
        }
        return call.returnedValue;
    }

    @Override
    public String toString() {
        return "CallRecorder{" +
                "enabled=" + enabled +
                ", callChain=" + callChainKeeper.get() +
                '}';
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public RecordingQueuer getRecordingQueuer() {
        return recordingQueuer;
    }

    public void setRecordingQueuer(RecordingQueuer recordingQueuer) {
        this.recordingQueuer = recordingQueuer;
    }

    public static class CallChain {
        Set<String> dependencyGavs = new HashSet<String>();
        Call entryCall;
        List<Call> exitCalls = new ArrayList<Call>();

        @Override
        public String toString() {
            return "CallChain{" +
                    "exitCalls=" + exitCalls +
                    ", dependencyGavs=" + dependencyGavs +
                    ", entryCall=" + entryCall +
                    '}';
        }
    }

    /**
     * One recorded invocation; the recorder sets at most one of returnedValue and
     * returnedThrowable.
     */
    public static class Call {
        String className;
        String methodName;

        Object[] arguments;
        Object returnedValue;
        Throwable returnedThrowable;
        long completionTimestamp;

        @Override
        public String toString() {
            return "Call{" +
                    "arguments=" + Arrays.toString(arguments) +
                    ", className='" + className + '\'' +
                    ", methodName='" + methodName + '\'' +
                    ", returnedValue=" + returnedValue +
                    ", returnedThrowable=" + returnedThrowable +
                    ", completionTimestamp=" + completionTimestamp +
                    '}';
        }
    }

}
