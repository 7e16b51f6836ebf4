package com.dalsaria.abaker.magazine;

import com.dalsaria.abaker.model.BookJson;

/**
 * The book BookJsonParserTask parsed last, or null when parsing failed.
 */
public enum JsonBookHolder {

	INSTANCE;

	private BookJson bookJson;

	public BookJson getBookJson() {
		return bookJson;
	}

	public void setBookJson(BookJson bookJson) {
		this.bookJson = bookJson;
	}
}
