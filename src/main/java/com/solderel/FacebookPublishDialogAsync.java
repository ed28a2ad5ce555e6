/*
 * Wraps a GalFacebook and a Bundle in a Runnable so publishWithDialog can be queued and run on
 * another thread.
 */
package com.solderel;

import android.os.Bundle;

class FacebookPublishDialogAsync implements Runnable
{
	private GalFacebook galFacebook = null;
	private Bundle bundle = null;
	
	public FacebookPublishDialogAsync(GalFacebook gal, Bundle b)
	{
		galFacebook = gal;
		bundle = b;
	}

	public void run()
	{
		galFacebook.publishWithDialog(bundle);
	}
}
