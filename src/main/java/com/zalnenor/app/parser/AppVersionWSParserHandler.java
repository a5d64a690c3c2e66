/*
 * Collects two version numbers and a session id from a SAX-parsed XML reply into one
 * VersionChangeData, which startDocument creates and getAppVersionData returns after the parse.
 * Text between a start tag and the next end tag is joined in nodeValue, and the end tag stores it
 * into the field that matches its name.
 */
package com.zalnenor.app.parser;

import android.util.Log;

import com.zalnenor.app.models.VersionChangeData;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class AppVersionWSParserHandler extends DefaultHandler {

	// ============================================================================================
	// Objects
	// ============================================================================================
	private String nodeValue;
	private VersionChangeData versionData;

	/**
	 * Returns null until a parse has started; each new parse replaces the previous result.
	 */
	public VersionChangeData getAppVersionData() {
		return versionData;
	}

	@Override
	public void startDocument() {

		// Initialize the version data
		versionData = new VersionChangeData();

	}

	@Override
	public void startElement(String nameSpaceURI, String qName,
			String localName, Attributes atts) {
		// Text is gathered from each start tag to the next end tag.
		nodeValue = null;
	}

	@Override
	public void endElement(String nameSpaceURI, String qName, String localName) {
		// SAX passes the local name as the second argument, so tags are matched on local names,
		// ignoring case.
		if (qName.equalsIgnoreCase("publicationVersion")) {
			Log.i("Version Parser", "Parsing End");
		} else if (qName.equalsIgnoreCase("version_number")) {
			versionData.setLaunch2WSVersionNumber(nodeValue);
		} else if (qName.equalsIgnoreCase("bgi_version_number")) {
			versionData.setBI2WSVersionNumber(nodeValue);
		} else if (qName.equalsIgnoreCase("session_id")) {
			versionData.setSessionId(nodeValue);
		}

		nodeValue = null;
	}

	@Override
	public void characters(char[] ch, int Start, int lenth) {
		// One element's text may arrive in several chunks, which are joined.
		nodeValue = (nodeValue == null ? "" : nodeValue) + new String(ch, Start, lenth);
	}
}
