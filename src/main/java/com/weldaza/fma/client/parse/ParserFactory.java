package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses one SOAP result element ({Action}Result) into a response. Each child is offered to
 * parseElement first; what it leaves is read here when it is one of the fields every result
 * carries (Status, ErrorCode, Message, XMLDetail, ResultCount, CurrentPageIndex, TotalPageCount)
 * and skipped otherwise.
 */
public abstract class ParserFactory<T extends BaseMindBodyResponse> extends XmlParserBase<T> {

    /**
     * Name of the result element this parser reads, e.g. "GetClientsResult".
     */
    public abstract String getResultElementName();

    /**
     * Called on every parse and on every getResponseType. Since parse fills in the returned
     * object, each call must return a new one, or results would mix.
     */
    protected abstract T createResponse();

    /**
     * Returns true when the element was consumed, leaving the parser on its END_TAG.
     */
    protected abstract boolean parseElement(String name, BaseMindBodyResponse response, XmlPullParser parser)
            throws Exception;

    /**
     * The class comes from a fresh response instance, so a subclass instance yields its own class.
     */
    @SuppressWarnings("unchecked")
    public Class<T> getResponseType() {
        return (Class<T>) createResponse().getClass();
    }

    @Override
    public T parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, getResultElementName());
        T response = createResponse();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            // Subclass fields are tried first, so a subclass can take over a common name such as
            // Status. On true the parser already sits on the child's END_TAG.
            if (parseElement(name, response, parser)) {
                continue;
            }
            if (name.equals("Status")) {
                response.setStatus(readText(parser));
            } else if (name.equals("ErrorCode")) {
                response.setErrorCode(readText(parser));
            } else if (name.equals("Message")) {
                response.setMessage(readText(parser));
            } else if (name.equals("XMLDetail")) {
                response.setXmlDetail(readText(parser));
            } else if (name.equals("ResultCount")) {
                response.setResultCount(parseInteger(readText(parser)));
            } else if (name.equals("CurrentPageIndex")) {
                response.setCurrentPageIndex(parseInteger(readText(parser)));
            } else if (name.equals("TotalPageCount")) {
                response.setTotalPageCount(parseInteger(readText(parser)));
            } else {
                // Anything that is neither a subclass field nor a common field is skipped whole.
                skipElement(parser);
            }
        }
        // Confirms the loop stopped on this result's own closing tag and not a nested one.
        parser.require(XmlPullParser.END_TAG, null, getResultElementName());
        return response;
    }
}
