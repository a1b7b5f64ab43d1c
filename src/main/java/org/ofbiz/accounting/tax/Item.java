package org.ofbiz.accounting.tax;

import java.math.BigDecimal;

import org.ofbiz.entity.GenericValue;

/**
 * One taxable order line: the product, its unit price and its gross line amount, tax included.
 */
public class Item {

    GenericValue product;
    BigDecimal price;
    BigDecimal amount;

    /**
     * Values are kept as given, and none is checked for null.
     */
    public Item(GenericValue product, BigDecimal price, BigDecimal amount) {
        this.product = product;
        this.price = price;
        this.amount = amount;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
