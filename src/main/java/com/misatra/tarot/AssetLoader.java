/*
 * Builds a static catalogue of asset records and loads images, vectors and text from the APK
 * assets. init parses the assets.list of Common first, then of every other top-level asset folder;
 * parseAssetList turns each brace block of key=value pairs into a map and stores the folder under
 * "path". init then skips records marked deleted or hidden, groups the rest by kind into sorted
 * index lists and picks a default id per kind. getEntry, getDefaultId and resolvePath read these
 * shared tables, so init must run first.
 */
package com.misatra.tarot;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.Log;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.misatra.util.HtmlTokenizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

//
// Loads the assets.list of every asset folder and indexes
// the entries by id and by kind.
//
public class AssetLoader {
  /**
   * Every parsed record in load order, including ones later marked "deleted" by HIDE or REPLACE.
   * itemsByKind stores positions into this list, so it must not be reordered or shrunk. Being
   * non-null is also init's run-once flag.
   */
  static ArrayList entries;

  //
  // Entries by id
  //
  static private HashMap entriesById;
  
  //
  // Indices into entries, grouped by kind
  //
  static private ArrayList[] itemsByKind;
  
  //
  // Default id for each kind
  //
  static private String[] defaultIds;
  
  /**
   * Set in init to the id of the last visible record with a "default" key, or of a BOOK record
   * with a "second" key; getSecondaryId returns it for DECK.
   */
  static private String deckId;

  /**
   * inSampleSize downsamples by scale, so 2 gives half the width and height. Returns null when the
   * asset can't be opened or memory runs out.
   */
  static public Bitmap loadBitmap(String packDir, String imageID, int scale) {
  	Bitmap bm;
  	AssetManager am = TarotApp.getAppResources().getAssets();
  	try (InputStream is = am.open(joinPath(packDir, imageID))) {
  		BitmapFactory.Options opts = new BitmapFactory.Options();
  		opts.inSampleSize = scale;
  		bm = BitmapFactory.decodeResourceStream(TarotApp.getAppResources(), null, is, null, opts);
  	} catch (IOException ioe) {
  		bm = null;
  	} catch (OutOfMemoryError oome) {
  		bm = null;
  	}
  	return bm;
  }

  // load the image at full scale, falling back to 1/2 scale if we have to
  static public Bitmap loadBitmapScaled(String packDir, String imageID) {
  	// Example: a 2000x3000 image that fails at full size is retried at 1000x1500, a quarter of the
  	// pixels. The result is null if both attempts fail.
  	Bitmap bm =loadBitmap(packDir, imageID, 1);
  	if (bm == null) {
  		bm = loadBitmap(packDir, imageID, 2);
  	}
  	return(bm);
  }
  
  /**
   * Gives the slot 0..8 used by itemsByKind and defaultIds, or -1 for null, empty, HIDE, REPLACE
   * or any other string. Example: "CARD" enters case 'C', fails CLOTH, matches CARD and gives 5.
   */
  static public int kindToIndex(String kind) {
	int i = -1;
	if (kind != null && kind.length() > 0) {
		switch (kind.charAt(0)) {
			case 'D':
				if (kind.equals("DECK"))
					i=0;
				else if (kind.equals("DESC"))
					i=4;
				break;
			case 'B':
				if (kind.equals("BOOK"))
					i=1;
				break;
			case 'S':
				if (kind.equals("SPREAD"))
					i=2;	
				break;
			case 'C':
				if (kind.equals("CLOTH"))
					i=3;
				else if (kind.equals("CARD"))
					i=5;
				break;
			case 'P':
				if (kind.equals("PREFS"))
					i=6;
				break;
			case 'F':
				if (kind.equals("FOLDER"))
					i=7;
				break;
			case 'M':
				if (kind.equals("MENU"))
					i=8;
				break;
		}
	}
	return(i);
  }
  
  static public HashMap getEntry(String id) {
	  if (id == null)
		  return(null);
	  else
		  return((HashMap)entriesById.get(id));
  }
  
