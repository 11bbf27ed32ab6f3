package com.welderia.parser;

/**
 * A service of the portal service list: its name, id and URL.
 */
public class PortalService {
	/**
	 * The fields stay null or 0 until the setters fill them.
	 */
	private String name;
	private int id;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
