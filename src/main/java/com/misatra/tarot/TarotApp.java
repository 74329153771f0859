/*
 * Application class that holds process-wide static state: the application context and a string
 * settings map. onCreate seeds the map with default colours and initialises the asset, preference
 * and journal loaders. Static helpers compute a local day number, pick and store a daily card,
 * open private files and play voice prompts. All of them depend on onCreate having set appContext
 * and settings, which start out null.
 */
package com.misatra.tarot;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.misatra.util.AudioPlayer;
import com.misatra.util.DisplayUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class TarotApp extends Application
{
    private static HashMap<String,String> settings;
    private static Context appContext;
    
    public static Resources getAppResources()
    {
	return appContext.getResources();
    }
    
    public static Context getAppContext() { return appContext; }
    
    public static void putSettings(HashMap<String,String> values)
    {
	settings.putAll(values);
    }
    
    public static int getIntSetting(String key)
    {
	// Parses the value as a colour, so it suits only colour settings such as paperColor.
	return DisplayUtil.parseColor(settings.get(key));
    }
    
    public static String getSetting(String key)
    {
	return settings.get(key);
    }
    
    public static boolean isEnabled(String key)
    {
	String compare = settings.get(key);
	
	// Only the exact strings true, 1 and YES count as enabled; a missing key gives false.
	return compare != null &&
	    (compare.equals("true") || compare.equals("1") ||
	     compare.equals("YES"));
    }
    
    // Miscellaneous utility methods
    
    public static int currentDay()
    {
	GregorianCalendar gcal = new GregorianCalendar();
	
	long curTime = System.currentTimeMillis();
	
	int tzo = gcal.get(Calendar.ZONE_OFFSET);
	int dstOffset = gcal.get(Calendar.DST_OFFSET);
	int ms = tzo + dstOffset;
	
	// Local time is the current millis plus the zone and DST offsets, less two hours, so the day
	// number changes at 2 a.m. local time. Dividing by 86400000 ms per day gives whole days.
	return (int)((curTime + ms - 7200000L) / 86400000);
    }
	
    public static int dayNumber(java.util.Date date)
    {
	GregorianCalendar gcal = new GregorianCalendar();
	
	long curTime = date.getTime();
	
	int tzo = gcal.get(Calendar.ZONE_OFFSET);
	int dstOffset = gcal.get(Calendar.DST_OFFSET);
	int ms = tzo + dstOffset;
	
	return (int)((curTime + ms - 7200000L) / 86400000);
    }

    public static int getCardOfTheDay()
    {
	int today = currentDay();
	// The preference packs the day into bits 16 and up and the card into the low 16 bits, where
	// bit 0x8000 marks a reversed card. For example, day 19000 with card 5 reversed is stored as
	// (19000 << 16) + 0x8005.
	long prevCod = Prefs.getLongPref("cardOfTheDay");
	int prevCard = (int)(prevCod & 0xffff);
	
	if (today == (int)(prevCod >> 16))
	    return prevCard;
	
	Reading reading = new Reading();
	reading.getPack().shuffle();
	int next;
	
	// Draws again until the card differs from the stored one, comparing without the reversal bit.
	do
	{
	    next = reading.getPack().draw();
	}
	while (next == (prevCard & 0x7fff));
	
	if (DisplayUtil.random(2) > 0) // reversed half the time
	    next += 0x8000;
	
	Prefs.setLongPref
	    ("cardOfTheDay", ((long)today << 16) + next);
	
	return next;
    }
    
    public static FileInputStream openInput(String inputName)
    {
	FileInputStream fis = null;
	
	try
	{
	    // Both openers return null on any failure, so callers must check.
	    fis = appContext.openFileInput(inputName);
	}
	catch (Exception exc) {}
	
	return fis;
    }
    
    public static FileOutputStream openOutput(String outputName)
    {
	FileOutputStream fos = null;
	
	try
	{
	    fos = appContext.openFileOutput(outputName, Context.MODE_PRIVATE);
	}
	catch (Exception exc) {}
	
	return fos;
    }
    
    public static void playSound(String prefix, int type)
    {
	if (!Prefs.usagePrompts || prefix == null || prefix.length() < 1)
	    return;
	
	// Adds a variant suffix: random(type) when type is above 1, 0 when type is 0 or 1, and nothing
	// when type is negative. The file is prefix plus suffix plus .mp3 in the current speaker's
	// folder.
	if (type > 1)
	    prefix += DisplayUtil.random(type);
	else
	    if (type >= 0)
		prefix += "0";
	
	String path = Prefs.speakerNames[Prefs.speakerIndex] + File.separator + prefix + ".mp3";
	
	AudioPlayer.play(path);
    }
    
    @Override
    public void onCreate()
    {
	super.onCreate();
	// Set before anything else, so the static accessors work during the initialisation below.
	appContext = this;
	
	// Default settings
	
	settings = new HashMap<String,String>();
	settings.put("paperColor", "#FEF3E3");
	settings.put("textColor", "black");
	settings.put("linkColor", "purple");
	settings.put("tagLineColor", "darkGray");
	settings.put("headerColor", "#444444");
	settings.put("placeholderColor", "#F0F0FF");
	settings.put("placeholderEdgeColor", "darkGray");
	
	AssetLoader.init(this);
	Prefs.load(this);
	JournalManager.init(this);
    }
    
    @Override
    public void onTerminate()
    {
	super.onTerminate();
    }
}
