/*
 * Mutable holder filled one property at a time while a PROPFIND reply is parsed. main_tablet reads
 * its link, name and date to build rows, share files and albums.
 */
package com.veltaro.dati;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One entry of a PROPFIND reply. A folder's href ends in "/". */
public class WebDavNode {
	/**
	 * Defaults to "", which isFile counts as a file because it has no trailing slash.
	 */
	private String link = "";
	private String displayName = "";
	private long length;
	private String contentType;
	private String resourceType;
	private Date date;

	public void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public long getLength() {
		return length;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	/** Takes getlastmodified's RFC 1123 text; a date that does not parse is left unset. */
	public void setDate(String rfc1123) {
		try {
			// Parses text such as "Sun, 14 Jul 2024 12:00:00 GMT"; a null date keeps the node out
			// of the albums.
			date = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss zzz", Locale.US).parse(rfc1123);
		} catch (ParseException e) {
			date = null;
		}
	}

	public Date getDate() {
		return date;
	}

	public boolean isFile() {
		return !link.endsWith("/");
	}
}
