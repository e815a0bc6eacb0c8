package com.lannovik.model;

import java.util.ArrayList;

/**
 * Named list type returned by LannovikDataContext queries.
 */
public class FAQs extends ArrayList<FAQ> {

	private static final long serialVersionUID = 1L;

	public FAQs() {
		super();
	}
	
}
