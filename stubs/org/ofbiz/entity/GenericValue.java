/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.entity;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One row of an entity.
 */
public class GenericValue {

    private GenericDelegator delegator;
    private String entityName;
    private Map fields = new HashMap();

    public GenericValue(GenericDelegator delegator, String entityName, Map fields) {
        this.delegator = delegator;
        this.entityName = entityName;
        if (fields != null) {
            this.fields.putAll(fields);
        }
    }

    GenericValue copy() {
        return new GenericValue(delegator, entityName, fields);
    }

    String getEntityName() {
        return entityName;
    }

    Map getAllFields() {
        return fields;
    }

    public Object get(String name) {
        return fields.get(name);
    }

    public void set(String name, Object value) {
        fields.put(name, value);
    }

    public String getString(String name) {
        Object value = fields.get(name);
        return value == null ? null : value.toString();
    }

    /** "Y" is true and "N" false. */
    public Boolean getBoolean(String name) {
        Object value = fields.get(name);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        // Other text gives false here; OFBiz throws unless it is "Y" or "N".
        return Boolean.valueOf("Y".equals(value));
    }

    public Timestamp getTimestamp(String name) {
        return (Timestamp) fields.get(name);
    }

    public java.sql.Date getDate(String name) {
        return (java.sql.Date) fields.get(name);
    }

    public void store() throws GenericEntityException {
        delegator.store(this);
    }

    /** The rows of relatedEntity that carry this row's primary key. */
    public List getRelated(String relatedEntity) throws GenericEntityException {
        // Matches by this row's key names, not by OFBiz's modelled relation.
        return delegator.findByAnd(relatedEntity, keyValues(delegator.getPrimaryKeyNames(entityName)));
    }

    /** The row of relatedEntity whose primary key this row carries. */
    public GenericValue getRelatedOne(String relatedEntity) throws GenericEntityException {
        return delegator.findByPrimaryKey(relatedEntity, keyValues(delegator.getPrimaryKeyNames(relatedEntity)));
    }

    private Map keyValues(List names) {
        Map key = new HashMap();
        Iterator it = names.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            key.put(name, fields.get(name));
        }
        return key;
    }

    public String toString() {
        return entityName + fields;
    }
}
