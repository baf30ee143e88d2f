/*
 * Reads one Service element into a Service object, matching children by name. Prices and tax
 * values are converted with parseDouble and most identifiers with parseLong. Several children feed
 * the same tax rate field, so the order in which they appear decides the stored value. The cursor
 * must start on the Service start tag and end on its end tag, and require enforces both.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.Service;

import org.xmlpull.v1.XmlPullParser;

public class ServiceParser extends XmlParserBase {

    private static ServiceParser INSTANCE = new ServiceParser();

    @Override
    public Object parse(XmlPullParser parser) throws Exception {
        return parseService(parser);
    }

    public static ListParser<Service> forServices() {
        return new ListParser<Service>(INSTANCE);
    }

    protected String getRootTag() {
        return "Service";
    }

    public Service parseService(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getRootTag());
        Service service = new Service();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("ID")) { // @ID
                // The ID is kept as text, while ProductID, CategoryID and TypeGroupID are parsed
                // as longs.
                service.setServiceID(readText(parser));
            } else if (name.equals("Price")) { // @Price
                service.setPrice(parseDouble(readText(parser)));
            } else if (name.equals("OnlinePrice")) { // @OnlinePrice
                service.setOnlinePrice(parseDouble(readText(parser)));
            } else if (name.equals("TaxRate")) { // @TaxRate
                service.setTaxRate(parseDouble(readText(parser)));
            } else if (name.equals("Tax1")) { // @Tax1
                service.setTaxRate(parseDouble(readText(parser)));
            } else if (name.equals("Tax2") && service.getTaxRate() <= 0) { // @Tax2
                service.setTaxRate(parseDouble(readText(parser)));
            } else if (name.equals("Tax3") && service.getTaxRate() <= 0) { // @Tax3
                service.setTaxRate(parseDouble(readText(parser)));
            } else if (name.equals("Tax4") && service.getTaxRate() <= 0) { // @Tax4
                service.setTaxRate(parseDouble(readText(parser)));
            } else if (name.equals("Tax5") && service.getTaxRate() <= 0) { // @Tax5
                service.setTaxRate(parseDouble(readText(parser)));
            } else if (name.equals("ProductID")) { // @ProductID
                service.setProductID(parseLong(readText(parser)));
            } else if (name.equals("CategoryID")) { // @CategoryID
                service.setCategoryID(parseLong(readText(parser)));
            } else if (name.equals("Name")) { // @Name
                service.setName(readText(parser));
            } else if (name.equals("Count")) { // @Count
                service.setCount(parseInteger(readText(parser)));
            } else if (name.equals("Description")) { // @Description
                service.setDescription(readText(parser));
            } else if (name.equals("TypeGroupID")) { // @TypeGroupID
                service.setTypeGroupID(parseLong(readText(parser)));
            } else if (name.equals("TypeGroup")) { // @TypeGroup
                service.setTypeGroup(readText(parser));
            } else if (name.equals("TaxIncluded")) { // @TaxIncluded
                // TaxIncluded is parsed as a decimal number, not as a boolean.
                service.setTaxIncluded(parseDouble(readText(parser)));
            } else if (name.equals("LocationID")) { // @LocationID
                service.setLocationID(readText(parser));
            } else {
                // Reached by unknown names, and also by Tax2 to Tax5 once a positive rate is
                // already set.
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, getRootTag());
        return service;
    }
}
