package se.prilavia.callcatcher.example;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import se.prilavia.callcatcher.FileRecordingSaver;

/**
 * The example's command line: "record DIR ORDER..." totals each order, an order being
 * comma-separated items, and records the calls into DIR.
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
        } else {
            System.err.println("usage: record DIR ORDER...");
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
}
