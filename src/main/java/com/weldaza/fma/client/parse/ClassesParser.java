/*
 * Turns the result element of a classes reply into a GetClassesResponse, optionally dropping
 * classes. withFilters stores two flags on the one shared instance and returns it, and
 * parseElement reads those flags when it filters the list parsed from the Classes child.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.client.request.filter.ClassFilter;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ClassesParser extends ParserFactory
{
	private static ClassesParser instance = new ClassesParser();
	
	/**
	 * Both flags start false, so until withFilters is called no class is removed.
	 */
	private boolean filterEnabled;
	private boolean filterValue;
	
	@Override
	protected boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
			throws Exception 
	{
		return parseClassesElement(name, (GetClassesResponse) response, parser);
	}
	
	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}
	
	/**
	 * The flags stay on the shared instance for every later parse until the next call.
	 */
	public static ClassesParser withFilters(boolean filterEnabled, boolean filterValue) {
		instance.filterEnabled = filterEnabled;
		instance.filterValue = filterValue;
		return instance;
	}
	
	@Override
	public String getResultElementName() {
		return "GetClassesResult";
	}
	
	protected GetClassesResponse newResponse()
	{
		return new GetClassesResponse();
	}

	protected boolean parseClassesElement(String name, GetClassesResponse response, XmlPullParser parser)
			throws Exception 
	{
		boolean handled = false;
		if (name.equals("Classes")) {
			List<ClassData> classes = ClassDataParser.forClassData().parseList(parser);
			
			if (filterEnabled) {
				Iterator<ClassData> classItr = classes.iterator();
				while (classItr.hasNext()) {
					ClassData cl = classItr.next();
					// Each class that ClassFilter.shouldHideClass marks for hiding under
					// filterValue is removed through the iterator, which needs a modifiable list.
					if (ClassFilter.shouldHideClass(cl, filterValue)) {
						classItr.remove();
					}
				}
			}
			
			response.setClasses(classes);
			handled = true;
		}
		return handled;
	}
}
