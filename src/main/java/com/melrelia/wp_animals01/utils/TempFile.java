/*
 * Manages an app folder on external storage with save and temp subfolders, and writes JPEG images
 * into the temp folder. The constructor reads the three folder names from string resources and
 * then calls CreateDirs, which fills dir_main, dir_save and dir_temp and empties an existing temp
 * folder. SaveFileJpg and saveBitmap build their paths from dir_temp and record the written file
 * in tf_uri for callers to read afterwards; getJpgResToStream only encodes in memory.
 */
package com.melrelia.wp_animals01.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.melrelia.wp_animals01.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TempFile {
	public Uri tf_uri;
	public int tf_id;
	public String tf_name;
	public int tf_type;
	public String dir_main;
	public String dir_save;
	public String dir_temp;
	public boolean isDirMain;
	public Resources res;
	public Context ctx;
	public String rdir_main;
	public String rdir_save;
	public String rdir_temp;



	public TempFile(Resources r) {
		res = r;

		// The relative names must be read before CreateDirs runs, because it appends them to the
		// storage path.
		rdir_main = res.getString(R.string.dir_main);
		rdir_save = res.getString(R.string.dir_save);
		rdir_temp = res.getString(R.string.dir_temp);

		if (!CreateDirs()) {
			Log.e("sws", "Problem creating Folders: "+ dir_main);
		}
	}

	/**
	 * Writes the resource as a JPEG named after its id, for example id 42 becomes dir_temp +
	 * "/42.jpg". Returns null when no attempt decodes it or on file errors. tf_uri is updated only
	 * on success.
	 */
	public String SaveFileJpg(Integer Id) {
		String fn = null;
		int i = 0;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap bm = null;
		boolean suc = false;
		tf_name = dir_temp + "/" + Id.toString() + ".jpg";
		// Allows up to five decode attempts. After an OutOfMemoryError the bitmap is recycled and
		// a collection is requested before retrying, with the bytes written so far dropped.
		while (suc == false && i < 5) {
			i++;
			suc = true;
			try {
				bytes.reset();
				bm = BitmapFactory.decodeResource(res, Id);
				// Compressing inside the try means an out-of-memory error during encoding also
				// triggers a retry, not only one during decoding.
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
			} catch (OutOfMemoryError e) {
			    if (bm != null) {
			    	bm.recycle();
			    } 
			    bm = null;
			    suc = false;
				Log.e("TempFile", String.format("Out of memory i=%d", i));
				e.printStackTrace();
			    System.gc();
        	}
		}
        if (suc == false) {
			fn = null;
        } else {
        	File f = new File(tf_name);
        	try {
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
        	FileOutputStream fo;
            try {
				fo = new FileOutputStream(f);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return null;
			}
            try {
				// The whole encoded buffer is written at once; on a write failure the stream is
				// closed quietly and null is returned, leaving tf_uri unchanged.
				fo.write(bytes.toByteArray());
				fo.close();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fo.close();
				} catch (IOException e2) {
				}
				return null;
			}
        	tf_uri = Uri.fromFile(f);
			if (bm != null) {
		    	bm.recycle();
		    } 
			System.gc();
        	fn = tf_name;
        }
        return fn;
	}
	
	/**
	 * Encodes the resource at quality 80 like SaveFileJpg, but keeps the bytes in memory, makes
	 * one attempt with no out-of-memory handling, and recycles the bitmap before returning the
	 * stream.
	 */
	public ByteArrayOutputStream getJpgResToStream(Integer Id) {
		Bitmap bm;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bm = BitmapFactory.decodeResource(res, Id);
		bm.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
		if (bm != null) {
			bm.recycle();
	    } 
		
		return bytes;
		
	}

	public void saveBitmap(Context mContext, Bitmap bm) {
		String mFilePath =  dir_temp + "/cardtosend1.jpg";
		if (dir_main != null && dir_temp!= null)  {
			try {
		          FileOutputStream stream = new FileOutputStream(mFilePath);
		          bm.compress(Bitmap.CompressFormat.JPEG, 75, stream);
		          stream.flush();
		          stream.close();
				    tf_uri = Uri.parse("file://" + mFilePath);

		        } 
		        catch (Exception e) {
		        	Log.e("Could not save", e.toString());
		          tf_uri = null;
		        }
			}
		else 
			tf_uri =null;
	}

	public boolean CreateDirs() {
		File fd_main;
		File fd_save;
		File fd_temp;
		// isDirMain starts true only when external storage is mounted and is cleared by the first
		// folder that cannot be created, so the result is true only when all three folders exist.
		isDirMain = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

     	if (isDirMain) {
     		// create directories if not existent
     		dir_main = Environment.getExternalStorageDirectory() + rdir_main;
     		dir_save = dir_main + rdir_save; 
			dir_temp = dir_main + rdir_temp;

			fd_main = new File(dir_main);
     		if (!fd_main.exists()) {
     			if (!fd_main.mkdirs()) {
     				Log.e("sws", "Problem creating Main folder: "+ dir_main);
    				isDirMain = false;
     			}
  			} 
     		if (isDirMain) {
     			fd_temp= new File(dir_temp);
     			if (!fd_temp.exists()) {
         			if (!fd_temp.mkdirs()) {
         				Log.e("sws", "Problem creating Temp folder:"+ dir_temp);
        				isDirMain = false;
        				}
     			} else {
     				// An existing temp folder is emptied on every call, removing files from
     				// earlier runs; plain delete leaves any non-empty subfolder in place.
     				File[] files = fd_temp.listFiles();
     				for (File f : files) {
						f.delete();
     				}
     			}
          	} 
     		if (isDirMain) {
	     		fd_save= new File(dir_save);
	     		if (!fd_save.exists()) {
	     			if (!fd_save.mkdirs()) {
	     				Log.e("sws", "Problem creating Save folder:"+ dir_save);
	    				isDirMain = false;
	     			}
	     		}
	     	}
     	} 
		return isDirMain;
	}
}
