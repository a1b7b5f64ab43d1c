/*
 * Stand-in for Apache OFBiz, the host program that loads these services and events: only the
 * members that the project calls, written from its callers.
 */
package org.ofbiz.accounting.payment;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import org.ofbiz.base.util.UtilMisc;
import org.ofbiz.entity.GenericEntityException;
import org.ofbiz.entity.GenericValue;
import org.ofbiz.entity.util.EntityUtil;

public class PaymentGatewayServices {

    /** The payment preference's latest authorisation PaymentGatewayResponse, or null. */
    public static GenericValue getAuthTransaction(GenericValue orderPaymentPreference) {
        try {
            List auths = EntityUtil.filterByAnd(orderPaymentPreference.getRelated("PaymentGatewayResponse"),
                    UtilMisc.toMap("paymentServiceTypeEnumId", "PRDS_PAY_AUTH"));
            GenericValue latest = null;
            Iterator it = auths.iterator();
            while (it.hasNext()) {
                GenericValue auth = (GenericValue) it.next();
                Timestamp date = auth.getTimestamp("transactionDate");
                if (latest == null || (date != null && date.after(latest.getTimestamp("transactionDate")))) {
                    latest = auth;
                }
            }
            return latest;
        } catch (GenericEntityException e) {
            return null;
        }
    }
}
