/*
 * Shows one picture file in a dialog with no title, scaled to 90% of the largest size that fits
 * the screen, and reports a tap on the image to an ImageClickListener with the file path. The path
 * is saved in the instance state. When the system recreates the fragment through the empty
 * constructor, onCreateDialog decodes the file again and uses the parent fragment as the listener.
 */
package com.calvodor.kamkomapp;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

public class FullPhotoDialog extends DialogFragment {

    Bitmap mBitmap;
    String mFile;
    private ImageClickListener mListener;
    
    /**
     * Provide with Bitmap Object
     * 
     * @param listener
     * @param bitmap
     */
    public FullPhotoDialog(ImageClickListener listener, String file, Bitmap bitmap) {
        mListener = listener;
        mFile = file;
        mBitmap = bitmap;
    }
    
    /**
     * Provide with File name to read Bitmap from file
     * 
     * @param listener
     * @param file
     */
    public FullPhotoDialog(ImageClickListener listener, String file) {
        mListener = listener;
        mFile = file;
        mBitmap = BitmapFactory.decodeFile(file);
    }
    
    /**
     * Used when the dialog is recreated, for example after a rotation.
     */
    public FullPhotoDialog() {
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("file", mFile);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mFile == null) {
            // Recreated: the picture is read again from the saved file, and the taps go to the
            // fragment that showed the dialog.
            mFile = savedInstanceState.getString("file");
            mBitmap = BitmapFactory.decodeFile(mFile);
            mListener = (ImageClickListener) getParentFragment();
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenW=metrics.widthPixels;
        int screenH=metrics.heightPixels;
        int imageH=mBitmap.getHeight();
        int imageW=mBitmap.getWidth();
        // The smaller of the two ratios is used so both sides fit, then 90% of it is taken.
        // Example: a 1080x1920 screen and a 2000x1000 image give ratios 1.92 and 0.54; the width
        // ratio wins, so the image becomes 972 by 486.
        float pixelRatioH=((float)screenH)/imageH;
        float pixelRatioW=((float)screenW)/imageW;
        
        if (pixelRatioH>pixelRatioW)
        {
            imageW = (int)(0.9 * pixelRatioW * imageW);
            imageH = (int)(0.9 * pixelRatioW * imageH);
        }
        else
        {
            imageW = (int)(0.9 * pixelRatioH * imageW);
            imageH = (int)(0.9 * pixelRatioH * imageH);
        }
        // Passing false turns off bilinear filtering for the scaled copy.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(mBitmap, imageW, imageH, false);

        Dialog dialog = new Dialog(getActivity());
        
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.thumbnail);
        dialog.getWindow().getAttributes().gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        ImageView imageview = (ImageView) dialog.findViewById(R.id.imageview); 
        imageview.setImageBitmap(resizedBitmap);

        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onImageClick(mFile);
            }
        });
        // A null background removes the window's default frame, so only the layout's own views
        // show.
        dialog.getWindow().setBackgroundDrawable(null);

        return dialog;
    }
    
    /**
     * FolderFragment implements it. A fragment that shows this dialog must implement it too,
     * because a recreated dialog casts its parent fragment to this type.
     */
    public interface ImageClickListener {
        void onImageClick(String fileName);
    }
}