  //
  // Returns null if the image cannot be loaded
  //
  static public Drawable loadDrawable(String packDir, String imageID, boolean replace, int scale) {
  	AssetManager am = TarotApp.getAppResources().getAssets();
  	Drawable d = null;
  	try (InputStream is = am.open(joinPath(packDir, imageID))) {
  		// Only the bounds are decoded. A flat placeholder of the same intrinsic size is returned,
  		// green when the size is known and red 40x40 when it isn't.
  		if (replace) {
  	  		BitmapFactory.Options opts = new BitmapFactory.Options();
  	  		opts.inJustDecodeBounds = true;
  			BitmapFactory.decodeResourceStream(TarotApp.getAppResources(), null, is, null, opts);
  			ShapeDrawable sd = new ShapeDrawable();
  			if (opts.outWidth <= 0 || opts.outHeight <= 0) {
  				sd.setIntrinsicWidth(40);
  				sd.setIntrinsicHeight(40);
  				sd.getPaint().setColor(Color.RED);
  			} else {
  				sd.setIntrinsicWidth(opts.outWidth);
  				sd.setIntrinsicHeight(opts.outHeight);
  				sd.getPaint().setColor(Color.GREEN);
  			}
  			d = sd;
  		} else if (scale>1) {
  	  		BitmapFactory.Options opts = new BitmapFactory.Options();
  	  		opts.inSampleSize = scale;
  			Bitmap img = BitmapFactory.decodeResourceStream(TarotApp.getAppResources(), null, is, null, opts);
  	  		d = new BitmapDrawable(TarotApp.getAppResources(), img);
  		} else {
  			Bitmap img = BitmapFactory.decodeResourceStream(TarotApp.getAppResources(), null, is, null, null);
  	  		d = new BitmapDrawable(TarotApp.getAppResources(), img);
  		}
	} catch (IOException ioe) {
		d = null;
  	} catch (OutOfMemoryError oome) {
  		d = null;
  	}
  	return (d);
  }
  
  //
  // Returns null if VECTOR does not exist
  //
  static public SVG loadVector(String packDir, String imageID) {
  	AssetManager am = TarotApp.getAppResources().getAssets();
  	SVG d = null;
  	// Any failure leaves d null, because d is only assigned when getFromAsset returns.
  	try {
  		d = SVG.getFromAsset(am, joinPath(packDir, imageID));
  	} catch (SVGParseException sve) {
  	} catch (IOException ioe) {
  		d = null;
  	} catch (OutOfMemoryError oome) {
  		d = null;
  	}
  	return (d);
  }
  
  static public String getFileName(String id) {
	  return(resolvePath(id, "fileName"));
  }
  
  //
  // Check settings for preferred ids
  //
  static public String getDefaultId(String kind) {
	  // A preference wins only for DECK, CLOTH and DESC, and only if it names an id still in
	  // entriesById. Otherwise the default chosen in init is returned, which may be null.
	  int ix = kindToIndex(kind);
	  if (ix == 0 && Prefs.cardStyle != null && getEntry(Prefs.cardStyle) != null) {
		  return(Prefs.cardStyle);
	  } if (ix ==3 && Prefs.readingCloth!= null && getEntry(Prefs.readingCloth) != null) {
		  return(Prefs.readingCloth);
	  } if (ix ==4 && Prefs.defaultMeanings != null && getEntry(Prefs.defaultMeanings) != null) {
		  return(Prefs.defaultMeanings);
	  } else if (ix >= 0 && ix < 9) {
		  return(defaultIds[ix]);
	  } else {
		  return(null);
	  }
  }
  
  //
  // Path of the file named by the given key of an entry
  //
  static public String resolvePath(String id, String key) {
	  // Joins the record's folder with the file name stored under key. A missing record, folder or
	  // key yields "" rather than null.
	  HashMap entry = getEntry(id);
	  if (entry != null) {
		  String name = (String)entry.get("path");
		  String fname = (String)entry.get(key);
		  if (name != null && fname != null) {
			  return(joinPath(name, fname));
		  }
	  }
	  return("");
  }

