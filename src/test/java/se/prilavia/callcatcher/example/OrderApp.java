package se.prilavia.callcatcher.example;

import java.util.Iterator;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import se.prilavia.callcatcher.CallReplayer;
import se.prilavia.callcatcher.FileRecordingLoader;
import se.prilavia.callcatcher.FileRecordingSaver;
import se.prilavia.callcatcher.Recording;
import se.prilavia.callcatcher.XStreamRecordingUnpacker;

/**
 * The example's command line: "record DIR ORDER..." totals each order, an order being
 * comma-separated items, and records the calls into DIR; "replay DIR" replays each recording in DIR
 * and exits with 1 when any of them failed.
 */
public class OrderApp {

    public static void main(String[] args) {
        if (args.length > 1 && "record".equals(args[0])) {
            AnnotationConfigApplicationContext context = recordingContext(args[1]);
            OrderService orderService = context.getBean(OrderService.class);
            for (int i = 2; i < args.length; i++) {
                try {
                    System.out.println(args[i] + ": " + orderService.total(args[i]));
                } catch (RuntimeException e) {
                    System.out.println(args[i] + ": " + e);
                }
            }
            // Closing destroys the queuer, which saves what is still queued.
            context.close();
        } else if (args.length == 2 && "replay".equals(args[0])) {
            if (!replay(args[1])) {
                System.exit(1);
            }
        } else {
            System.err.println("usage: record DIR ORDER... | replay DIR");
            System.exit(2);
        }
    }

    public static AnnotationConfigApplicationContext recordingContext(String dir) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.getBeanFactory().registerSingleton("recordingSaver", new FileRecordingSaver(dir));
        context.register(RecordConfig.class);
        context.refresh();
        return context;
    }

    /**
     * Prints each recording's name with OK, or with why its replay failed.
     *
     * @return true if every recording replayed OK
     */
    public static boolean replay(String dir) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ReplayConfig.class);
        CallReplayer callReplayer = context.getBean(CallReplayer.class);
        boolean passed = true;
        Iterator<Recording> recordings = new XStreamRecordingUnpacker(new FileRecordingLoader(dir)).recordingsIterator();
        while (recordings.hasNext()) {
            Recording recording = recordings.next();
            try {
                callReplayer.replay(recording.getCallChain());
                System.out.println(recording.getName() + ": OK");
            } catch (RuntimeException e) {
                System.out.println(recording.getName() + ": " + e.getMessage());
                passed = false;
            }
        }
        context.close();
        return passed;
    }
}
