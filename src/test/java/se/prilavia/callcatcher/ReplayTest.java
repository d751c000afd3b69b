/*
 * Replays chains through the CallReplayer of a ReplayConfig context. The chains are either built
 * by hand with the helpers of RecordingFilesTest or recorded by OrderApp. The tests check that
 * exit calls are answered from the recording alone. They also check that a different exit call,
 * leftover exit calls, or another result or exception make replay throw, and that the replayer
 * finds methods declared in a superclass or taking a supertype, a primitive or null.
 */
package se.prilavia.callcatcher;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static se.prilavia.callcatcher.RecordingFilesTest.call;
import static se.prilavia.callcatcher.RecordingFilesTest.chain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import se.prilavia.callcatcher.example.OrderApp;
import se.prilavia.callcatcher.example.OrderService;
import se.prilavia.callcatcher.example.PriceList;
import se.prilavia.callcatcher.example.ReplayAspect;
import se.prilavia.callcatcher.example.ReplayConfig;

public class ReplayTest {

    /**
     * getName gives the same string as the canonical name the recorder stores, as both classes are
     * top level.
     */
    private static final String ORDERS = OrderService.class.getName();
    private static final String PRICES = PriceList.class.getName();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ReplayConfig.class);
    private final CallReplayer callReplayer = context.getBean(CallReplayer.class);

    /**
     * Inherits the example's exit point, so the advised method is declared in PriceList.
     */
    public static class Prices extends PriceList {
    }

    /**
     * An entry bean whose method takes a supertype and a primitive parameter.
     */
    public static class Till {
        private final PriceList priceList;

        public Till(PriceList priceList) {
            this.priceList = priceList;
        }

        public Integer total(Object item, int count) {
            return count * priceList.priceOf((String) item);
        }
    }

    @After
    public void tearDown() {
        context.close();
    }

    private static CallRecorder.Call thrown(CallRecorder.Call call, String message) {
        call.returnedThrowable = new IllegalArgumentException(message);
        return call;
    }

    /**
     * fail throws an AssertionError, which the RuntimeException catch lets through, so a replay
     * that passes still fails the test. isInstance also accepts subclasses, and the message shows
     * the actual exception.
     */
    private void assertReplayFails(Class<? extends RuntimeException> expected, CallRecorder.CallChain callChain) {
        try {
            callReplayer.replay(callChain);
            fail("replay passed: " + callChain);
        } catch (RuntimeException e) {
            assertTrue(e.toString(), expected.isInstance(e));
        }
    }

    @Test
    public void recordedOrdersReplayOk() {
        String dir = folder.getRoot().getPath();
        // Recording the kiwi order throws, and main prints the exception and goes on. Closing the
        // context at the end of main saves both chains before they are replayed.
        OrderApp.main(new String[]{"record", dir, "apple,pear", "pear,kiwi"});
        assertTrue(OrderApp.replay(dir));
    }

    @Test
    public void replayAnswersExitCallsFromTheRecordingAlone() {
        // the real price list makes this order 5; only the recorded prices make it 99
        callReplayer.replay(chain(call(ORDERS, "total", 99, "apple,pear"),
                call(PRICES, "priceOf", 90, "apple"), call(PRICES, "priceOf", 9, "pear")));
        // a recorded exception that is thrown again passes
        callReplayer.replay(chain(thrown(call(ORDERS, "total", null, "kiwi"), "No price for kiwi"),
                thrown(call(PRICES, "priceOf", null, "kiwi"), "No price for kiwi")));
    }

    /**
     * With the recorded price 3, total("apple") gives 3, so a recorded result of 4 fails. When
     * priceOf is answered 3 instead of throwing, total returns normally where an exception was
     * recorded.
     */
    @Test
    public void replayFailsWhenTheCodeBehavesOtherwise() {
        // an exit call other than the recorded one
        assertReplayFails(IllegalStateException.class, chain(call(ORDERS, "total", 3, "apple"),
                call(ORDERS, "priceOf", 3, "apple")));
        // recorded exit calls left over
        assertReplayFails(UnmatchedCallsException.class, chain(call(ORDERS, "total", 3, "apple"),
                call(PRICES, "priceOf", 3, "apple"), call(PRICES, "priceOf", 2, "pear")));
        // another entry result
        assertReplayFails(IllegalStateException.class, chain(call(ORDERS, "total", 4, "apple"),
                call(PRICES, "priceOf", 3, "apple")));
        // another exception
        assertReplayFails(IllegalStateException.class, chain(thrown(call(ORDERS, "total", null, "kiwi"), "No price for fig"),
                thrown(call(PRICES, "priceOf", null, "kiwi"), "No price for kiwi")));
        // no exception where one was recorded
        assertReplayFails(IllegalStateException.class, chain(thrown(call(ORDERS, "total", null, "apple"), "No price for apple"),
                call(PRICES, "priceOf", 3, "apple")));
    }

    @Test
    public void replayFindsTheMethodsTheRecordedCallsRan() {
        // Prices has no interfaces, so the proxy is a subclass, and its priceOf runs the advice of
        // the context's ReplayAspect.
        AspectJProxyFactory prices = new AspectJProxyFactory(new Prices());
        prices.addAspect(context.getBean(ReplayAspect.class));
        context.getBeanFactory().registerSingleton("till", new Till(prices.<PriceList>getProxy()));
        // the recorder names an exit call by its bean's class
        String till = Till.class.getName();
        // The exit call uses the canonical name with a dot, as the recorder writes it, while the
        // entry call uses the binary name with '$'.
        String inherited = Prices.class.getCanonicalName();
        // Till computes 2 * 3 = 6 from the recorded price. The recorded arguments are a String and
        // an Integer, though the method takes Object and int.
        callReplayer.replay(chain(call(till, "total", 6, "apple", 2), call(inherited, "priceOf", 3, "apple")));
        // a null argument
        callReplayer.replay(chain(call(till, "total", 0, null, 2), call(inherited, "priceOf", 0, new Object[]{null})));
    }
}
