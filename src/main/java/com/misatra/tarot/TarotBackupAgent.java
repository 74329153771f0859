/*
 * Registers two backup helpers: one for the app's default shared preferences file and one for the
 * private file journal.dat. requestBackup tells the backup manager that data has changed, so a
 * backup gets scheduled.
 */
package com.misatra.tarot;

import android.app.backup.BackupAgentHelper;
import android.content.Context;

public class TarotBackupAgent extends BackupAgentHelper
{
    static public void requestBackup(Context context)
    {
	(new android.app.backup.BackupManager(context)).dataChanged();
    }
    
    @Override
    public void onCreate()
    {
	String packageName = TarotApp.getAppContext().getPackageName();
	android.app.backup.SharedPreferencesBackupHelper prefsHelper =
	    new android.app.backup.SharedPreferencesBackupHelper
		(this, packageName + "_preferences");
	
	addHelper("prefs", prefsHelper);
	
	android.app.backup.FileBackupHelper journalHelper =
	    new android.app.backup.FileBackupHelper(this, "journal.dat");
	
	addHelper("journal", journalHelper);
    }
}
