// Stand-in for the SVG library that the app calls under shrunk names: the parse error.
package com.a.a;

public class c extends Exception {
	public c(Throwable cause) {
		super(cause);
	}
}
