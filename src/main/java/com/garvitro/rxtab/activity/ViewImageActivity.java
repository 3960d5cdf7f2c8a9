/*
 * Opens the image file named by the launching intent's URI in a zoomable view, and shows a title
 * and a date taken from the file name. The bitmap is decoded at a reduced sample size close to the
 * screen's pixel size to limit memory. It is kept in bm so that back navigation and onDestroy can
 * recycle it; both null the field, so only one of them ever recycles it.
 */
package com.garvitro.rxtab.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.garvitro.rxtab.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import widget.view.TouchImageView;

public class ViewImageActivity extends AppCompatActivity
{
    Bitmap bm;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view);
        TouchImageView img = (TouchImageView) findViewById(R.id.image);
        Uri uri = this.getIntent().getData();
        File f = new File(uri.getPath());
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        String[] info = getImageInfo(f.getName());
        img.setMaxZoom(4F);
        bm = decodeSampledBitmapFromResource(f.getPath(), metrics.widthPixels,
            metrics.heightPixels);
        img.setImageBitmap(bm);
        TextView txtHeader = (TextView) findViewById(R.id.txtTitle);
        TextView txtFooter = (TextView) findViewById(R.id.txtContent);
        txtHeader.setText(info[0]);
        txtFooter.setText(info[1]);
    }

    @Override
    protected void onDestroy()
    {
        if (bm != null)
        {
            bm.recycle();
            bm = null;
        }
        super.onDestroy();
    }

    /**
     * Reads only the image bounds first, then decodes the pixels with the sample size derived from
     * those bounds.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path,
        int reqWidth, int reqHeight)
    {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Divides each image dimension by the requested one and keeps the smaller rounded ratio, so
     * the result stays at least as large as requested on one side. Example: 4000x3000 against
     * 1080x1920 gives widthRatio 4 and heightRatio 2, and returns 2. An image already within the
     * bounds returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
        int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            if (heightRatio < widthRatio)
            {
                inSampleSize = heightRatio;
            }
            else
            {
                inSampleSize = widthRatio;
            }
        }
        return inSampleSize;
    }

    @Override
    public void onBackPressed()
    {
        if (bm != null)
        {
            ((TouchImageView) findViewById(R.id.image)).setImageBitmap(null);
            bm.recycle();
            bm = null;
        }
        super.onBackPressed();
    }

    /**
     * Splits names shaped like tag_yyMMddHHmmss.ext into the tag and a dd-MM-yyyy date. If there
     * is no underscore, no dot after it, or the timestamp does not parse, the whole name becomes
     * the title and the date is empty.
     */
    public static String[] getImageInfo(String name) 
  	{
  		String info[] = new String[2];
  		try
  		{
  			int start = name.indexOf("_");
  			int end = name.lastIndexOf(".");
  			String tag = name.substring(0, start);
  			String timeStamp = name.substring(start + 1, end);
  			SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
  			Date t = format.parse(timeStamp);
  			String time = new SimpleDateFormat("dd-MM-yyyy").format(t);
  			info[0] = tag;
  			info[1] = time;
  		}
  		catch(Exception e)
  		{
  			info[0] = name;
  			info[1] = "";
  		}
  		
  
  		return info;
  	}
}
