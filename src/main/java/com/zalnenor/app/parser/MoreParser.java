/*
 * SAX handler that copies the text of six known elements into the "more" preferences under fixed
 * keys. A single editor opened in startDocument gathers every value, and endDocument adds the
 * parsed flag and commits them together, so nothing is written before the document ends. Elements
 * with other names are read but not stored.
 */
package com.zalnenor.app.parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalnenor.app.helpers.SharedPreferencesHelper;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for the More options
 *
 */

public class MoreParser extends DefaultHandler {
	private static final String TAG = "MoreParser";

	/**
	 * Shared across the whole parse; values put here stay pending until the commit in endDocument.
	 */
	private SharedPreferences.Editor moreEditor;
	private SharedPreferences morePref;
	private String nodeValue;
	private Context context;

	public MoreParser(Context context) {
		this.context = context;
	}

	@Override
	public void startDocument() {
		morePref = SharedPreferencesHelper.getMorePreferences(context);
		// Must run before any end tag, since endElement and endDocument write through this editor.
		moreEditor = morePref.edit();

	}

	@Override
	public void endDocument() {

		// The flag is written in the same commit as the values, so readers see both or neither.
		moreEditor.putBoolean(SharedPreferencesHelper.MORE_PREF_MORE_PARSED, true);
		moreEditor.commit();

	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {

		// Text is gathered from each start tag to the next end tag.
		nodeValue = "";
		if (qName.equalsIgnoreCase("more")) {
			Log.i(TAG, "Parsing Start");
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Matched by qName, as in startElement, so the names must match the tags as written,
		// ignoring case.
		if (qName.equalsIgnoreCase("more")) {
			Log.d(TAG, "more: ");
		} else if (qName.equalsIgnoreCase("about_us")) {
			Log.i(TAG, "about_us: " + nodeValue);
			moreEditor.putString(SharedPreferencesHelper.MORE_PREF_ABOUT_US, nodeValue);
		} else if (qName.equalsIgnoreCase("about_deals")) {
			Log.i(TAG, "about_deals: " + nodeValue);
			moreEditor.putString(SharedPreferencesHelper.MORE_PREF_ABOUT_DEALS, nodeValue);
		} else if (qName.equalsIgnoreCase("terms_and_conditions")) {
			Log.i(TAG, "terms_and_conditions: " + nodeValue);
			moreEditor.putString(SharedPreferencesHelper.MORE_PREF_TC, nodeValue);
		} else if (qName.equalsIgnoreCase("privacy_policy")) {
			Log.i(TAG, "privacy_policy: " + nodeValue);
			moreEditor.putString(SharedPreferencesHelper.MORE_PREF_PRIVACY, nodeValue);
		} else if (qName.equalsIgnoreCase("advertiser_info")) {
			Log.i(TAG, "advertiser_info: " + nodeValue);
			moreEditor.putString(SharedPreferencesHelper.MORE_PREF_ADV_INFO, nodeValue);
		} else if (qName.equalsIgnoreCase("android_rate_this_app")) {
			Log.i(TAG, "android_rate_this_app: " + nodeValue);
			moreEditor.putString(SharedPreferencesHelper.MORE_PREF_RATE_THIS_APP, nodeValue);
		}

		// Set to null so text after an end tag is ignored until the next start tag resets it to
		// empty.
		nodeValue = null;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// One element's text may arrive in several chunks (around an entity such as &amp;).
		if (nodeValue != null) {
			nodeValue += new String(ch, start, length);
		}
	}

}
