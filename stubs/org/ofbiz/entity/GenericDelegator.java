/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.condition.EntityCondition;
import org.ofbiz.entity.util.EntityListIterator;
import org.ofbiz.entity.util.EntityUtil;

/**
 * Keeps every entity's rows in memory. Finds hand out copies: a change is kept once it is stored.
 */
public class GenericDelegator implements DelegatorInterface {

    /** Primary key fields of the entities that the project uses. */
    private static final Map PRIMARY_KEYS = UtilMisc.toMap(
            "OrderHeader", UtilMisc.toList("orderId"),
            "OrderIncludedAdjustment", UtilMisc.toList("orderAdjustmentId"),
            "SimpleSalesTaxLookup", UtilMisc.toList("productStoreId", "taxCategory", "countryGeoId", "fromDate"),
            "OrderPaymentPreference", UtilMisc.toList("orderPaymentPreferenceId"),
            "PaymentGatewayResponse", UtilMisc.toList("paymentGatewayResponseId"),
            "Banner", UtilMisc.toList("bannerId"),
            "ProdCatalogCategory", UtilMisc.toList("prodCatalogId", "productCategoryId", "prodCatalogCategoryTypeId", "fromDate"),
            "vouchers", UtilMisc.toList("orderId", "orderItemSeqId"),
            "WorkOrderItemFulfillment", UtilMisc.toList("workEffortId", "orderId", "orderItemSeqId"),
            "WorkEffort", UtilMisc.toList("workEffortId"),
            "priceChangeV2", UtilMisc.toList("productId", "productPriceTypeId", "fromDate"),
            "Product", UtilMisc.toList("productId"));

    private Map tables = new HashMap();

    /**
     * Only entities listed in PRIMARY_KEYS are known here, and any other name throws
     * IllegalArgumentException, unlike OFBiz, which takes its key fields from the entity
     * definitions in its model and serves every defined entity.
     */
    List getPrimaryKeyNames(String entityName) {
        List keys = (List) PRIMARY_KEYS.get(entityName);
        if (keys == null) {
            throw new IllegalArgumentException("Unknown entity " + entityName);
        }
        return keys;
    }

    private List table(String entityName) {
        getPrimaryKeyNames(entityName);
        List rows = (List) tables.get(entityName);
        if (rows == null) {
            rows = new ArrayList();
            tables.put(entityName, rows);
        }
        return rows;
    }

    private GenericValue findStored(GenericValue value) {
        Map key = new HashMap();
        Iterator it = getPrimaryKeyNames(value.getEntityName()).iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            key.put(name, value.get(name));
        }
        List found = EntityUtil.filterByAnd(table(value.getEntityName()), key);
        return found.isEmpty() ? null : (GenericValue) found.get(0);
    }

    public GenericValue makeValue(String entityName, Map fields) {
        getPrimaryKeyNames(entityName);
        return new GenericValue(this, entityName, fields);
    }

    /** Stores a new row; a row with the same primary key must not be stored yet. */
    public GenericValue create(String entityName, Map fields) throws GenericEntityException {
        GenericValue value = makeValue(entityName, fields);
        if (findStored(value) != null) {
            throw new GenericEntityException("A " + entityName + " with the primary key of " + fields + " already exists");
        }
        table(entityName).add(value.copy());
        return value;
    }

    /** Writes the row over the stored one with its primary key, or adds it. */
    void store(GenericValue value) {
        GenericValue stored = findStored(value);
        if (stored != null) {
            table(value.getEntityName()).remove(stored);
        }
        table(value.getEntityName()).add(value.copy());
    }

    public void storeAll(List values) throws GenericEntityException {
        Iterator it = values.iterator();
        while (it.hasNext()) {
            store((GenericValue) it.next());
        }
    }

    public GenericValue findByPrimaryKey(String entityName, Map fields) throws GenericEntityException {
        GenericValue stored = findStored(makeValue(entityName, fields));
        return stored == null ? null : stored.copy();
    }

    public List findByAnd(String entityName, Map fields) throws GenericEntityException {
        return copies(EntityUtil.filterByAnd(table(entityName), fields), null);
    }

    /**
     * The rows that meet the condition (all rows for none), with only the fields named, when any
     * are, ordered by "field", "field ASC" or "field DESC" entries.
     */
    public List findByCondition(String entityName, EntityCondition condition, Collection fieldsToSelect,
            List orderBy) throws GenericEntityException {
        List found = new ArrayList();
        Iterator it = table(entityName).iterator();
        while (it.hasNext()) {
            GenericValue value = (GenericValue) it.next();
            if (condition == null || condition.entityMatches(value)) {
                found.add(value);
            }
        }
        if (orderBy != null) {
            for (int i = orderBy.size() - 1; i >= 0; i--) {
                String[] parts = ((String) orderBy.get(i)).trim().split("\\s+");
                final String field = parts[0];
                final boolean descending = parts.length > 1 && parts[1].equalsIgnoreCase("DESC");
                Collections.sort(found, new Comparator() {
                    public int compare(Object a, Object b) {
                        Comparable x = (Comparable) ((GenericValue) a).get(field);
                        Comparable y = (Comparable) ((GenericValue) b).get(field);
                        int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                        return descending ? -c : c;
                    }
                });
            }
        }
        return copies(found, fieldsToSelect);
    }

    public EntityListIterator findListIteratorByCondition(String entityName, EntityCondition condition,
            Collection fieldsToSelect, List orderBy) throws GenericEntityException {
        // This stub runs the whole find first and wraps the finished list of copies, unlike OFBiz,
        // whose EntityListIterator reads rows lazily from an open database cursor that the caller
        // must close.
        return new EntityListIterator(findByCondition(entityName, condition, fieldsToSelect, orderBy));
    }

    private List copies(List values, Collection fieldsToSelect) {
        List result = new ArrayList();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            GenericValue value = ((GenericValue) it.next()).copy();
            if (fieldsToSelect != null && !fieldsToSelect.isEmpty()) {
                value.getAllFields().keySet().retainAll(fieldsToSelect);
            }
            result.add(value);
        }
        return result;
    }
}
