// Stand-in for the SVG library that the app calls under shrunk names: a parsed SVG picture.
// The drawing is done by androidsvg.
package com.a.a;

import android.graphics.Picture;
import android.graphics.RectF;

public class b {
	private final com.caverock.androidsvg.SVG svg;

	b(com.caverock.androidsvg.SVG svg) {
		this.svg = svg;
	}

	// The picture of the whole document
	public Picture a() {
		return svg.renderToPicture();
	}

	// The document's bounds: its view box, else its size
	public RectF b() {
		RectF box = svg.getDocumentViewBox();
		return box != null ? box : new RectF(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
	}
}
