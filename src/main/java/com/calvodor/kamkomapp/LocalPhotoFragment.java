/*
 * Shows the images bundled in the app's photos asset folder in a fixed-column grid and lets the
 * user open, share or post them. onCreateView prepares an interstitial ad, sizes the grid, lists
 * asset paths into mListFiles and hands them to PictureFolderAdapter. Grid taps open a slideshow.
 * Long-press menu items and FullPhotoDialog clicks pass an asset path through saveFile, which
 * decodes it with decodeFileAsset and writes a JPEG to external storage. That file path then goes
 * to shareIntent or scanFile, whose confirmation dialogs show the interstitial when a counter in
 * MyApplication reads 1.
 */
package com.calvodor.kamkomapp;

import static com.example.util.Constant.GRID_PADDING;
import static com.example.util.Constant.NUM_OF_COLUMNS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.example.ad.MyApplication;
import com.example.adapter.PictureFolderAdapter;
import com.example.util.JsonUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class LocalPhotoFragment extends Fragment implements
		FullPhotoDialog.ImageClickListener {
	private PictureFolderAdapter adapter;

	/**
	 * Asset paths such as "photos/x.jpg"; the adapter shows this same list, so a grid or
	 * context-menu position indexes it directly.
	 */
	private ArrayList<String> mListFiles;

	private GridView lsv_allphotos;

	/**
	 * Pixel width of one grid column, set by InitilizeGridLayout before the adapter is built with
	 * it.
	 */
	private int columnWidth;

	/**
	 * Tags this fragment's context-menu items so onContextItemSelected can tell them from other
	 * fragments' items.
	 */
	private static final int LOCALFRAGMENT_GROUPID = 11;
	private static final int MENU_COMMENT = 4;
	private static final int MENU_SHARE = 3;
	private static final int MENU_DELETE = 5;
	private static final int MENU_EDIT = 6;
	private int mCountPage = 0;
	
	// Add Ads
	private InterstitialAd mInterstitial;
	   private AdRequest request;
	   private AdView mAdView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		     // Prepare an Interstitial Ad
		      mInterstitial = new InterstitialAd(getActivity());
		        // Insert the Ad Unit ID
		        mInterstitial.setAdUnitId(getResources().getString(
		                    R.string.admob_interstitial_id));
			      
		        // Kept in a field so the close listener can reuse the same request to load the
		        // next ad.
		        request = new AdRequest.Builder().build();
		      
		        
		        // Call load Ad with the request.
		        mInterstitial.loadAd( request);
		        
		     // Prepare an Interstitial Ad Listener
			   mInterstitial.setAdListener(new AdListener() {
			        // Reloads after each close so a later dialog can find a loaded ad again.
			        @Override
			        public void onAdClosed() {
			            //Call load Ad with the request.
			        	mInterstitial.loadAd( request);
			        }
			    });
		        
		        
		        // End Add
		
		
	  View rootView = inflater.inflate(R.layout.localphoto, container, false);
	  lsv_allphotos = (GridView) rootView.findViewById(R.id.lsv_allphotos);
	      
	  // Must run after lsv_allphotos is found and before the adapter is created, since it fills
	  // columnWidth.
	  InitilizeGridLayout();
	  
	  try {
		mListFiles = getImages();
		  // Logs the first entry only, as a quick check that the asset listing found files.
		  Log.d("LocalPhoto","photos:"+  mListFiles.get(0));
	} catch (IOException e) {
		e.printStackTrace();
	} 
  	  
	  // The trailing true and the column width are passed straight to the adapter along with the
	  // shared path list.
	  adapter = new PictureFolderAdapter(getActivity(), R.layout.latest_grid_item,	mListFiles, columnWidth,true);
	  lsv_allphotos.setAdapter(adapter );      
	  registerForContextMenu(lsv_allphotos);
	  
	  // Only the tapped grid position is handed on, as the POSITION_ID extra.
	  lsv_allphotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent full_screen = new Intent(getActivity(), SlideLocalImageActivity.class);
			    full_screen.putExtra("POSITION_ID", position);
			    startActivity(full_screen);
			}
		});
	  
		return rootView;
	
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the comment and share items are offered; both use this fragment's group id.
		menu.add(LOCALFRAGMENT_GROUPID, MENU_COMMENT, 0,R.string.comment_fb);
		menu.add(LOCALFRAGMENT_GROUPID, MENU_SHARE, 0,	R.string.share_social);		
	}


	@Override
	public boolean onContextItemSelected(MenuItem item) {

		int groupId = item.getGroupId();
		boolean result;		// have I handled this event (true) or not (false)

		if (groupId == LOCALFRAGMENT_GROUPID ) {
			// info.position is the long-pressed grid cell and indexes mListFiles.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			String filename=mListFiles.get(info.position);
			Log.d("LocalPhoto","file name:"+ filename + ", position:"+info.position);
			switch (item.getItemId()) {
			case MENU_SHARE:									// option MENU_SHARE has been selected
				
				// An asset has no file path of its own, so it is first written out as a JPEG; a
				// null result means the save failed and nothing is shared.
				filename=saveFile(filename);
				if (filename != null)
					shareIntent(filename);
				
				result = true;
				break;
				
			case MENU_COMMENT:									// option MENU_COMMENT has been selected
				
				// Same copy step as sharing; on success the file is handed to the media scanner.
				filename=saveFile(filename);
				if (filename != null)
					scanFile(filename);
				
				result = true;
				break;
				
			default:
				result = super.onContextItemSelected(item);
				break;
			}	
		} else {
			// I only want to handle events for this fragment, so any events not matching my group ID, I will pass along to the super class to handle.
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Adds the saved file to the media index; only when the scan completes does the callback
	 * launch a fixed external app activity by explicit package and class name.
	 */
	private void scanFile(String file) {
		// scan the saved file, then open the Facebook app
		MediaScannerConnection.scanFile(
				getActivity(),
				new String[] { file},
				null,new MediaScannerConnection.OnScanCompletedListener() {
				public void onScanCompleted(final String path,final Uri uri) { 
					Log.i("TAG", "Finished scanning "+path);
					Intent faceIntent = new Intent(Intent.CATEGORY_LAUNCHER);
					faceIntent.setClassName("com.facebook.katana","com.facebook.katana.LoginActivity");
					startActivity(faceIntent);
				}});
		
		// The toast and dialog appear at once, before the asynchronous scan has finished.
		Toast.makeText(getActivity(),
                "\n เตรียมเปิดFaceBook... \n" +
                "สามารถคอมเม้นเฟส ด้วยรูปนี้ได้เลย! \n  ",
                Toast.LENGTH_SHORT).show();	
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()); 
        alert.setTitle("ระบบกำลังดำเนินการ!");
        alert.setIcon(R.drawable.icon);
        alert.setMessage("เมื่อท่านคอมเม้นเฟสบุ๊คเรียบร้อย! \n" +
			                "จะโชว์สื่อโฆษณาเมื่อคอมเม้นสำเร็จ"); 
        alert.setPositiveButton(" OK ", new DialogInterface.OnClickListener() { 
        	public void onClick(DialogInterface dialog,int whichButton){
        		
        		// The interstitial shows only when the shared counter reads 1 right after this
        		// increment, and only if an ad has already loaded.
        		MyApplication.getInstance().incAdFDCount();
        	   	if (MyApplication.getInstance().getAdFDCount() == 1) {
       			 if(mInterstitial.isLoaded()) {
       	             mInterstitial.show();
       	         }
       		}
        	}}); 
        		
         alert.show();
	}


	/**
	 * Sends the saved JPEG to any app that accepts ACTION_SEND for images.
	 */
	public void shareIntent(String filename) {		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		Uri phototUri=Uri.fromFile(new File(filename));
		shareIntent.setData(phototUri);
		// setType clears the data set just above, so the image reaches the receiving app only
		// through EXTRA_STREAM.
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM,
				phototUri);
		
		
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity()); 
        alert.setTitle("ระบบกำลังดำเนินการ!");
        alert.setIcon(R.drawable.icon);
        alert.setMessage("ส่งไปApp Social อื่นๆ...\n"+
		                "จะโชว์สื่อโฆษณาเมื่อส่งสำเร็จ"); 
        // Same ad gating as scanFile, but with the separate FB counter.
        alert.setPositiveButton(" OK ", new DialogInterface.OnClickListener() { 
        	public void onClick(DialogInterface dialog,int whichButton){
        		
        		MyApplication.getInstance().incAdFBCount();
        	   	if (MyApplication.getInstance().getAdFBCount() == 1) {
       			 if(mInterstitial.isLoaded()) {
       	             mInterstitial.show();
       	         }
       		}
        	}}); 
        		
         alert.show();
         
		// show() does not block, so the share activity starts at once and the dialog waits for the
		// user's return.
		startActivity(shareIntent);
	}
	
	/**
	 * Returns the absolute path of the written JPEG, or null when any step throws, e.g. storage
	 * not mounted leaves f null and opening the stream fails.
	 */
	private String saveFile(String filename) {
		File f = null;
		Bitmap bitmap=decodeFileAsset(filename);
		String file=null;
		// save bitmap into SD CARD

		try {
			String extState = Environment.getExternalStorageState();
			
			if (extState.equals(Environment.MEDIA_MOUNTED)) {
				File mediaStorage = new File(
						Environment.getExternalStorageDirectory(), "FB/tmp");
				if (!mediaStorage.exists()) {
					mediaStorage.mkdirs();
				}

				// The millisecond timestamp gives each copy its own name, so earlier copies are
				// not overwritten.
				String name = "image_" + System.currentTimeMillis() + ".jpg";
				f = new File(mediaStorage.getAbsolutePath() + "/" + name);
			}

			FileOutputStream ostream = new FileOutputStream(f);
			try {
				// Quality 100 keeps the re-encoded copy as close to the decoded bitmap as JPEG
				// allows; finally closes the stream even if compress throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
			} finally {
				ostream.close();
			}
			
			file=f.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Decodes an asset twice: first only its bounds, then the pixels at a power-of-two sample size
	 * so both sides stay at least 600; returns null on I/O failure.
	 */
	private Bitmap decodeFileAsset(String file){
	    Bitmap b = null;
	     final int REQUIRED_SIZE = 600;
	     
	    try {
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	        InputStream in = getActivity().getAssets().open(file);
	        BitmapFactory.decodeStream(in,null,o);
	        in.close();

	        int width_tmp = o.outWidth, height_tmp = o.outHeight;
	        int scale = 1;
	        // Example: 2400x1800 halves to 1200x900 (scale 2); halving again gives 600x450, below
	        // 600, so it stops and decodes about 1200x900.
	        while(true)
	        {
	        if(width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
	           break;
	        }
	       
	        width_tmp /= 2;
	        height_tmp /= 2;
	        scale *= 2;
	     }

	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	        in = getActivity().getAssets().open(file);
	        b=BitmapFactory.decodeStream(in,null,o2);
	        in.close();
	        
	    } catch (FileNotFoundException e) {
	    	e.printStackTrace();
	    } catch (IOException e) {
	    	e.printStackTrace();
	    }
	    return b;
	}
	
	/**
	 * Lists the photos asset folder and prefixes each name with "photos/", making entries paths
	 * that AssetManager.open accepts in decodeFileAsset.
	 */
	private ArrayList<String> getImages() throws IOException {
	    String[] files;
	    AssetManager assetManager = getActivity().getAssets();
	    files = assetManager.list("photos");
	    
	    for (int i=0;i<files.length;i++){
	    	files[i]="photos/"+files[i];
	    }
	    
	    return new ArrayList<String>(Arrays.asList(files));
	}
	
	
	
	private void InitilizeGridLayout() {
		Resources r = getResources();
		// GRID_PADDING is in dp and is converted to pixels for this screen's density.
		float padding = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, GRID_PADDING, r.getDisplayMetrics());

		JsonUtils util = new JsonUtils(getActivity());

		// Subtracts three paddings and splits the rest evenly; e.g. a 1080 px width, 12 px padding
		// and 3 columns give (1080 - 36) / 3 = 348.
		columnWidth = (int) ((util.getScreenWidth() - (3 * padding)) / NUM_OF_COLUMNS);
		
		lsv_allphotos.setNumColumns(NUM_OF_COLUMNS);
		
		lsv_allphotos.setColumnWidth(columnWidth);
		// NO_STRETCH keeps columns at exactly columnWidth, matching the size given to the adapter.
		lsv_allphotos.setStretchMode(GridView.NO_STRETCH);
		lsv_allphotos.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		lsv_allphotos.setHorizontalSpacing((int) padding);
		lsv_allphotos.setVerticalSpacing((int) padding);
	}

	/**
	 * Called from FullPhotoDialog; runs the same save-then-scan path as the comment menu item.
	 */
	@Override
	public void onImageClick(String filename) {
		filename=saveFile(filename);
		scanFile(filename);	 
		
	}
}
