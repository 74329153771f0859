/*
 * Opens a web page for buying the deck when the view this listener is attached to is clicked. The
 * page address is built from the activity's deckPath.
 */
package com.misatra.tarot;

class BuyClickListener implements android.view.View.OnClickListener
{
    final AboutAct activity;
    
    BuyClickListener(AboutAct activity)
    {
	this.activity = activity;
    }

    @Override
    public void onClick(android.view.View v)
    {
	String link = "http://www.deckshop.example/" + activity.deckPath +
	    "/buy.html";
	
	android.content.Intent intent =
	    new android.content.Intent("android.intent.action.VIEW",
				       android.net.Uri.parse(link));
	
	activity.startActivity(intent);
    }
}
