/*
 * Accumulates per-item sale totals for a sell-all action and formats the earnings as one line,
 * summed per currency. addSellResult merges repeated items into one entry. getTotalEarningsList
 * then groups those entries by the economy provider of each item's shop.
 */
package net.galrevan.shopgui.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.galrevan.shopgui.config.Lang;
import net.galrevan.shopgui.provider.economy.EconomyProvider;
import net.galrevan.shopgui.util.ChatUtils;

public class SellAllResults {
    private List<SellAllResult> results;

    public SellAllResults() {
        results = new ArrayList<>();
    }

    public List<SellAllResult> getResults() {
        return this.results;
    }

    /**
     * Matches an existing entry by equals on the shop item. Adding 64 for 10.0 and then 32 for 5.0
     * of the same item leaves one entry of 96 for 15.0.
     */
    public void addSellResult(ShopItem shopItem, int quantity, double price) {
        Optional<SellAllResult> sellAllResultOptional = results.stream().filter(
                sellAllResult -> sellAllResult.getShopItem().equals(shopItem)).findFirst();
        if (sellAllResultOptional.isPresent()) {
            SellAllResult sellAllResult = sellAllResultOptional.get();
            sellAllResult.setQuantity(sellAllResult.getQuantity() + quantity);
            sellAllResult.setPrice(sellAllResult.getPrice() + price);
        } else {
            SellAllResult sellAllResult = new SellAllResult(shopItem, quantity, price);
            results.add(sellAllResult);
        }
    }

    public String getTotalEarningsList() {
        String result = "";

        // Sums prices per economy provider. HashMap keeps no fixed order, so the order of
        // currencies in the text is unspecified.
        Map<EconomyProvider, Double> currencyPrices = new HashMap<>();
        for (SellAllResult sellAllResult : results) {
            EconomyProvider economyProvider = sellAllResult.getShopItem().getShop().getEconomyProvider();
            if (currencyPrices.containsKey(economyProvider)) {
                currencyPrices.put(economyProvider, currencyPrices.get(economyProvider) + sellAllResult.getPrice());
            } else {
                currencyPrices.put(economyProvider, sellAllResult.getPrice());
            }
        }

        List<Map.Entry<EconomyProvider, Double>> prices = new ArrayList<>(currencyPrices.entrySet());
        for (int i = 0; i < prices.size(); i++) {
            Map.Entry<EconomyProvider, Double> entry = prices.get(i);
            result += ChatUtils.formatCurrencyString(entry.getKey(), entry.getValue());
            // Joins totals with ", " except between the last two, which get Lang.MSG_AND. Three
            // totals give "A, B", then MSG_AND, then "C". One total gives just "A", and none gives
            // an empty string.
            if (i < prices.size()-2) {
                result += ", ";
            } else if (i == prices.size()-2) {
                result += Lang.MSG_AND.toString();
            }
        }

        return result;
    }
}
