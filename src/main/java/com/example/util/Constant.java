/*
 * Holds shared constants: the dp padding for grid layouts, two server base addresses, the request
 * and image-folder addresses built from them, and fixed name strings for reading responses.
 * CATEGORY_TITLE and CATEGORY_ID are mutable statics, so they hold values shared across the whole
 * process rather than fixed constants.
 */
package com.example.util;

import java.io.Serializable;

public class Constant implements Serializable {
	
	private static final long serialVersionUID = 1L;

	public Constant() {
		super();
	}

	public static final String URL_1        = "http://media-host.example/stickerpng";
	public static final String URL_2        = "http://media-host.example/meme-photo";
	
	/**
	 * Given in dp; FolderFragment converts it to pixels for the current density and uses it for
	 * both padding and spacing.
	 */
	public static final int GRID_PADDING = 8; // in dp
	public static final int NUM_OF_COLUMNS = 2;

    /**
     * Derived addresses are put together from the two base constants, so changing URL_1 or URL_2
     * moves every address built on it.
     */
    public static final String CATEGORY_URL = URL_2+"/api.php";
    public static final String CATEGORY_STICKER_URL = URL_1+"/api.php";
    
    // Base URL of Images
    public static final String SERVER_IMAGE_UPFOLDER_CATEGORY = URL_2+"/categories/";
    public static final String SERVER_IMAGE_UPFOLDER_THUMB = URL_2+"/images/thumbs/";
    public static final String SERVER_STICKER_UPFOLDER_CATEGORY = URL_1+"/categories/";
    public static final String SERVER_STICKER_UPFOLDER_THUMB = URL_1+"/images/thumbs/";
    public static final String CATEGORY_NAME = "category_name"; 
    public static final String CATEGORY_ARRAY_NAME = "HDwallpaper"; 
	/**
	 * Mutable static with no initializer, so it is null until some code assigns it.
	 */
	public static String CATEGORY_TITLE;
    public static final String CATEGORY_CID = "cid";
    public static final String CATEGORY_IMAGE_URL = "category_image";
    
    
    // Latest images
    public static final String LATEST_URL =URL_2+ "/api.php?latest=15";
    public static final String LATEST_STICKER_URL =URL_1+ "/api.php?latest=15";
    public static final String LATEST_ARRAY_NAME ="HDwallpaper";
    public static final String LATEST_IMAGE_URL ="image";
    public static final String LATEST_IMAGE_CATEGORY_NAME ="category_name";
    
    
    // Category item URLs, the category id is appended
    public static final String CATEGORY_ITEM_URL = URL_2+"/api.php?cat_id=";
    public static final String CATEGORY_STICKER_ITEM_URL = URL_1+"/api.php?cat_id=";
    
	public static final String CATEGORY_ITEM_ARRAY = "HDwallpaper";
	public static final String CATEGORY_ITEM_CATNAME = "cat_name";
	public static final String CATEGORY_ITEM_IMAGEURL = "images";
	
	/**
	 * Mutable static that starts at 0; any assignment is seen by every reader in the process.
	 */
	public static int CATEGORY_ID=0;

}
