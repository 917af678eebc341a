/*
 * Turns each string item into a square picture cell for a GridView. getView reuses the recycled
 * ImageView or inflates mResource, sizes a new cell to mColumnWidth both ways, and decodes the
 * item's picture on every bind. mFromAssets picks the source: the asset manager, or a file in the
 * saved folder on external storage. The static decodeAsset is also used by the slide screen.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Grid cells of square pictures. The items are asset paths ("photos/x.jpg") when fromAssets is
 * true, else file names inside the saved folder. The adapter keeps the very list it is given, so
 * a change to that list shows after notifyDataSetChanged.
 */
public class PictureFolderAdapter extends ArrayAdapter<String> {

	private int mResource;
	private int mColumnWidth;
	private boolean mFromAssets;

	public PictureFolderAdapter(Context context, int resource, List<String> list,
			int columnWidth, boolean fromAssets) {
		super(context, resource, list);
		mResource = resource;
		mColumnWidth = columnWidth;
		mFromAssets = fromAssets;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = (ImageView) LayoutInflater.from(getContext()).inflate(mResource, parent, false);
			// Set only on a freshly inflated cell; a recycled cell already has this size. Using
			// mColumnWidth for both sides makes the cell square.
			imageView.setLayoutParams(new GridView.LayoutParams(mColumnWidth, mColumnWidth));
		}
		// Decoded at full size on every bind, with no caching between calls.
		imageView.setImageBitmap(decode(getItem(position)));
		return imageView;
	}

	private Bitmap decode(String item) {
		if (!mFromAssets) {
			File folder = new File(Environment.getExternalStorageDirectory(), "คำคม กำลังใจ");
			// The folder name must match the one the saved-pictures page lists. decodeFile gives
			// null when the file is missing or is not a picture.
			return BitmapFactory.decodeFile(new File(folder, item).getAbsolutePath());
		}
		return decodeAsset(getContext(), item);
	}

	/**
	 * The asset at path ("photos/x.jpg") as a bitmap, or null when it can't be read.
	 */
	public static Bitmap decodeAsset(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
