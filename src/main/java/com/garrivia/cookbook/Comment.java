/*
 * Plain holder with one getter and one setter per field, each storing and returning the value
 * unchanged. check is kept as a String, and url's accessors are spelt geturl and seturl.
 */
package com.garrivia.cookbook;

/** A shopping-list row: an ingredient (or a recipe's joined ingredients) with its recipe. */
public class Comment {
	private long id;
	private String comment;
	private String cat;
	private String check;
	private String url;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCat() {
		return cat;
	}

	public void setCat(String cat) {
		this.cat = cat;
	}

	public String getCheck() {
		return check;
	}

	public void setCheck(String check) {
		this.check = check;
	}

	public String geturl() {
		return url;
	}

	public void seturl(String url) {
		this.url = url;
	}
}
