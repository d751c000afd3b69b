package se.prilavia.callcatcher.example;

import java.util.HashMap;
import java.util.Map;

/**
 * The example's exit point: a price list the order service asks for each item.
 */
public class PriceList {

    private final Map<String, Integer> prices = new HashMap<String, Integer>();

    public PriceList() {
        prices.put("apple", 3);
        prices.put("pear", 2);
        prices.put("plum", 5);
    }

    public Integer priceOf(String item) {
        Integer price = prices.get(item);
        if (price == null) {
            throw new IllegalArgumentException("No price for " + item);
        }
        return price;
    }
}
