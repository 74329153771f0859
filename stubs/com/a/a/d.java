// Stand-in for the SVG library that the app calls under shrunk names: the parser, handing the work
// to androidsvg.
package com.a.a;

import android.content.res.AssetManager;

import java.io.IOException;

public class d {
	// Parses the SVG asset at path
	public static b a(AssetManager assets, String path) throws c, IOException {
		try {
			return new b(com.caverock.androidsvg.SVG.getFromAsset(assets, path));
		} catch (com.caverock.androidsvg.SVGParseException ex) {
			throw new c(ex);
		}
	}
}
