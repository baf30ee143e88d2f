/*
 * Reads a list of Resource elements and keeps only each resource's integer ID. The list loop comes
 * from ListParser. The private constructor plugs in the nested ResourceParser, and getInstance
 * hands out the one shared instance.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.Resource;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a list of "Resource" elements.
 */
public class ResourceListParser extends ListParser<Resource> {
    private static ResourceListParser INSTANCE = new ResourceListParser();

    private ResourceListParser() {
        super(new ResourceParser());
    }

    public static ResourceListParser getInstance() {
        return INSTANCE;
    }

    /**
     * Private and nested because only this list uses it. It checks the Resource start and end tags
     * around its child loop.
     */
    private static class ResourceParser extends XmlParserBase<Resource> {

        @Override
        public Resource parse(XmlPullParser parser) throws Exception {
            parser.require(XmlPullParser.START_TAG, null, "Resource");
            Resource resource = new Resource();

            while (parser.nextTag() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("ID")) {
                    resource.setId(parseInteger(readText(parser)));
                } else {
                    skipElement(parser);
                }
            }

            parser.require(XmlPullParser.END_TAG, null, "Resource");
            return resource;
        }
    }
}
