/*
 * Parses a WebDAV multistatus listing with SAX and feeds each resource into a WebDavAdapter. A
 * response element starts a new WebDavNode. Each listed property's start tag opens a text buffer,
 * characters fills it, and the end tag takes the text onto the node. When the response closes, the
 * node is added only if utilities.ValidExt accepts its display name.
 */
package com.veltaro.dati;

import com.veltaro.adapter.WebDavAdapter;
import com.veltaro.utility.utilities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WebDavContentHandler extends DefaultHandler {
	WebDavNode _file = null;
	WebDavAdapter _fileadapter = null;
	StringBuilder builder = null;
	/**
	 * Path prefix removed from each href to get the entry's name.
	 */
	String _currentPath = "";

	public WebDavContentHandler(WebDavAdapter fileAdapter, String currentPath) {
		_fileadapter = fileAdapter;
		this._currentPath = currentPath;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		// Properties outside a response are ignored because no node exists then.
		if (localName.equals("response")) {
			_file = new WebDavNode();
		} else if (_file != null) {
			if (localName.equals("displayname") ){
				builder = new StringBuilder();				
			}else if (localName.equals("getlastmodified")) {
				builder = new StringBuilder();			
			}else if (localName.equals("resourcetype")) {
				builder = new StringBuilder();
			}else if (localName.equals("getcontenttype")) {
				builder = new StringBuilder();
			}else if (localName.equals("getcontentlength")) {
				builder = new StringBuilder();
			}else if (localName.equals("href")) {
				builder = new StringBuilder();
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if (_file != null) {
			
			if (localName.equals("href")) {
		        String myHref=takeText();
		        _file.setLink(myHref);
		        // The name comes from the href, not from displayname. Example: currentPath
		        // "/docs/" and href "/docs/My%2520File.txt" leave "My%2520File.txt", which is
		        // decoded twice to "My File.txt". A folder href "/docs/Sub/" gives "Sub" once
		        // slashes are dropped. If decoding fails, the undecoded remainder is used.
		        String titolo = myHref.replace(_currentPath, "");		    
		        String goodTitle="";
			    try {
			     goodTitle = URLDecoder.decode(URLDecoder.decode(titolo, "UTF-8"), "UTF-8");
			     } catch (UnsupportedEncodingException | IllegalArgumentException e) {
			    	 goodTitle = myHref.replace(_currentPath, "");
			      }
			    goodTitle = goodTitle.replace("%25", "%");
			    _file.setDisplayName(goodTitle.replace("/", ""));
			}
			if (localName.equals("getcontentlength")) {
				String tSIZE = takeText();
				// A non-numeric length is stored as 0.
				long length=0;
				try {
					length = Long.parseLong(tSIZE);
				}catch(Exception ex)
				{
				}
				_file.setLength(length);
			}
			

			if (localName.equals("getcontenttype")) {
				_file.setContentType(takeText());
			}

			if (localName.equals("resourcetype")) {
				_file.setResourceType(takeText());
			}

			if (localName.equals("getlastmodified")) {
				_file.setDate(takeText());
			}

			if (localName.equals("displayname")) {
				// The displayname text is read only to close the buffer, and it is never stored.
				takeText();				
			}

			if (localName.equals("response")) {
				if (utilities.ValidExt(_file.getDisplayName()))
					_fileadapter.addFile(_file);
				 // With the node cleared, later elements are ignored until the next response
				 // opens.
				 _file = null;
			}
		}
	}

	/**
	 * SAX may split one text node into several calls, so chunks are appended while a buffer is
	 * open and dropped otherwise.
	 */
	public void characters(char[] text, int start, int length)
			throws SAXException {
		if (builder != null)
			builder.append(text, start, length);
	}

	/**
	 * The finally block closes the buffer after every read, so text between properties is not
	 * collected.
	 */
	String takeText() {
		try {
			return builder.toString();
		} finally {
			builder = null;
		}
	}

}
