/*
 * Replays a recorded call chain and checks it against the recording. replay looks up the Spring
 * bean for the recorded entry class and invokes the recorded entry method with the recorded
 * arguments. It then compares the outcome with the recorded return value or throwable. While that
 * runs, handleExitpoint answers each intercepted exit call from the recorded exit calls, in order,
 * without calling proceed. The static callChainKeeper links the two, so replay must set it before
 * any exit call arrives. Any exit calls still unconsumed afterwards fail the replay.
 */
package se.prilavia.callcatcher;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.util.MethodInvoker;

public class CallReplayer {

    /**
     * Shared by all instances, replaced on every replay and consumed by handleExitpoint.
     */
    private static CallChainKeeper callChainKeeper;
    private static final Logger logger = LoggerFactory.getLogger(CallReplayer.class);
    @Autowired
    private ApplicationContext applicationContext;


    /**
     * Each exit call takes exactly one recorded call. A name mismatch raises IllegalCallException,
     * and running past the recorded calls raises IllegalStateException from getNext.
     */
    public Object handleExitpoint(ProceedingJoinPoint pjp) throws Throwable {
        CallRecorder.Call call = callChainKeeper.getNext();
        if (!matches(call, pjp)) {
            throw new IllegalCallException("Exit call doesn't match next recorded call");
        }
        logger.info("Faking call to: {}.{}", call.className, call.methodName);

        // A recorded throwable wins over the returned value, and that same instance is rethrown.
        if (call.returnedThrowable != null) {
            // We had an exception
            throw call.returnedThrowable;
        }
        return call.returnedValue;
    }

    /**
     * Only class and method name are compared; arguments are not.
     */
    private boolean matches(CallRecorder.Call call, ProceedingJoinPoint pjp) {
        // Named by the target's class as CallRecorder names it, not by the method's declaring type.
        return call.className.equals(pjp.getTarget().getClass().getCanonicalName()) &&
                call.methodName.equals(pjp.getSignature().getName());
    }

    public void replay(CallRecorder.CallChain callChain) {
        callChainKeeper = new CallChainKeeper(callChain);

        Object entryPointObject;
        try {
            // getBean by type throws if there are zero or several matching beans.
            entryPointObject = applicationContext.getBean(Class.forName(callChain.entryCall.className));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No bean found with class: " + callChain.entryCall.className, e);
        }
        if (entryPointObject == null) {
            throw new IllegalStateException("No bean found with class: " + callChain.entryCall.className);
        }

        // Matches the recorded arguments by assignability, so null arguments, supertype and
        // primitive parameters and inherited methods are found too.
        MethodInvoker methodInvoker = new MethodInvoker();
        methodInvoker.setTargetObject(entryPointObject);
        methodInvoker.setTargetMethod(callChain.entryCall.methodName);
        methodInvoker.setArguments(callChain.entryCall.arguments);

        try {
            // Resolves the method from name and arguments; a failure lands in the outer catch.
            methodInvoker.prepare();
            Method method = methodInvoker.getPreparedMethod();

            if (callChain.entryCall.returnedThrowable == null) {
                logger.info("CallReplayer.replay entry call: {}.{}", callChain.entryCall.className, callChain.entryCall.methodName);
                Object result;
                try {
                    // No throwable was recorded, so any exception here, including the
                    // InvocationTargetException wrapping one from the entry method, aborts the
                    // replay.
                    result = method.invoke(entryPointObject, callChain.entryCall.arguments);
                } catch (Throwable t) {
                    throw new IllegalStateException("Unexpected Exception was thrown: " + t.getMessage());
                }
                // Objects.equals lets a recorded null match a null result; otherwise the result
                // type's equals decides.
                if (!Objects.equals(result, callChain.entryCall.returnedValue)) {
                    throw new IllegalStateException("Returned value from entry point doesn't match");
                }
            } else {
                logger.info("CallReplayer.replay entry call: {}.{}", callChain.entryCall.className, callChain.entryCall.methodName);
                try {
                    method.invoke(entryPointObject, callChain.entryCall.arguments);
                    // Caught just below: its getCause is null, so equalThrowables returns false
                    // and this becomes the wrong-exception error.
                    throw new IllegalStateException("Should not happen");
                } catch (Throwable throwable) {
                    // invoke wraps the method's own exception in an InvocationTargetException,
                    // hence getCause.
                    if (!equalThrowables(throwable.getCause(), callChain.entryCall.returnedThrowable)) {
                        throw new IllegalStateException("Expected exception, but the wrong one was thrown.");
                    }
                }
            }

        } catch (NoSuchMethodException | ClassNotFoundException e) {
            throw new IllegalStateException("No method found with name: " + callChain.entryCall.methodName, e);
        }

        // Leftover exit calls mean the entry method made fewer outgoing calls than were recorded.
        if (callChainKeeper.isEmpty() == false) {
            throw new UnmatchedCallsException("All exit calls wasn't matched");
        }

    }

    /**
     * Matches on exact class and message only; a null first argument never matches.
     */
    private boolean equalThrowables(Throwable throwable1, Throwable throwable2) {
        //Can't use throwable.equals(), since equals is not overridden for Throwable and the stacktrace might differ.
        return throwable1 != null && throwable1.getClass().equals(throwable2.getClass())
                && Objects.equals(throwable1.getMessage(), throwable2.getMessage());
    }

    /**
     * Single-pass cursor over the recorded exit calls.
     */
    private static class CallChainKeeper {
        private final Iterator<CallRecorder.Call> exitCallIterator;

        public CallChainKeeper(CallRecorder.CallChain callChain) {
            this.exitCallIterator = callChain.exitCalls.iterator();
        }

        public CallRecorder.Call getNext() {
            if (exitCallIterator.hasNext()) {
                return exitCallIterator.next();
            }
            throw new IllegalStateException("Couldn't find the matching call");
        }

        public boolean isEmpty() {
            return !exitCallIterator.hasNext();
        }

    }
}
