/*
 * Reads one SaleItem element into a SaleItem: its description, the amount paid as a double, and
 * the date from the nested Sale element, which parseSale reads. Other children of both elements
 * are skipped.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.Sale;
import com.weldaza.fma.model.SaleItem;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a "SaleItem" element of a client's purchases, with its nested "Sale".
 */
public class SaleItemParser extends XmlParserBase<SaleItem> {
    private static SaleItemParser INSTANCE = new SaleItemParser();

    public static SaleItemParser getInstance() {
        return INSTANCE;
    }

    @Override
    public SaleItem parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, "SaleItem");
        SaleItem saleItem = new SaleItem();

        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals("Sale")) {
                saleItem.setSale(parseSale(parser));
            } else if (parser.getName().equals("Description")) {
                saleItem.setDescription(readText(parser));
            } else if (parser.getName().equals("AmountPaid")) {
                saleItem.setAmountPaid(parseDouble(readText(parser)));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, "SaleItem");
        return saleItem;
    }

    /**
     * Called with the parser on the Sale START_TAG; it returns with the parser on the Sale
     * END_TAG, because the loop ends when nextTag meets the closing tag. Unlike parse, it checks
     * neither tag name and relies on the caller having matched "Sale". Of Sale's children, only
     * SaleDate is kept.
     */
    protected Sale parseSale(XmlPullParser parser) throws Exception {
        Sale sale = new Sale();
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            if (parser.getName().equals("SaleDate")) {
                sale.setSaleDate(parseDate(readText(parser)));
            } else {
                skipElement(parser);
            }
        }
        return sale;
    }
}
