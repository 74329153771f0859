/*
 * Updates every card-of-the-day home screen widget with the day's card image. The image is turned
 * upside down when the card is reversed and reversals are on. Each widget also gets a tap target
 * that opens the main menu in cod mode.
 */
package com.misatra.tarot;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.RemoteViews;

public class WidgetCOD extends AppWidgetProvider
{
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
	Deck deck = Deck.getInstance();
	
	int cardOfTheDay = TarotApp.getCardOfTheDay();
	// Bit 0x8000 is the reversed flag and the low 15 bits are the card index, as stored by
	// getCardOfTheDay.
	boolean reversed = (cardOfTheDay & 0x8000) != 0 && Prefs.reversals;
	
	Bitmap bitmap = deck.renderCard(cardOfTheDay & 0x7fff, 360);
	
	if (reversed)
	{
	    Matrix matrix = new Matrix();

	    // Rotating about the centre keeps the image in place. If createBitmap returns null, the
	    // upright bitmap is kept.
	    matrix.postRotate
		(180f,
		 bitmap.getWidth()/2,
		 bitmap.getHeight()/2);
	    	
	    Bitmap rotated =
		Bitmap.createBitmap
		    (bitmap, 0, 0,
		     bitmap.getWidth(),
		     bitmap.getHeight(),
		     matrix,
		     true);
	    
	    if (rotated != null)
		bitmap = rotated;
	}
	
	ComponentName widget = new ComponentName(context, WidgetCOD.class);
	// Updates all of this provider's widgets, not only the ids passed in.
	int[] widgetIds = appWidgetManager.getAppWidgetIds(widget);
	
	for (int widgetId : widgetIds)
	{
	    // Tapping the card opens the main menu in card-of-the-day mode

	    RemoteViews views = new RemoteViews(context.getPackageName(),
						LayoutIds.widget_layout);
	    
	    views.setBitmap(ViewIds.widget_card, "setImageBitmap", bitmap);
	    
	    Intent intent = new Intent(context, MainMenuAct.class);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.putExtra("com.misatra.tarot.mode", "cod");
	    // Using the widget id as the request code keeps a separate PendingIntent for each widget.
	    // FLAG_CANCEL_CURRENT replaces any earlier one with this intent.
	    PendingIntent pendingIntent = PendingIntent.getActivity(context,
								    widgetId,
								    intent,
								    PendingIntent.FLAG_CANCEL_CURRENT);
	    
	    views.setOnClickPendingIntent(ViewIds.widget_card, pendingIntent);
	    
	    // Tell the AppWidgetManager to perform an update on the current app widget

	    appWidgetManager.updateAppWidget(widgetId, views);
	}
    }
}
