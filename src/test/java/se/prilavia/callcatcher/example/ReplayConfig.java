/*
 * Spring configuration that adds a CallReplayer bean and a ReplayAspect to the imported
 * OrderConfig beans.
 */
package se.prilavia.callcatcher.example;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

import se.prilavia.callcatcher.CallReplayer;

/**
 * Replays recordings against the application's beans, with no recorder.
 */
@Configuration
@Import(OrderConfig.class)
public class ReplayConfig {

    @Bean
    public CallReplayer callReplayer() {
        return new CallReplayer();
    }

    /**
     * Spring injects the callReplayer bean here, so the aspect and anything else injecting
     * CallReplayer share one instance.
     */
    @Bean
    public ReplayAspect replayAspect(CallReplayer callReplayer) {
        return new ReplayAspect(callReplayer);
    }
}
