/*
 * Shows the .jpg pictures saved in a fixed folder on external storage as a three-column grid, and
 * lets the user view, share, delete or re-save them, with an interstitial ad shown after some of
 * these actions. onCreateView builds the ad, the grid layout and the listeners. onResume then
 * lists the folder, sorts the names in reverse order, and fills mListFiles and the adapter. The
 * click, context-menu and delete handlers all index mListFiles by grid position. Tapping a cell
 * opens FullPhotoDialog, and a tap on its image comes back through onImageClick to
 * pushFileUpAndOpenFB.
 */
package com.calvodor.kamkomapp;

import static com.example.util.Constant.GRID_PADDING;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.Button;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FolderFragment extends Fragment implements FullPhotoDialog.ImageClickListener {

    GridView lsv_allphotos;
    List<String> arrayOfAllphotos;
    /**
     * Pixel width of one grid column. InitilizeGridLayout sets it in onCreateView, and it is
     * passed to every adapter built in onResume.
     */
    private int columnWidth;
    private PictureFolderAdapter adapter;
    private InterstitialAd mInterstitial;
    private AdRequest request;
    private AdView mAdView;
    private int mCountPage = 0 ;
    private Button mBtnDeleteAll;
    
    private static final int MENU_SHARE = 0;
    private static final int MENU_DELETE = 1;
    private static final int MENU_COMMENT = 2;
    
    /**
     * Group id for this fragment's context-menu items, so onContextItemSelected can tell its own
     * items apart and pass all others to the superclass.
     */
    private static final int FOLDERFRAGMENT_GROUPID = 10;
    /**
     * File names, not paths, of the pictures shown; grid position i is element i. It is null until
     * onResume finds at least one picture, and it is replaced by a new list on each such resume.
     */
    private ArrayList<String> mListFiles;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The interstitial is created with the view and loaded at once, so it can be ready when a
        // delete, share or comment action wants to show it.
        mInterstitial = new InterstitialAd(getActivity());
        mInterstitial.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));
        request = new AdRequest.Builder().build();
        mInterstitial.loadAd(request);
        
        // Reloads with the same request after each close, so a fresh ad can be ready for the next
        // action.
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitial.loadAd(request);
            }
        });
        
        View root = inflater.inflate(R.layout.allsavephotos,
                container, false);
        lsv_allphotos = (GridView) root.findViewById(R.id.lsv_allphotos);
        // Must run after the GridView is found, because it sets columns, width and spacing on it
        // and fills columnWidth for the adapter.
        InitilizeGridLayout();
        lsv_allphotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Rebuilds the absolute path from the fixed folder and the tapped name; the dialog
                // decodes the bitmap from this path in its constructor.
                File folder = new File(Environment
                        .getExternalStorageDirectory(), "คำคม กำลังใจ");
                String fileName = folder.getAbsolutePath()+ "/" + mListFiles.get(position);
                FullPhotoDialog fullPhoto = new FullPhotoDialog(FolderFragment.this, fileName);
                fullPhoto.show(getChildFragmentManager(), "full");
            }
        });
        
        mBtnDeleteAll = (Button)root.findViewById(R.id.btnDeleteAll);
        mBtnDeleteAll.setVisibility(View.VISIBLE);
        mBtnDeleteAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialogDeleteAll();
            }
        });
        
        return root;
    }
    
    /**
     * Asks for confirmation before removeImage. On OK the dialog closes, the files are removed,
     * and the ad is shown only if it has finished loading. Tapping outside the dialog does not
     * cancel it, so the user must pick a button.
     */
    protected void showDialogDeleteAll() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("คำเตือน!");
        builder.setMessage("คุณมั่นใจที่จะลบทั้งหมดนี้? (จะโชว์สื่อโฆษณาเมื่อลบสำเร็จ)")
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                removeImage();
                if(mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
            }
        })
        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Deletes every entry that listFiles returns for the folder, not only the .jpg files shown,
     * and ignores each delete's result. It then empties mListFiles and notifies the adapter built
     * on it; the empty-state views change only at the next onResume.
     */
    protected void removeImage() {
        File folder = new File(Environment
                .getExternalStorageDirectory(), "คำคม กำลังใจ");
        File[] fileList = folder.listFiles();
        for(File file: fileList) {
            file.delete();
        }
        mListFiles.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Rescans the folder on every resume, so pictures saved elsewhere appear. The filter keeps
     * regular files whose lowercased name ends in .jpg, so a.JPG is kept, but a.jpeg and
     * subfolders are not.
     */
    @Override
    public void onResume() {
        File folder = new File(Environment
                .getExternalStorageDirectory(), "คำคม กำลังใจ");
        String[] files = folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String picname) {
                return !new File(dir, picname).isDirectory()
                        && picname.toLowerCase().endsWith(".jpg");
            }
        });
        
        // list returns null when the folder is missing or unreadable, and that is handled like an
        // empty folder. mListFiles and adapter then keep their previous values.
        if (files == null || files.length == 0) {
            getActivity().findViewById(R.id.tvNoPhoto).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.showtxtremove).setVisibility(View.GONE);
            mBtnDeleteAll.setVisibility(View.GONE);
            lsv_allphotos.setVisibility(View.GONE);
        } else {
            // Negating compareTo gives descending string order; for example, img_2.jpg comes
            // before img_10.jpg, which comes before img_1.jpg.
            Arrays.sort(files, new Comparator<String>()
                    {
                        @Override
                        public int compare(String o1, String o2) {
                            return -o1.compareTo(o2);
                        }
                        
                    });
            
            // Copied into an ArrayList because the list from Arrays.asList cannot shrink, and a
            // single delete removes an entry by position.
            mListFiles = new ArrayList<String>(Arrays.asList(files));
            
            adapter = new PictureFolderAdapter(getActivity(), R.layout.latest_grid_item, mListFiles, columnWidth, false);
            lsv_allphotos.setAdapter(adapter);
            // A long press on a cell now opens the menu built in onCreateContextMenu.
            registerForContextMenu(lsv_allphotos);
            
            getActivity().findViewById(R.id.tvNoPhoto).setVisibility(View.GONE);
            getActivity().findViewById(R.id.showtxtremove).setVisibility(View.VISIBLE);
            mBtnDeleteAll.setVisibility(View.VISIBLE);
            lsv_allphotos.setVisibility(View.VISIBLE);
        }
        
        super.onResume();
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(FOLDERFRAGMENT_GROUPID, MENU_COMMENT, 0, R.string.comment_fb);
        menu.add(FOLDERFRAGMENT_GROUPID, MENU_SHARE, 0, R.string.share_social);
        menu.add(FOLDERFRAGMENT_GROUPID, MENU_DELETE, 0, R.string.delete_photo);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;
        if(item.getGroupId() == FOLDERFRAGMENT_GROUPID) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            
            File folder = new File(Environment.getExternalStorageDirectory(), "คำคม กำลังใจ");
            String fileName = folder.getAbsolutePath()+ "/" + mListFiles.get(info.position);
            
            switch (item.getItemId()) 
            {
            case MENU_SHARE:
                shareIntent(fileName);
                break;
            case MENU_DELETE:
                File f = new File(fileName);
                // The entry is removed only when the file delete succeeds, so a failed delete
                // leaves the grid and the folder in step and shows the retry toast.
                if(f.delete()) {
                    mListFiles.remove(info.position);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(
                            getActivity(),
                            "ลบภาพเรียบร้อยจ้า !", Toast.LENGTH_SHORT)
                                    .show();
                } else {
                    Toast.makeText(
                            getActivity(),
                            "ลบไม่สำเร็จ... โปรดลองอีกครั้ง! ", Toast.LENGTH_SHORT)
                                    .show();
                }
                break;
            case MENU_COMMENT:
                pushFileUpAndOpenFB(fileName);
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    /**
     * Asks the media scanner to index filePath. The callback runs when the scan finishes; it logs
     * the path and starts another package's login activity by its explicit class name.
     */
    private void scanFile(String filePath) {

        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(getActivity(),
                new String[] { filePath }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Log.i("TAG", "Finished scanning " + path);
                                Intent intent=new Intent(Intent.CATEGORY_LAUNCHER);
                                intent.setClassName("com.facebook.katana", "com.facebook.katana.LoginActivity");    
                                startActivity(intent);
                    }
                });
    }
    
    /**
     * Copies the file to path + "copy" (x.jpg becomes x.jpgcopy), recreates the original, copies
     * the bytes back and deletes the temp file. The original path ends up holding the same bytes
     * in a newly created file. An IOException skips the remaining steps, the scan and the dialog.
     */
    private void pushFileUpAndOpenFB(String fileName) {
        String newPath = fileName+"copy";
        File newFile = new File(newPath);
        File oldFile = new File(fileName);
        try {
            newFile.createNewFile();
            copy(oldFile, newFile);
            oldFile.delete();
            oldFile.createNewFile();
            copy(newFile, oldFile);
            newFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Reached only when every copy step succeeded; the scan then indexes the newly created
        // file at the original path.
        scanFile(fileName);
        Toast.makeText(getActivity(), "\nเตรียมเปิดFaceBook... \nสามารถคอมเม้นเฟส ด้วยรูปนี้ได้เลย! \n", Toast.LENGTH_SHORT).show();
        
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("ระบบกำลังดำเนินการ!");
        alert.setIcon(R.drawable.icon);
        
        alert.setMessage("เมื่อคอมเม้นท์เฟสบุ๊คเรียบร้อย! \nจะโชว์สื่อโฆษณาเมื่อคอมเม้นท์สำเร็จ ");
        alert.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Each OK press increments a shared counter in MyApplication. The ad shows only
                // when the counter reads exactly 1 and an ad is loaded; a second press, giving
                // count 2, shows nothing unless the counter is changed elsewhere.
                MyApplication.getInstance().incAdFDCount();
                if(MyApplication.getInstance().getAdFDCount() == 1 && mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
            } // End of onClick(DialogInterface dialog, int whichButton)
        }); // End of alert.setPositiveButton
        alert.show();
    }
    
	/**
	 * Copies src into dst with one channel transferTo call, from position 0 up to src's size;
	 * FileOutputStream creates or truncates dst. Both streams are closed in finally, and any
	 * IOException, including one for a missing src, reaches the caller.
	 */
	public void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(dst);
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            inStream.close();
            if (outStream != null) outStream.close();
        }
    }
	
	
	/**
	 * Sends the picture through ACTION_SEND. setType clears the data set by setData, so the
	 * picture travels only as EXTRA_STREAM. The info dialog is shown and the share chooser started
	 * right after it, so the dialog is still there when the user returns.
	 */
	public void shareIntent(String fileName) 
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		Uri phototUri = Uri.fromFile(new File(fileName));
		shareIntent.setData(phototUri);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, phototUri);
		
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
    	alert.setTitle("ระบบกำลังดำเนินการ!");
        alert.setIcon(R.drawable.icon);
        alert.setMessage(   "คุณต้องการส่งภาพไป Social อื่นๆ...\n" +
                            "จะโชว์สื่อโฆษณาเมื่อส่งสำเร็จ");
        
        alert.setPositiveButton(" OK ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                
                // Uses its own counter, separate from the comment flow's counter, with the same
                // exactly-1 rule for showing the ad.
                MyApplication.getInstance().incAdFBCount();
                if(MyApplication.getInstance().getAdFBCount() == 1 && mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
               
            } 
        }); // End of alert.setPositiveButton
        alert.show();
        startActivity(shareIntent);
	}

	
	/**
	 * Example: with 8 dp padding at density 2.0, padding is 16 px. On a 1080 px screen,
	 * columnWidth = (1080 - 4*16) / 3 = 1016 / 3, which is truncated to 338.
	 */
	private void InitilizeGridLayout() 
	{
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GRID_PADDING, getResources()
				.getDisplayMetrics());

		// Get device dimentions
		JsonUtils utils = new JsonUtils(getActivity());
		float deviceWidth = utils.getScreenWidth();

		// Three columns with padding around and between them
		columnWidth = (int) ((deviceWidth - ((3 + 1) * padding)) / 3);

		lsv_allphotos.setNumColumns(3);
		lsv_allphotos.setColumnWidth(columnWidth);
		// NO_STRETCH keeps every column at exactly columnWidth; the pixel fraction lost to
		// truncation stays unused.
		lsv_allphotos.setStretchMode(GridView.NO_STRETCH);
		lsv_allphotos.setPadding((int) padding, (int) padding, (int) padding, (int) padding);
		lsv_allphotos.setHorizontalSpacing((int) padding);
		lsv_allphotos.setVerticalSpacing((int) padding);
	}

    /**
     * Called by FullPhotoDialog when its image is tapped, and runs the same re-save flow as the
     * comment menu item.
     */
    @Override
    public void onImageClick(String fileName) {
        pushFileUpAndOpenFB(fileName);
    }
}
