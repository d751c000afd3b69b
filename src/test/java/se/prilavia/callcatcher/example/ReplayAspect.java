package se.prilavia.callcatcher.example;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

import se.prilavia.callcatcher.CallReplayer;

/**
 * Answers each price look-up from the recording being replayed; the entry point runs for real.
 */
@Aspect
public class ReplayAspect {

    private final CallReplayer callReplayer;

    public ReplayAspect(CallReplayer callReplayer) {
        this.callReplayer = callReplayer;
    }

    @Around("execution(* se.prilavia.callcatcher.example.PriceList.priceOf(..))")
    public Object aroundPriceOf(ProceedingJoinPoint pjp) throws Throwable {
        return callReplayer.handleExitpoint(pjp);
    }
}
