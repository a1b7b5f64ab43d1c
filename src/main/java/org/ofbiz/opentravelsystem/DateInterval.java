/*
 * Pairs a begin and an end date as public mutable fields.
 */
package org.ofbiz.opentravelsystem;

import java.util.Date;

public class DateInterval {
	
	public Date begin;
	public Date end;
	
	public DateInterval(Date begin, Date end){
		this.begin = begin;
		this.end = end;
	}
}
