/*
 * Parses a programs result into a GetProgramsResponse, reading the Programs element with
 * ProgramListParser and then removing programs by schedule type before the list is stored.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.model.Program;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetProgramsParser extends ParserFactory {

	private static GetProgramsParser instance = new GetProgramsParser();

	@Override
	protected boolean parseElement(String elementName,
			BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return parseResponseElement(elementName, (GetProgramsResponse) response, parser);
	}


	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}

	public static GetProgramsParser getInstance() {
		return instance;
	}
	
	protected GetProgramsResponse newResponse() {
		return new GetProgramsResponse();
	}
	
	protected boolean parseResponseElement(String elementName,
			GetProgramsResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		
		if (elementName.equals("Programs")) {
			// The list is pruned in place through its iterator, so it must support remove.
			List<Program> programs = ProgramListParser.getInstance().parseList(parser);
			// remove programs without a schedule type and resource or media programs
			for (Iterator<Program> iterator = programs.iterator(); iterator
					.hasNext();) {
				Program program = iterator.next();
				// Matching is exact and case sensitive: null, Resource and Media are removed,
				// while Class or resource stay. Example: schedule types Class, Media and null
				// leave only the Class program.
				if (null == program.getScheduleType()
						|| "Resource".equals(program.getScheduleType())|| "Media".equals(program.getScheduleType())) {
					iterator.remove();
				}
			}
			response.setPrograms(programs);
			processed = true;
		}

		return processed;
	}

	@Override
	public String getResultElementName() {
		return "GetProgramsResult";
	}

}
