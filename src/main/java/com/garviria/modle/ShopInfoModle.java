/*
 * Carries a shop's logo, cover and title as three strings with getters and setters; each starts as
 * "", so an unset field reads as empty, not null.
 */
package com.garviria.modle;

import java.io.Serializable;

/**
 * The shop's logo, cover and title (Shop/shopSet); logo and cover are paths on the image server.
 */
public class ShopInfoModle implements Serializable {
	private String logo = "";
	private String cover = "";
	private String title = "";

	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
