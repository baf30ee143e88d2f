/*
 * Turns the result element of an enrollments reply into a GetEnrollmentsResponse. parseElement
 * handles the Enrollments child: each entry is read as a class schedule through
 * ClassScheduleParser, entries that ClassScheduleFilter.isScheduleExcluded reports are removed,
 * and the remaining list is stored.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.client.request.filter.ClassScheduleFilter;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetEnrollmentsResponse;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class EnrollmentsParser extends ParserFactory
{
	private static EnrollmentsParser instance = new EnrollmentsParser();
	
	@Override
	protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
			throws Exception 
	{
		return parseEnrollmentsElement(name, (GetEnrollmentsResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}
	
	public static EnrollmentsParser getInstance() {
		return instance;
	}
	
	@Override
	public String getResultElementName() {
		return "GetEnrollmentsResult";
	}
	
	protected GetEnrollmentsResponse newResponse()
	{
		return new GetEnrollmentsResponse();
	}

	protected boolean parseEnrollmentsElement(String name, GetEnrollmentsResponse response, XmlPullParser parser)
			throws Exception 
	{
		boolean handled = false;
		if (name.equals("Enrollments")) {
			// Uses the same schedule parser as ClassSchedulesParser but keeps every surviving
			// entry instead of only the first.
			List<ClassSchedule> enrollments = ClassScheduleParser.forClassSchedules().parseList(parser);
			// Filter the enrollments
			Iterator<ClassSchedule> clsSchItr = enrollments.iterator();
			// Removal goes through the iterator, which needs a modifiable list and avoids
			// ConcurrentModificationException; the kept schedules stay in their parsed order.
			while (clsSchItr.hasNext()) {
				ClassSchedule clsSch = clsSchItr.next();
				if (ClassScheduleFilter.isScheduleExcluded(clsSch)) {
					clsSchItr.remove();
				}
			}
			
			response.setEnrollments(enrollments);
			handled = true;
		}
		return handled;
	}
}
