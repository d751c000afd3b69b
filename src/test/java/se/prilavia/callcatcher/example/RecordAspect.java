package se.prilavia.callcatcher.example;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

import se.prilavia.callcatcher.CallRecorder;

/**
 * Records each order total as an entry call, with the prices it looks up as exit calls.
 */
@Aspect
public class RecordAspect {

    private final CallRecorder callRecorder;

    public RecordAspect(CallRecorder callRecorder) {
        this.callRecorder = callRecorder;
    }

    @Around("execution(* se.prilavia.callcatcher.example.OrderService.total(..))")
    public Object aroundTotal(ProceedingJoinPoint pjp) throws Throwable {
        return callRecorder.handleEntrypoint(pjp);
    }

    @Around("execution(* se.prilavia.callcatcher.example.PriceList.priceOf(..))")
    public Object aroundPriceOf(ProceedingJoinPoint pjp) throws Throwable {
        return callRecorder.handleExitpoint(pjp);
    }
}
