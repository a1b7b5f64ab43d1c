package org.ofbiz.entity.condition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.ofbiz.entity.DelegatorInterface;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.util.EntityListIterator;

/**
 * Mutable description of a query: entity name, conditions joined by one operator, selected fields
 * and order-by entries. The lists are created on first access, so their getters return an empty
 * list rather than null.
 */
public class EntityQuery {

    /** Runs this query's condition, fields and order on the entity and returns an iterator over the results
     * @param delegator Pass in a GenericDelegator object to do this on
     * @exception org.ofbiz.entity.GenericEntityException
     * @return EntityListIterator
     */ 
    public EntityListIterator findListIteratorByCondition(DelegatorInterface delegator) throws GenericEntityException {
        return delegator.findListIteratorByCondition(this.entityName, this.getCondition(), this.getFields(), this.getOrderBy());
    }

    /** Runs this query's condition, fields and order on the entity and returns the results
     * @param delegator Pass in a GenericDelegator object to do this on
     * @exception org.ofbiz.entity.GenericEntityException
     * @return Collection
     */ 
    public Collection findByCondition(DelegatorInterface delegator) throws GenericEntityException {
        return delegator.findByCondition(this.entityName, this.getCondition(), this.getFields(), this.getOrderBy());
    }
    
    public EntityQuery(String entityName) {
        this.entityName = entityName;

    }

    public EntityQuery() {
    }

    public EntityQuery(EntityJoinOperator entityOperator) {
        this.operator = entityOperator;
    }

    public EntityQuery(String entityName, EntityJoinOperator entityOperator) {
        this.entityName = entityName;
        this.operator = entityOperator;
    }

    /**
     * @return Returns the single condition, or all conditions joined by the operator.
     */
    public EntityCondition getCondition() {
        // No conditions list gives a null condition. One condition is used as is and the operator
        // is ignored. Otherwise all conditions are joined by the operator. Calling getConditions
        // without adding anything leaves an empty list, which yields an empty EntityConditionList
        // rather than null.
        EntityCondition conditionClause = null;
        if(this.conditions != null){
            if(this.conditions.size() == 1){
                conditionClause = (EntityCondition) this.conditions.get(0);
            }
            else{           
                conditionClause = new EntityConditionList(getConditions(), this.operator);        
            }
        }
        return conditionClause;
    }
    
    /**
     * Add a condition to list of conditions. 
     * @param conditionClause the condition to add
     */
    public void addCondition(EntityCondition conditionClause) {
        getConditions().add(conditionClause);
    }
    
    /**
     * Adds an ascending order by field.
     * @param orderByString
     */
    public void addOrderBy(String orderByString) {
        this.addOrderBy(orderByString, true);
    }
    
    /**
     * Adds an order by field in the given direction.
     * @param orderByString
     * @param ascending
     */
    public void addOrderBy(String orderByString, boolean ascending) {
       // The direction is appended to the field name, e.g. addOrderBy("lastName", false) adds
       // "lastName DESC".
       this.getOrderBy().add(orderByString+(ascending?" ASC":" DESC"));
    }
    
    /**
     * @return Returns the conditions.
     */
    public List getConditions() {
        if (this.conditions == null) {
            this.conditions = new ArrayList();
        }
        return conditions;
    }
    /**
     * @param conditions The conditions to set.
     */
    public void setConditions(List conditions) {
        // The list is stored as given, so later changes by the caller show up in the query.
        // Passing null makes the next getConditions create a fresh empty list.
        this.conditions = conditions;
    }
    /**
     * @return Returns the entityName.
     */
    public String getEntityName() {
        return entityName;
    }
    /**
     * @param entityName The entityName to set.
     */
    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
    /**
     * @return Returns the fields.
     */
    public List getFields() {
        if(this.fields == null){
            this.fields = new ArrayList();
        }
        return fields;
    }
    /**
     * @param fields The fields to set.
     */
    public void setFields(List fields) {
        this.fields = fields;
    }
    /**
     * @return Returns the operator.
     */
    public EntityJoinOperator getOperator() {
        return operator;
    }
    /**
     * @param operator The operator to set.
     */
    public void setOperator(EntityJoinOperator operator) {
        this.operator = operator;
    }
    /**
     * @return Returns the orderBy.
     */
    public List getOrderBy() {
        if(this.orderBy == null){
            this.orderBy = new ArrayList();
        }
        return orderBy;
    }
    /**
     * @param orderBy The orderBy to set.
     */
    public void setOrderBy(List orderBy) {
        this.orderBy = orderBy;
    }

    private String entityName;
    /**
     * AND unless a constructor or setOperator supplies another operator. It only matters when
     * there are two or more conditions.
     */
    private EntityJoinOperator operator = EntityJoinOperator.AND;
    private List conditions;
    private List orderBy;
    private List fields;
}
