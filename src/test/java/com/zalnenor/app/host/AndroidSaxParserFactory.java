package com.zalnenor.app.host;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * The host's SAX parser as Android gives it: Android's default reader processes namespaces, so
 * handlers get the local name and the prefixed name of each element. The JVM's own parser, which
 * Robolectric leaves in place, reports an empty local name unless it is made namespace aware.
 */
public class AndroidSaxParserFactory extends SAXParserFactory {

	private final SAXParserFactory parsers = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		parsers.setNamespaceAware(isNamespaceAware());
		parsers.setValidating(isValidating());
		return parsers.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		parsers.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return parsers.getFeature(name);
	}
}
