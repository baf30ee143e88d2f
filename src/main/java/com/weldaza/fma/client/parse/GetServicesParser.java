/*
 * Parses a services result into a GetServicesResponse, reading the Services element with the
 * parser from ServiceParser.forServices. When ServiceFilter reports a configured name filter, each
 * service whose name matches it is removed before the list is stored. getElementName and
 * getItemParser are hooks that a subclass can override to reuse the same reading and filtering.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.client.request.filter.ServiceFilter;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.Service;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetServicesParser extends ParserFactory {

	private static GetServicesParser instance = new GetServicesParser();

	@Override
	protected boolean parseElement(String elementName,
			BaseMindBodyResponse response, XmlPullParser parser) throws Exception {
		return parseResponseElement(elementName, (GetServicesResponse) response, parser);
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		return newResponse();
	}
	
	public static GetServicesParser getInstance() {
		return instance;
	}

	@Override
	public String getResultElementName() {
		return "GetServicesResult";
	}
	
	protected String getElementName() {
		return "Services";
	}
	
	protected GetServicesResponse newResponse() {
		return new GetServicesResponse();
	}

	protected ListParser<Service> getItemParser() {
		return ServiceParser.forServices();
	}
	
	protected boolean parseResponseElement(String elementName, GetServicesResponse response, XmlPullParser parser) throws Exception {
		boolean processed = false;
		
		if (elementName.equals(getElementName())) {
			List<Service> services = getItemParser().parseList(parser);
			
			// drop services whose names match a configured filter
			if (ServiceFilter.hasServiceFilter()) {
                // The check above skips this loop when no filter is set, since
                // matchesServiceFilter returns false for every item then anyway. The list must
                // support removal through its iterator.
                for (Iterator<Service> iterator = services.iterator(); iterator.hasNext();) {
                    Service item = iterator.next();

                    // Example: with filter trial, a service named Free Trial Pass becomes free
                    // trial pass, contains trial, and is removed.
                    boolean matched = ServiceFilter.matchesServiceFilter(item);
                    if (matched) {
                        iterator.remove();
                    }
                }
			}
			response.setServices(services);
			processed = true;
		}

		return processed;
	}

}