  //
  // readAssetText(path)
  //
  // Read a file from the apk bundle and return its contents.
  //
  public static String readAssetText(String path) 
	{
	  String fileContents=null;
	  
	  // Read the asset file
	  AssetManager assetManager = TarotApp.getAppResources().getAssets();
	  
	StringBuilder sb = new StringBuilder(10 * 1024);	  
	// Reads 4 KB chunks into a builder presized to 10 KB; a read of zero or -1 ends the loop. Any
	// exception, such as a missing file, or running out of memory returns null.
	try {
		InputStream is = assetManager.open(path);
	    
	    // Copy so we end up with one long string
	    InputStreamReader r = new InputStreamReader(is);
	    char[] cbuf = new char[4096];
	    for (;;) {
	    	int len = r.read(cbuf, 0, cbuf.length);
		    if (len <= 0)
		      break;
		    sb.append(cbuf, 0, len);
	    }
	    r.close();
	    is.close();
	    fileContents = new String(sb);
  	} catch (Exception e) {
  		fileContents = null;
  	} catch (OutOfMemoryError oom) {
  		fileContents = null;
  	}

	  return(fileContents);
	}

  /**
   * A missing '=' logs an error and ends the current record early, but the pairs already read are
   * still classified. Pairs with an empty key or value are dropped. Because Common is parsed
   * first, later folders can HIDE or REPLACE its ids.
   */
  static private void parseAssetList(String packPath, HtmlTokenizer toks) {

	while (!toks.atEnd()) {
		toks.skipPast("{");
		toks.skipWhitespace();
		if (toks.atEnd())
			break;
		//
		// Read list, then stuff into appropriate element
		//
		HashMap<String, String> rec = new HashMap<String, String>();
		rec.put("path", packPath);
		while(!toks.atEnd()) {
			String key = toks.readName();
			if (key == null) {
				if (toks.nextChar() == '}')
					break;
			}
			if (toks.nextChar() != '=') {
				Log.e("Tarot.Assets", "Expected '=' after '" + key +"' on line " + toks.getLine() + "!");
				break;
			}
			String val = toks.readValue();
			toks.skipWhitespace();
			if (key != null && key.length() > 0 && val != null && val.length() > 0)
				rec.put(key, val);
		}
		String kind = rec.get("kind");
		String id=rec.get("id");
		// With a duplicate id of a valid kind, both records stay in entries and are grouped by
		// init. Only the later one is reachable by id.
		if (kindToIndex(kind) >= 0 && id != null && id.length() > 0) {
			entries.add(rec);
			entriesById.put(id, rec);
		} else if (kind != null && kind.equals("HIDE")) {
			if (id != null && id.length() > 0) {
				HashMap entry = (HashMap)entriesById.get(id);
				if (entry == null) {
					Log.e("Assets", "HIDE failed on " +id);
				} else {
					entry.put("deleted", "yes");
					entriesById.remove(id);
				}
			}
		} else if (kind != null && kind.equals("REPLACE")) {
			if (id != null && id.length() > 0) {
				HashMap entry = (HashMap)entriesById.get(id);
				if (entry == null) {
					Log.e("Assets", "REPLACE failed on " +id);
				} else {
					entry.put("deleted", "yes");
					// The replacement takes the old record's kind; left as REPLACE it would be
					// rejected by kindToIndex.
					rec.put("kind", (String)entry.get("kind"));
					entries.add(rec);
					entriesById.put(id, rec);
				}
			}
		} else {
			Log.e("Tarot.Assets", "Invalid asset in " +packPath + " for kind " + (kind == null ? "NULL" : kind) + " and ID " + (id == null ? "NULL" : id));
		}
	}
  }
  
