package se.prilavia.callcatcher.example;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

/**
 * The example application's own beans; RecordConfig and ReplayConfig add callcatcher to them.
 */
@Configuration
@EnableAspectJAutoProxy
public class OrderConfig {

    @Bean
    public PriceList priceList() {
        return new PriceList();
    }

    @Bean
    public OrderService orderService(PriceList priceList) {
        return new OrderService(priceList);
    }
}
