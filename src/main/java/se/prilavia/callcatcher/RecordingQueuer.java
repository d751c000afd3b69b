/*
 * Hands finished call chains to one background worker, which passes each to the packer, so the
 * recording thread only pays for an enqueue. init must run before queueCallChain because it
 * creates the executor, and the queue length must be set before init. When the bounded queue is
 * full the chain is dropped and false is returned instead of waiting. destroy stops new work,
 * waits for queued chains, then closes the packer.
 */
package se.prilavia.callcatcher;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

public class RecordingQueuer {

    private ThreadPoolExecutor executor;
    private RecordingPacker recordingPacker;
    private int queueLength;

    @PostConstruct
    public void init() {
        // Capacity must be positive or LinkedBlockingQueue throws IllegalArgumentException, so an
        // unset length of zero makes init fail.
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(queueLength);
        // One core and one maximum thread pack chains one at a time in submission order.
        executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.MINUTES, queue);
        // A full queue throws RejectedExecutionException, which queueCallChain turns into false.
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.AbortPolicy());
    }

    @PreDestroy
    public void destroy() throws InterruptedException, IOException {
        executor.shutdown();
        // Waits at most 30 seconds for queued chains to be packed before the packer is closed.
        executor.awaitTermination(30, TimeUnit.SECONDS);
        recordingPacker.close();
    }

    /**
     * Queues the call chain for saving. Only one worker thread is used, so chains are saved in order.
     *
     * @param callChain the call chain to save
     * @return true if there was room in the queue, false otherwise
     */
    public boolean queueCallChain(CallRecorder.CallChain callChain) {
        try {
            executor.execute(new CallChainSaver(callChain));
        } catch (RejectedExecutionException e) {
            return false;
        }
        return true;
    }

    class CallChainSaver implements Runnable {

        private final CallRecorder.CallChain callChain;

        public CallChainSaver(CallRecorder.CallChain callChain) {
            this.callChain = callChain;
        }

        public void run() {
            // Runs on the single worker thread, so pack calls never overlap.
            recordingPacker.pack(callChain);
        }
    }

    public RecordingPacker getRecordingPacker() {
        return recordingPacker;
    }

    public void setRecordingPacker(RecordingPacker recordingPacker) {
        this.recordingPacker = recordingPacker;
    }

    public int getQueueLength() {
        return queueLength;
    }

    public void setQueueLength(int queueLength) {
        this.queueLength = queueLength;
    }
}
