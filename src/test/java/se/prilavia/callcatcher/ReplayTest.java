package se.prilavia.callcatcher;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static se.prilavia.callcatcher.RecordingFilesTest.call;
import static se.prilavia.callcatcher.RecordingFilesTest.chain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import se.prilavia.callcatcher.example.OrderApp;
import se.prilavia.callcatcher.example.OrderService;
import se.prilavia.callcatcher.example.PriceList;
import se.prilavia.callcatcher.example.ReplayConfig;

public class ReplayTest {

    private static final String ORDERS = OrderService.class.getName();
    private static final String PRICES = PriceList.class.getName();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ReplayConfig.class);
    private final CallReplayer callReplayer = context.getBean(CallReplayer.class);

    @After
    public void tearDown() {
        context.close();
    }

    private static CallRecorder.Call thrown(CallRecorder.Call call, String message) {
        call.returnedThrowable = new IllegalArgumentException(message);
        return call;
    }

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
}
