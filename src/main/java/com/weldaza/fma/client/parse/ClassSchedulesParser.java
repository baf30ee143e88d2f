/*
 * Turns the result element of a class-schedules reply into a GetClassScheduleResponse that holds a
 * single schedule. parseElement handles only the ClassSchedules child: it parses the whole list
 * through ClassScheduleParser, then stores one entry from it.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.GetClassScheduleResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ClassSchedulesParser extends ParserFactory
{
	private static ClassSchedulesParser instance = new ClassSchedulesParser();
	
	@Override
	protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
			throws Exception 
	{
		return parseClassScheduleElement(name, (GetClassScheduleResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}
	
	public static ClassSchedulesParser getInstance() {
		return instance;
	}
	
	@Override
	public String getResultElementName() {
		return "GetClassSchedulesResult";
	}
	
	protected GetClassScheduleResponse newResponse()
	{
		return new GetClassScheduleResponse();
	}

	protected boolean parseClassScheduleElement(String name, GetClassScheduleResponse response, XmlPullParser parser)
			throws Exception 
	{
		boolean handled = false;
		if (name.equals("ClassSchedules")) {
			// Only the first ClassSchedule object is kept
			List<ClassSchedule> classSchedules = ClassScheduleParser.forClassSchedules().parseList(parser);
			// Stays null when the list is null or empty, so the response's schedule is then set to
			// null rather than left as it was.
			ClassSchedule classSchedule = null;
			if (classSchedules != null && classSchedules.size() > 0) {
				classSchedule = classSchedules.get(0);
			}
			response.setClassSchedule(classSchedule);
			// The element counts as handled even when no schedule was found.
			handled = true;
		}
		return handled;
	}
}
