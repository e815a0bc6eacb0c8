/*
 * Declares a single no-argument callback method that implementers provide.
 */
package com.lannovik.model;

public interface FaqLoadFinishedListener {
	 public void FaqLoadFinished(); 
}
