/*
 * Wraps a GalFacebook and a Bundle in a Runnable so sendAppRequestWithDialog can be queued and run
 * on whichever thread executes it.
 */
package com.solderel;

import android.os.Bundle;

class FacebookFriendsAppRequestAsync implements Runnable
{
	private GalFacebook galFacebook = null;
	private Bundle bundle = null;
	
	public FacebookFriendsAppRequestAsync(GalFacebook gal, Bundle b)
	{
		galFacebook = gal;
		bundle = b;
	}

	public void run()
	{
		galFacebook.sendAppRequestWithDialog(bundle);
	}
}
