package se.prilavia.callcatcher.example;

/**
 * The example's entry point: totals an order of comma-separated items from the price list.
 */
public class OrderService {

    private final PriceList priceList;

    public OrderService(PriceList priceList) {
        this.priceList = priceList;
    }

    public Integer total(String order) {
        int total = 0;
        for (String item : order.split(",")) {
            total += priceList.priceOf(item);
        }
        return total;
    }
}
