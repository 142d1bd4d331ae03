/*
 * Holds one banner's six strings for serialization. Every getter returns "" until its setter runs,
 * and setters store what they are given, null included. With no serialVersionUID declared, the
 * stream identifier follows the class shape, so adding a field breaks reading older serialized
 * forms.
 */
package com.garviria.modle;

import java.io.Serializable;

/**
 * One banner (adInfo item): its image, title and where a tap leads (url, or infotype + infoid).
 */
public class BannerModle implements Serializable {
	private String type = "";
	private String title = "";
	private String image = "";
	private String url = "";
	private String infoid = "";
	private String infotype = "";

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImage() {
		return image;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getInfoid() {
		return infoid;
	}
	public void setInfoid(String infoid) {
		this.infoid = infoid;
	}
	public String getInfotype() {
		return infotype;
	}
	public void setInfotype(String infotype) {
		this.infotype = infotype;
	}
}
