/*
 * A plain holder for one portal application. It is filled either all at once by the five-argument
 * constructor or field by field through setters after the no-argument constructor.
 */
package com.welderia.parser;

/**
 * A portal application of the TV: its id, name, URL and logo.
 */
public class VSApplication {
	private int id;
	private String name;
	private String url;
	private String logoUrl;
	private String description;

	public VSApplication() {
	}

	/**
	 * Arguments go to the fields in the order id, name, url, logoUrl, description.
	 */
	public VSApplication(int id, String name, String url, String logoUrl, String description) {
		this.id = id;
		this.name = name;
		this.url = url;
		this.logoUrl = logoUrl;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
}
