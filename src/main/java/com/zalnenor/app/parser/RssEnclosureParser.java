package com.zalnenor.app.parser;

import android.util.Log;

import com.zalnenor.app.models.TileBoardEnclosureData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * This parser class is used to retrieve the enclosure from an rss feed
 * of type Tile Board
 */
public class RssEnclosureParser extends DefaultHandler {
	/**
	 * Keeps at most one enclosure URL: the first enclosure, thumbnail or item content element.
	 */
	TileBoardEnclosureData rssEncloserData;
	private boolean enteredIntoItem = false;
	/**
	 * Set false at the first matching element, whether or not a URL was found there, so later
	 * elements cannot supply one.
	 */
	private boolean firstItem = true;
	private StringBuilder nodeValue;
	private boolean enclosureFound = false;

	/** This is executed when document start */
	@Override
	public void startDocument() {
		rssEncloserData = new TileBoardEnclosureData();
	}

	/** This function returns parsed RSS model **/
	public TileBoardEnclosureData getTileBoardEnclosure() {
		return rssEncloserData;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		// If no URL was accepted, the result is marked as having no enclosure.
		if (!enclosureFound) {
			rssEncloserData.setHasEnclosure(false);
		}

	}

	/** Called when tag starts ex:- <name> which is stored in qName */
	@Override
	public void startElement(String nameSpaceURI, String localName,
			String qName, Attributes atts) throws MySAXTerminatorException {

		if (nodeValue != null) {
			nodeValue = null;
			nodeValue = new StringBuilder();
		} else {
			// if new string then initialize it
			nodeValue = new StringBuilder();
		}

		if (localName.equalsIgnoreCase("rss")) {
			// Do Nothing
			Log.i("Rss Feed Tag", "Entered Into RssFeed Tag");
		} else if (localName.equalsIgnoreCase("item")) {
			Log.i("Rss Feed Tag", "Entered Into item Tag");
			enteredIntoItem = true;
		} else if ((localName.equalsIgnoreCase("enclosure")
				|| localName.equalsIgnoreCase("thumbnail") || (localName
				.equalsIgnoreCase("content") && enteredIntoItem))) {
			
			// only the first enclosure is needed; stop parsing on the next one
			if(!firstItem) {
				// The exception ends the parse early. It leaves the parse call, so callers must
				// treat it as the normal stop, not as a failure.
				throw new MySAXTerminatorException();
			}
			
			firstItem = false;
			
			// The URL is looked for in the first attribute, then the second, and is accepted only
			// if it contains "http". Which attribute comes first depends on the order in the feed.
			String encloser = atts.getValue(0);
			if (encloser != null) {
				// check here if encloser has any url "http"
				if (encloser.contains("http")) {
					rssEncloserData.setEnclosure(encloser);
					rssEncloserData.setHasEnclosure(true);
					enclosureFound = true;
					Log.i("enclosure: ", "Enclosure Found");
				} else {
					String altEncloser = atts.getValue(1);
					if (altEncloser != null) {
						if (altEncloser.contains("http")) {
							rssEncloserData.setEnclosure(altEncloser);
							rssEncloserData.setHasEnclosure(true);
							enclosureFound = true;
							Log.i("enclosure2: ", "Enclosure Found");
						}
					}
				}

			}
		}
	}

	public class MySAXTerminatorException extends SAXException {

	}

	/** Called when tag closing ex:- </name> */
	@Override
	public void endElement(String nameSpaceURI, String localname, String qName) {

		if (localname.equalsIgnoreCase("rss")) {
			// Do Nothing
			Log.i("Rss Feed Tag", "Parsing ended");
		} else if (localname.equalsIgnoreCase("channel")) {
			Log.i("channel Tag", "Exited from Channel Tag");
		} else if (localname.equalsIgnoreCase("item")) {
			Log.i("Rss Feed Tag", "Exited from item Tag");
			enteredIntoItem = false;
		}

	}

	/**
	 * Called to get tag characters ex:- <name>AndroidPeople</name> --
	 * to get AndroidPeople Character
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		if (nodeValue != null) {
			nodeValue.append(new String(ch, start, length));
		}
	}

}
