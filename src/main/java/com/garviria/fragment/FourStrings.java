/*
 * Groups four package-visible String fields with no behaviour of their own; each stays null until
 * assigned.
 */
package com.garviria.fragment;

class FourStrings {
	
	String first;
	String second;
	String third;
	String fourth;
	
}
