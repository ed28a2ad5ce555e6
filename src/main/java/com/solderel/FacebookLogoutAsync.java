/*
 * Runnable that calls logout on the given GalFacebook when run.
 */
package com.solderel;

class FacebookLogoutAsync implements Runnable
{
	private GalFacebook galFacebook = null;
	
	public FacebookLogoutAsync(GalFacebook gal)
	{
		galFacebook = gal;
	}

	public void run()
	{
		galFacebook.logout();
	}
}
