/*
 * Static bridge from the engine to Android services: asset and file reading, private and picture
 * file writing, and keyboard control. Asset bytes are kept in a size-tracked LRU cache shared by
 * the synchronized methods. setAssetManager and setActivity must run before the methods that use
 * them, or those calls throw NullPointerException.
 */
package com.solderel;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class ExternalInterface {
        /**
         * Set through setActivity; used for system services, private files and the GL view.
         */
        private static JupiterActivity activity = null;
	/**
	 * The access-order flag (true) makes iteration run from least to most recently used, and every
	 * get or put counts as a use.
	 */
	private static LinkedHashMap byteArrayCache = new LinkedHashMap(16, 0.75f, true);
	/**
	 * Running total of cached array lengths; each put and remove must adjust it to keep eviction
	 * correct.
	 */
	private static int cacheSizeBytes = 0;
	
	static boolean IsRunningOnEmulator() {
		// An empty or missing ANDROID_ID is taken to mean an emulator.
		return TextUtils.isEmpty(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	static synchronized boolean OpenFileExist(String filePath) {
		boolean found = true;
		try {
			// A cached path counts as present without checking the asset listing.
			if (!byteArrayCache.containsKey(filePath))
			{
				File file = new File(filePath);
				// Missing when the folder's listing lacks the file or can't be read
				found = Arrays.asList(assetManager.list(file.getParent())).contains(file.getName());
			}

		} catch (IOException ioe) {
			found = false;
		}

		return found;
	}

	static synchronized void RemoveFileFromByteArray(String filePath) {
		try {
			// Subtracting the removed length keeps cacheSizeBytes matching the map's contents.
			byte[] removed = (byte[])byteArrayCache.remove(filePath);
			if (removed != null)
				cacheSizeBytes -= removed.length;
		} catch(Exception e) {
		}
	}

    /**
     * Opens a descriptor only to test existence and then closes it. openFd can also fail on assets
     * it cannot map, such as compressed ones, so false here doesn't prove the file is absent.
     */
    static boolean CheckFileExist(String filePath) {
    	
    	JupiterActivity.logMemoryInfo();
	    AssetFileDescriptor fileDescriptor = null;
	    
	    try {
	        fileDescriptor = assetManager.openFd(filePath);

	    } catch(IOException ioe) {
			return false;
	    }

	    try {
	    	fileDescriptor.close();
	    } catch (IOException ioe) {
	    }
	    return true;
    }
    
	static synchronized byte[] ReadFileFromAssetManager(String filePath) {
				
		byte[] returnedByteArray = null;

		// A hit returns the cached array itself, so callers share one instance.
		if (byteArrayCache.containsKey(filePath)) {
			returnedByteArray = (byte[])byteArrayCache.get(filePath);
			if (returnedByteArray != null)
			{
				return returnedByteArray;
			}
		}
		
		int memoryclass = JupiterActivity.getMemoryClass();
		// With a memory class of 64 the limit is 1024*1024*64*0.5 = 33,554,432 bytes. Eviction
		// runs before the new file is added, so the total can go over the limit by one file.
		int maximumAllowedCacheSize = (int) (1024*1024*memoryclass*(0.5f));		// Assuming 50% cache/non-cache split
		int delta = cacheSizeBytes - maximumAllowedCacheSize;
		if (delta > 0)
		{
			// Removes least recently used entries until the overshoot is covered; an overshoot of
			// 100 with entries of 60 and 80 bytes drops both.
			Iterator it = byteArrayCache.entrySet().iterator();
			while (delta > 0 && it.hasNext())
			{
				Map.Entry pair = (Map.Entry)it.next();
				cacheSizeBytes -= ((byte[]) pair.getValue()).length;
				delta -= ((byte[]) pair.getValue()).length;
				it.remove();       
			}
			System.gc();
		}

		int fileSize = -1;
		InputStream readAssetStream = null;
		AssetFileDescriptor fileDescriptor = null;

		try
		{
			// On failure the stream stays null, and the later paths handle that.
			readAssetStream = assetManager.open(filePath);			
		}catch (IOException ie){
		}
		

		// First attempt takes the exact size from the descriptor, which fails for assets openFd
		// can't map.
		try {
			fileDescriptor = assetManager.openFd(filePath);
			fileSize = (int) fileDescriptor.getLength();
			fileDescriptor.close();
			returnedByteArray = new byte[fileSize];
		} catch (Exception exc) {
			returnedByteArray = null;
		}

		if (returnedByteArray != null) {
			try {
				readAssetStream.read(returnedByteArray);
				readAssetStream.close();
			} catch (IOException ioe2) {
				try { readAssetStream.close(); } catch (IOException e) { }
				return null;
			} catch (Exception exc) {
				// Other failures keep the allocated buffer
			}
		}

		
		// Second attempt sizes the buffer from available() on the asset stream.
		if (returnedByteArray == null) {
			try {
				if (readAssetStream != null)
					fileSize = readAssetStream.available();
				else
					fileSize = -1;	
				
				if (fileSize != -1) {
					returnedByteArray = new byte[fileSize];
					readAssetStream.read(returnedByteArray);
					readAssetStream.close();
				}
			} catch (Exception exc) {
				try { readAssetStream.close(); } catch (IOException e) { }
				return null;
			}
		}

		// Last attempt treats filePath as an ordinary filesystem path.
		if (returnedByteArray == null) {
			try {
				readAssetStream = new BufferedInputStream(new FileInputStream(filePath));
				fileSize = readAssetStream.available();
				returnedByteArray = new byte[fileSize];
				readAssetStream.read(returnedByteArray);
				readAssetStream.close();
				
			} catch (FileNotFoundException e1) {
				return null;
			} catch (IOException ioe) {
				try { readAssetStream.close(); } catch (IOException e) { }
				return null;
			}
		}
		// Every successful path caches its result and adds its length to the total.
		byteArrayCache.put(filePath, returnedByteArray);
		cacheSizeBytes += returnedByteArray.length;
		return returnedByteArray;
	}
	
	/**
	 * Looks only in the cache and returns null on a miss; the lookup also marks the entry as
	 * recently used.
	 */
	static synchronized byte[] GetSavedByteArray(String filePath) {
				
		byte[] returnedByteArray = null;

		if (byteArrayCache.containsKey(filePath)) {
			returnedByteArray = (byte[])byteArrayCache.get(filePath);
			if (returnedByteArray != null)
			{
				return returnedByteArray;
			}
		}

		return returnedByteArray;
	}

	/**
	 * Open virtual keyboard
	 */
	static void OpenKeyboard() {
		// Input is aimed at the GL view, so that view receives the typed keys.
		InputMethodManager mgr =  (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(activity.getGLView(), InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Close virtual keyboard
	 */
	static void CloseKeyboard() {
		InputMethodManager mgr =  (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(activity.getGLView().getWindowToken(), 0);
	}
	
	private static AssetManager assetManager;
	static void setAssetManager(AssetManager manager) {
		assetManager = manager;
	}
	static void setActivity(JupiterActivity a) {
		activity = a;
	}


	/**
	 * Same cache lookup without the containsKey check; this also counts as a use for LRU order.
	 */
	static synchronized byte[] GetByteArray(String filePath) {
		return (byte[])byteArrayCache.get(filePath);
	}
	
    /**
     * Returns null when the file is missing or unreadable. The buffer is sized by available() and
     * filled with one read call.
     */
    static byte[] ReadPrivateFile(String fileName) {   
        FileInputStream in = null;
        byte[] byteArray = null;        
        try {
			in = activity.openFileInput(fileName);
			byteArray = new byte[in.available()];
			in.read(byteArray);
        }catch (FileNotFoundException  fe){
        }catch (IOException e) {
        }catch (Throwable thr) {
        }finally {
        	try {
        		if ( in != null)
        			in.close();
			} catch (IOException e) {
			}catch (Throwable thr) {
			}
		}
        return byteArray;
    }

 	/**
 	 * MODE_PRIVATE replaces any existing file. Only the first byteArraySize bytes are written, and
 	 * errors are swallowed.
 	 */
 	static void WritePrivateFile(String fileName , byte[] byteArray , int byteArraySize) {
    	FileOutputStream opstr = null;
        
        try {        	
			opstr = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
			if ( opstr != null)
				opstr.write(byteArray,0,byteArraySize);		
        }catch (FileNotFoundException  fe){
        }catch (IOException e) {
        }finally {
        	if ( opstr != null)
        	{
        		try {
        			opstr.close();
				} catch (IOException e) {
				}
        	}
        }
    }
 	
 	
    static String SavePictureData(String fileName, byte[] byteArray , int byteArraySize) {
        String path;

    	// Uses external storage only when it is mounted; otherwise falls back to the app cache
    	// dir.
    	boolean canWriteExternal = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    	
    	if (canWriteExternal)
    	{
    		path = Environment.getExternalStorageDirectory().getPath() + '/' + activity.getAppPackageName() ;
    		File dirFile = new File(path);
    		// mkdir returns true only when it creates the folder, so the .nomedia marker, which
    		// keeps media scanners out, is made once.
    		if (dirFile.mkdir())
    		{
    			File noMediaFile = new File(path, ".nomedia");
    			try {
    				noMediaFile.createNewFile();
    			} catch (IOException e) {
    			} 

    		}

    	}
    	else
    	{
    		path = activity.getCacheDir().getPath();
    	}
    	
    	File toWrite = new File (path, fileName);

    	FileOutputStream fos = null;
    	
        try {        	
        	fos = new FileOutputStream(toWrite);
			fos.write(byteArray,0,byteArraySize);		
        }catch (FileNotFoundException  fe){
        }catch (IOException e) {
        }finally {
        	if ( fos != null)
        	{
        		try {
        			fos.close();
				} catch (IOException e) {
				}
        	}
        }

        // The path is returned even when the write failed.
        return toWrite.getPath();
    }

}
