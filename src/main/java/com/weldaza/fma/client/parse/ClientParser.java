/*
 * Reads one Client element into a Client model, field by field. parseClient walks the direct
 * children in any order, converts each known one through the XmlParserBase helpers or a nested
 * parser, and skips the rest together with their subtrees. createListParser wraps the shared
 * instance in a new ListParser for list elements.
 */
package com.weldaza.fma.client.parse;

import com.weldaza.fma.model.Client;

import org.xmlpull.v1.XmlPullParser;

public class ClientParser extends XmlParserBase {

	private static ClientParser instance = new ClientParser();
	
	@Override
	public Object parse(XmlPullParser parser) throws Exception {
		return parseClient(parser);
	}
	
	public static ClientParser getInstance() {
		return instance;
	}
	
	public static ListParser<Client> createListParser() {
		return new ListParser<Client>(instance);
	}
	
	/**
	 * Checked at both the start and the end of parseClient, so a subclass that overrides it reads
	 * the same fields under a different element name.
	 */
	protected String getClientTag() {	
		return "Client";
	}

	public Client parseClient(XmlPullParser parser)
			throws Exception {
		parser.require(XmlPullParser.START_TAG, null, getClientTag());
		Client client = new Client();
		// nextTag returns START_TAG for each child and END_TAG once the children run out; every
		// branch must leave the parser on the current child's end tag so the next nextTag call
		// moves to the following sibling. A repeated child overwrites the earlier value.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (name.equals("ID")) {
				client.setId(readText(parser));
			} else if (name.equals("FirstName")) {
				client.setFirstName(readText(parser));
			} else if (name.equals("LastName")) {
				client.setLastName(readText(parser));
			} else
			
			if (name.equals("Action")) {
				client.setAction(readText(parser));
			} else if (name.equals("IsProspect")) {
				// Boolean.valueOf ignores case, so true and True both give true, any other
				// non-empty text gives false, and empty text gives null.
				client.setIsProspect(parseBoolean(readText(parser)));
			} else if (name.equals("Messages")) {
				client.setMessages(readStringList(parser, "string"));
			} else
			if (name.equals("MiddleName")) {
				client.setMiddleName(readText(parser));
			} else if (name.equals("AddressLine1")) {
				client.setAddressLine1(readText(parser));
			} else if (name.equals("AddressLine2")) {
				client.setAddressLine2(readText(parser));
			} else if (name.equals("City")) {
				client.setCity(readText(parser));
			} else if (name.equals("State")) {
				client.setState(readText(parser));
			} else if (name.equals("Country")) {
				client.setCountry(readText(parser));
			} else if (name.equals("PostalCode")) {
				client.setPostalCode(readText(parser));
			} else if (name.equals("Email")) {
				client.setEmail(readText(parser));
			} else if (name.equals("Gender")) {
				client.setGender(readText(parser));
			} else if (name.equals("MobilePhone")) {
				client.setMobilePhone(readText(parser));
			} else if (name.equals("HomePhone")) {
				client.setHomePhone(readText(parser));
			} else if (name.equals("WorkPhone")) {
				client.setWorkPhone(readText(parser));
			} else
			if (name.equals("EmailOptIn")) {
				client.setEmailOptIn(readText(parser));
			} else if (name.equals("PhotoURL")) {
				client.setPhotoURL(readText(parser));
			} else if (name.equals("Username")) {
				client.setUsername(readText(parser));
			} else if (name.equals("Password")) {
				client.setPassword(readText(parser));
			} else if (name.equals("ReferredBy")) {
				client.setReferredBy(readText(parser));
			} else if (name.equals("BirthDate")) {
				client.setBirthDate(parseDate(readText(parser)));
			} else if (name.equals("EmergencyContactInfoName")) {
				client.setEmergencyContactInfoName(readText(parser));
			} else if (name.equals("EmergencyContactInfoPhone")) {
				client.setEmergencyContactInfoPhone(readText(parser));
			} else if (name.equals("EmergencyContactInfoRelationship")) {
				client.setEmergencyContactInfoRelationship(readText(parser));
			} else if (name.equals("AccountBalance")) {
				// For example 12.50 becomes 12.5 and an empty element gives null; non-numeric text
				// throws NumberFormatException out of parseClient.
				client.setAccountBalance(parseDouble(readText(parser)));
			} else if (name.equals("ClientCreditCard")) {
				client.setClientCreditCard(CreditCardParser.getInstance().parseCreditCard(parser));
			} else if (name.equals("Inactive")) {
				client.setInactive(parseBoolean(readText(parser)));
			} else if (name.equals("HomeLocation")) {
                client.setHomeLocation(HomeLocationParser.getInstance().parseHomeLocation(parser));
            } else if (name.equals("LiabilityRelease")) {
				client.setLiabilityRelease(parseBoolean(readText(parser)));
			} else
				skipElement(parser);
		}
		// Confirms the loop stopped on the closing Client tag; any other end tag throws
		// XmlPullParserException.
		parser.require(XmlPullParser.END_TAG, null, getClientTag());
		return client;
	}

}