  static public void init(Context ctx) 
  {	  
    if (entries != null)
      return;
    
    entries = new ArrayList();
    entriesById = new HashMap();
    itemsByKind = new ArrayList[9];
    
    for (int i = 0; i < 9; i++)
    	itemsByKind[i] = new ArrayList();
    
    defaultIds = new String[9];

    //
    // Load list of assets
    //
    loadFolder(ctx, "Common");
    AssetManager am = ctx.getResources().getAssets();
    try {
		// Each folder once, also where the list names the files inside them ("Tarot/assets.list")
		HashSet<String> folders = new HashSet<String>();
		folders.add("Common");
		// Common is pre-seeded in the set so it isn't parsed twice. An exception here is logged,
		// and whatever was read is still indexed below.
		for (String s : am.list("")) {
			if (folders.add(s.split("/")[0]))
				loadFolder(ctx, s.split("/")[0]);
		}
	} catch (Exception e) {
		Log.e("Tarot.Assets", "Loading assets failed", e);
	}
	// 
	// Map Kinds to ArrayList
	//
    int i = 0; // index of item in entries list
    // i counts every record, skipped or not, so the stored numbers stay valid positions. Example:
    // if entries 0 and 2 are CARDs and entry 1 is deleted, itemsByKind[5] gets 0 and 2.
    for (HashMap h : (ArrayList<HashMap>) entries) {
    	String s = (String)h.get("deleted");
    	if (s == null) {
    		s = (String)h.get("hidden");
    	}
    	if (s == null) {
    		int ix = kindToIndex((String)h.get("kind"));
    		if (ix >= 0) {
    			itemsByKind[ix].add(i);
    			s = (String)h.get("default");
    			if (s != null)
    				defaultIds[ix] = (String)h.get("id");
    			else if (ix == 1)
    				s = (String)h.get("second");
    			if (s != null)
    				deckId = (String)h.get("id");
    		}
    	}
    	i++;
    }
    for (i = 0; i < 9; i++) {
    	// Sorting reorders only the index lists; entries keeps its load order.
    	Collections.sort(itemsByKind[i], new SortOrderComparator());
    }
	// Slot 6 is PREFS. Its default record is passed to TarotApp.putSettings; without one, only an
	// error is logged.
	if (defaultIds[6] != null)
		TarotApp.putSettings(getEntry(defaultIds[6]));
	else
		Log.e("Assets", "No PREFS asset!");
	return;
  }
  
  /**
   * For other kinds, scans entries in load order, deleted ones included, for the first record of
   * that kind with a "second" key.
   */
  static public String getSecondaryId(String kind) {
	  if (!kind.equals("DECK")) {
		  for (HashMap hm : (ArrayList<HashMap>) entries) {
			  String s = (String)hm.get("kind");
			  if (s != null && s.equals(kind) && hm.get("second") != null) {
				  return((String) hm.get("id"));
			  }
		  }
		  return(null);
	  } else {
		  return(deckId);
	  }
  }
  
  static private void loadFolder(Context ctx, String packPath) {
	  String s = readAssetText(packPath + File.separator + "assets.list");
	  
	  if (s != null && s.length() > 0) {
		  
		  HtmlTokenizer toks = new HtmlTokenizer(s);
	  
		  parseAssetList(packPath, toks);
	  }
  }
  
  public static ArrayList getEntries() {
	  return(entries);
  }
  
  /**
   * Returns the shared list itself, so changes made by callers persist. An unknown kind gets a
   * fresh empty list.
   */
  public static ArrayList getItemsOfKind(String kind) {
	  int ix = kindToIndex(kind);
	  if (ix >= 0 && ix < 9)
		  return(itemsByKind[ix]);
	  else
		  return(new ArrayList());
  }
  
  /**
   * A leading "../" resolves from the asset root: ("Tarot", "../Common/back.png") gives
   * "Common/back.png", while ("Tarot", "back.png") gives "Tarot/back.png".
   */
  static private String joinPath(String packDir, String file) {
	  return(file.startsWith("../") ? file.substring(3) : packDir + File.separator + file);
  }
}
