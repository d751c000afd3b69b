package se.prilavia.callcatcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CallRecorder {

    private static ThreadLocal<CallChain>callChainKeeper = new ThreadLocal<CallChain>();
    private RecordingQueuer recordingQueuer;
    private boolean enabled = true;
    private static final Logger logger = LoggerFactory.getLogger(CallRecorder.class);


    public Object handleEntrypoint(ProceedingJoinPoint pjp) throws Throwable {
        if (!enabled) {
            return pjp.proceed();
        }

        if (callChainKeeper.get() != null) {
            // Already recording
            return pjp.proceed();
        }

        // Entry point reached
        CallChain newCallChain = new CallChain();
        callChainKeeper.set(newCallChain);

        Call call = recordAndPerformCall(pjp);
        newCallChain.entryCall = call;

        if (!recordingQueuer.queueCallChain(newCallChain)) {
            logger.warn("CallRecorder.handleEntrypoint - no room in queue, skipping recording");
        }

        callChainKeeper.remove();
        return returnCall(call);

    }

    public Object handleExitpoint(ProceedingJoinPoint pjp) throws Throwable {
        if (!enabled) {
            return pjp.proceed();
        }
        Call call = recordAndPerformCall(pjp);
        callChainKeeper.get().exitCalls.add(call);

        return returnCall(call);

    }

    private Call recordAndPerformCall(ProceedingJoinPoint jp) throws Throwable {
        Call call = new Call();

        call.arguments = jp.getArgs();
        call.methodName = jp.getSignature().getName();
        call.className = jp.getSignature().getDeclaringTypeName();

        try {
            call.returnedValue = jp.proceed();
        } catch (Throwable throwable) {
            call.returnedThrowable = throwable;
        }
        call.completionTimestamp = System.currentTimeMillis();

        return call;
    }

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
        //Internal:
        Set<String> dependencyGavs = new HashSet<String>();
        //Entry call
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


    public static class Call {
        String className;
        String methodName;
        Object arguments[];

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
