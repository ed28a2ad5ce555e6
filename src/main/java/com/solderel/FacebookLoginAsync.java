/*
 * run calls login on the GalFacebook given at construction, on whichever thread executes it.
 */
package com.solderel;

/**
 * Defers login into a Runnable that can be posted to another thread.
 */
class FacebookLoginAsync implements Runnable
{
	private GalFacebook galFacebook = null;
	
	public FacebookLoginAsync(GalFacebook gal)
	{
		galFacebook = gal;
	}

	public void run()
	{
		galFacebook.login();
	}
}
