/*
 * Records orders through the example's Spring context and reads the saved chains back to check
 * what the recorder keeps. Each test gets a fresh temporary folder, and setUp builds a recording
 * context that saves into it. The test then calls the advised beans, and recorded() closes the
 * context and unpacks the files in the order they were saved. The last test drives a
 * RecordingQueuer of its own to check the queue limit.
 */
package se.prilavia.callcatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import se.prilavia.callcatcher.example.OrderApp;
import se.prilavia.callcatcher.example.OrderService;
import se.prilavia.callcatcher.example.PriceList;
import se.prilavia.callcatcher.example.RecordAspect;

public class RecordTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AnnotationConfigApplicationContext context;
    private OrderService orderService;

    @Before
    public void setUp() {
        context = OrderApp.recordingContext(folder.getRoot().getPath());
        orderService = context.getBean(OrderService.class);
    }

    /**
     * Closes the context, which saves what is queued, and reads back each chain as lines such as
     * "OrderService.total[pear]=2", the entry call first.
     */
    private List<List<String>> recorded() {
        context.close();
        List<List<String>> chains = new ArrayList<List<String>>();
        // The packer set up in RecordConfig writes XStream, so the XStream unpacker reads the
        // files, and FileRecordingSaver's names bring them back in the order they were saved.
        Iterator<Recording> recordings = new XStreamRecordingUnpacker(new FileRecordingLoader(folder.getRoot().getPath())).recordingsIterator();
        while (recordings.hasNext()) {
            CallRecorder.CallChain callChain = recordings.next().getCallChain();
            List<String> calls = new ArrayList<String>();
            calls.add(describe(callChain.entryCall));
            for (CallRecorder.Call call : callChain.exitCalls) {
                calls.add(describe(call));
            }
            chains.add(calls);
        }
        return chains;
    }

    private static String describe(CallRecorder.Call call) {
        // Strips the example package, so an entry call to total("apple,pear") that returned 5
        // reads "OrderService.total[apple,pear]=5". A thrown exception shows as its toString in
        // place of the value.
        return call.className.replace("se.prilavia.callcatcher.example.", "") + "." + call.methodName + Arrays.toString(call.arguments)
                + "=" + (call.returnedThrowable != null ? call.returnedThrowable : call.returnedValue);
    }

    @Test
    public void recordsEachEntryCallWithItsExitCallsWhileTheCallerSeesTheSameOutcome() {
        // Three entry calls give three chains. In the kiwi order the exit call and its entry call
        // both record the same IllegalArgumentException, while the caller still gets it with its
        // message.
        assertEquals(Integer.valueOf(5), orderService.total("apple,pear"));
        assertEquals(Integer.valueOf(5), orderService.total("plum"));
        try {
            orderService.total("pear,kiwi");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("No price for kiwi", e.getMessage());
        }

        String kiwi = "java.lang.IllegalArgumentException: No price for kiwi";
        assertEquals(Arrays.asList(
                Arrays.asList("OrderService.total[apple,pear]=5", "PriceList.priceOf[apple]=3", "PriceList.priceOf[pear]=2"),
                Arrays.asList("OrderService.total[plum]=5", "PriceList.priceOf[plum]=5"),
                Arrays.asList("OrderService.total[pear,kiwi]=" + kiwi, "PriceList.priceOf[pear]=2", "PriceList.priceOf[kiwi]=" + kiwi)),
                recorded());
    }

    @Test
    public void nestedEntryPointAddsNoChainOfItsOwn() {
        // orderService is already a proxy advised by RecordAspect. Wrapping it in a second one
        // sends each total call through the entry advice twice, and the inner pass finds a chain
        // already set on the thread.
        AspectJProxyFactory proxyFactory = new AspectJProxyFactory(orderService);
        // Proxying the class gives a subclass of OrderService that can be assigned to it, not a
        // proxy of the interfaces the existing proxy implements.
        proxyFactory.setProxyTargetClass(true);
        proxyFactory.addAspect(context.getBean(RecordAspect.class));
        OrderService outer = proxyFactory.getProxy();

        assertEquals(Integer.valueOf(2), outer.total("pear"));
        // one chain, the outer entry call's, which holds the exit call made inside the nested one
        List<List<String>> chains = recorded();
        assertEquals(1, chains.size());
        // Only the exit calls are compared, because the outer entry call's target is the inner
        // proxy, so the class name it records is the generated proxy class.
        assertEquals(Arrays.asList("PriceList.priceOf[pear]=2"), chains.get(0).subList(1, chains.get(0).size()));
    }

    @Test
    public void exitPointOutsideAnyEntryPointIsCalledThroughAndRecordedNowhere() {
        // Calling priceOf directly runs the exit advice with no chain on the thread, so the price
        // comes back and nothing is queued.
        assertEquals(Integer.valueOf(3), context.getBean(PriceList.class).priceOf("apple"));
        assertTrue(recorded().isEmpty());
    }

    @Test
    public void disabledRecorderRecordsNothing() {
        context.getBean(CallRecorder.class).setEnabled(false);
        assertEquals(Integer.valueOf(3), orderService.total("apple"));
        assertTrue(recorded().isEmpty());
    }

    @Test
    public void fullQueueRefusesTheChain() throws Exception {
        // Every pack call waits on this latch, so no packing finishes while three chains are
        // queued. With a queue length of one, the test expects the first two to be accepted and
        // the third refused.
        final CountDownLatch packing = new CountDownLatch(1);
        RecordingQueuer recordingQueuer = new RecordingQueuer();
        recordingQueuer.setQueueLength(1);
        recordingQueuer.setRecordingPacker(new RecordingPacker() {
            @Override
            public void pack(CallRecorder.CallChain callChain) {
                try {
                    packing.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void close() {
            }
        });
        recordingQueuer.init();

        assertTrue(recordingQueuer.queueCallChain(new CallRecorder.CallChain()));
        assertTrue(recordingQueuer.queueCallChain(new CallRecorder.CallChain()));
        assertFalse(recordingQueuer.queueCallChain(new CallRecorder.CallChain()));
        // Opening the latch before destroy lets any pack call still waiting return.
        packing.countDown();
        recordingQueuer.destroy();
        // recorded() is not called here, so the context from setUp is closed directly.
        context.close();
    }
}
