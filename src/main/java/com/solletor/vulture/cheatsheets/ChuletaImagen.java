/*
 * Shows up to twelve pictures of one saved record full screen, with the screen kept on, and can
 * swap them for a black screen showing a ticking clock. onCreate reads the record id from the
 * intent extras, opens the database adapter, lets consultar read the twelve file paths and load
 * each one through cargaImagen, then closes the adapter. cargaImagen hands its result back through
 * the shared fields correctBmp and noexiste, which consultar reads straight after each call. A
 * double tap or two quick taps switch views, and the clock runnable runs from onResume until
 * onStop removes it.
 */
package com.solletor.vulture.cheatsheets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Registers itself as the double-tap listener of every picture's attacher, so onDoubleTap below is
 * reached from any of the twelve slots.
 */
public class ChuletaImagen extends Activity implements GestureDetector.OnDoubleTapListener{

	/**
	 * im1 to im12 are the picture slots; slot N shows the file named in column imagenN, held in
	 * dirN and wrapped by atN.
	 */
	private ImageView im1;
	
	private ImageView im2;
	
	private ImageView im3;
	
	private ImageView im4;
	
	private ImageView im5;

	private ImageView im6;
	
	private ImageView im7;
	
	private ImageView im8;
	
	private ImageView im9;
	
	private ImageView im10;
	
	private ImageView im11;
	
	private ImageView im12;
	
	final Context context = this;
	
	/**
	 * Black clock view shown in place of the scroll view; the view toggles always make one of the
	 * two visible and hide the other.
	 */
	private TextView negro;
	
	private ScrollView scroll;
	
	/**
	 * Two taps count as a double tap when their uptime stamps are at most 400 ms apart. thisTime
	 * and prevTime are shared by dobleclick2 and negroclick, so one tap on each view inside that
	 * window also counts.
	 */
	protected static final long DOUBLE_CLICK_MAX_DELAY = 400;
	private long thisTime = 0;
	private long prevTime = 0;
	private boolean firstTap = true;
	
	private long id;
	
	private Cursor cursor;
	
	private Handler mHandler = new Handler();
	private int mHour;
	private int mMinute;
	private int mSecond;
	String min;
	String hr;
	String sec;
	
	private SQLDbAdapter dbAdapter;

	/**
	 * Paths read from the record; an empty string means the slot is unused and gets no picture.
	 */
	public String dir1;
	public String dir2;
	public String dir3;
	public String dir4;
	public String dir5;
	public String dir6;
	public String dir7;
	public String dir8;
	public String dir9;
	public String dir10;
	public String dir11;
	public String dir12;
	
	PhotoViewAttacher at1;
	PhotoViewAttacher at2;
	PhotoViewAttacher at3;
	PhotoViewAttacher at4;
	PhotoViewAttacher at5;
	PhotoViewAttacher at6;
	PhotoViewAttacher at7;
	PhotoViewAttacher at8;
	PhotoViewAttacher at9;
	PhotoViewAttacher at10;
	PhotoViewAttacher at11;
	PhotoViewAttacher at12;
	
	/**
	 * Set by cargaImagen when the last file it tried could not be read or decoded.
	 */
	public Boolean noexiste;
	
	/**
	 * Becomes true once any non-empty slot fails, and triggers the single warning dialog at the
	 * end of consultar.
	 */
	public Boolean faltaimagen;
	
	/**
	 * Holds the last picture cargaImagen decoded; each slot copies it into its view right after
	 * the call, before the next call replaces it.
	 */
	public Bitmap correctBmp;
	public Bitmap bmp;
	
    /**
     * Rewrites the clock as HH:MM:SS, padding each part to two digits, so hour 9, minute 5, second
     * 3 shows 09:05:03, then posts itself again one second later and keeps ticking until onStop
     * removes it.
     */
    private Runnable mUpdate = new Runnable() {
        public void run() {
            final Calendar c = Calendar.getInstance();
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
            mSecond = c.get(Calendar.SECOND);
            min = "" + mMinute;
            hr = "" + mHour;
            sec = "" + mSecond;
            if (min.length() == 1) {
                min = "0" + mMinute;
            }
            if (hr.length() == 1) {
                hr = "0" + mHour;
            }
            if (sec.length() == 1) {
                sec = "0" + mSecond;
            }
            negro.setText(hr + ":"+min+":"+sec);
            mHandler.postDelayed(this, 1000);
        }

    };

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.chuleta_imagen);
		
		final Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Views, attachers and the database read are set up only when the intent carries extras;
		// without extras none of the views are looked up.
		if(bundle!=null){
		
		im1 = (ImageView) findViewById(R.id.imagen1);
		
		im2 = (ImageView) findViewById(R.id.imagen2);
		
		im3 = (ImageView) findViewById(R.id.imagen3);
		
		im4 = (ImageView) findViewById(R.id.imagen4);
		
		im5 = (ImageView) findViewById(R.id.imagen5);

		im6 = (ImageView) findViewById(R.id.imagen6);
		
		im7 = (ImageView) findViewById(R.id.imagen7);
		
		im8 = (ImageView) findViewById(R.id.imagen8);
		
		im9 = (ImageView) findViewById(R.id.imagen9);
		
		im10 = (ImageView) findViewById(R.id.imagen10);
		
		im11 = (ImageView) findViewById(R.id.imagen11);
		
		im12 = (ImageView) findViewById(R.id.imagen12);

		negro = (TextView) findViewById(R.id.tvnegro);
		 
		scroll = (ScrollView) findViewById(R.id.scroll);

		negro.setVisibility(View.INVISIBLE);
		scroll.setVisibility(View.VISIBLE);
		
		
		// Every slot starts hidden; consultar reveals only those whose file loads, so empty or
		// failed slots show nothing.
		im1.setVisibility(View.INVISIBLE);
		im2.setVisibility(View.INVISIBLE);
		im3.setVisibility(View.INVISIBLE);
		im4.setVisibility(View.INVISIBLE);
		im5.setVisibility(View.INVISIBLE);

		im6.setVisibility(View.INVISIBLE);
		im7.setVisibility(View.INVISIBLE);
		im8.setVisibility(View.INVISIBLE);
		im9.setVisibility(View.INVISIBLE);
		im10.setVisibility(View.INVISIBLE);
		im11.setVisibility(View.INVISIBLE);
		im12.setVisibility(View.INVISIBLE);		
		
		at1 = new PhotoViewAttacher(im1);
		at2 = new PhotoViewAttacher(im2);
		at3 = new PhotoViewAttacher(im3);
		at4 = new PhotoViewAttacher(im4);
		at5 = new PhotoViewAttacher(im5);
		at6 = new PhotoViewAttacher(im6);
		at7 = new PhotoViewAttacher(im7);
		at8 = new PhotoViewAttacher(im8);
		at9 = new PhotoViewAttacher(im9);
		at10 = new PhotoViewAttacher(im10);
		at11 = new PhotoViewAttacher(im11);
		at12 = new PhotoViewAttacher(im12);
		
		at1.setOnDoubleTapListener(this);
		at2.setOnDoubleTapListener(this);
		at3.setOnDoubleTapListener(this);
		at4.setOnDoubleTapListener(this);
		at5.setOnDoubleTapListener(this);
		at6.setOnDoubleTapListener(this);
		at7.setOnDoubleTapListener(this);
		at8.setOnDoubleTapListener(this);
		at9.setOnDoubleTapListener(this);
		at10.setOnDoubleTapListener(this);
		at11.setOnDoubleTapListener(this);
		at12.setOnDoubleTapListener(this);
		
		// Reset before the database read so a run starts with no failure recorded and every slot
		// empty.
		noexiste = false;
		faltaimagen = false;
		
		dir1 = "";
		dir2 = "";
		dir3 = "";
		dir4 = "";
		dir5 = "";
		dir6 = "";
		dir7 = "";
		dir8 = "";
		dir9 = "";
		dir10 = "";
		dir11 = "";
		dir12 = "";
		
		// The adapter is open only around consultar, which needs it for getRegistro; it is closed
		// whether or not the extras hold _id.
		dbAdapter = new SQLDbAdapter(this);
		dbAdapter.abrir();
		
		if(bundle.containsKey("_id")){
			
			id = bundle.getLong("_id");
			
			consultar(id);
		}
		dbAdapter.cerrar();
		}
	}
	
	/**
	 * Reads columns without moving the cursor, so it relies on getRegistro returning a cursor
	 * already on the record's row.
	 */
	private void consultar(long id){
		
		cursor = dbAdapter.getRegistro(id);
		
		dir1 = cursor.getString(cursor.getColumnIndex("imagen1"));
		dir2 = cursor.getString(cursor.getColumnIndex("imagen2"));
		dir3 = cursor.getString(cursor.getColumnIndex("imagen3"));
		dir4 = cursor.getString(cursor.getColumnIndex("imagen4"));
		dir5 = cursor.getString(cursor.getColumnIndex("imagen5"));
		dir6 = cursor.getString(cursor.getColumnIndex("imagen6"));
		dir7 = cursor.getString(cursor.getColumnIndex("imagen7"));
		dir8 = cursor.getString(cursor.getColumnIndex("imagen8"));
		dir9 = cursor.getString(cursor.getColumnIndex("imagen9"));
		dir10 = cursor.getString(cursor.getColumnIndex("imagen10"));
		dir11 = cursor.getString(cursor.getColumnIndex("imagen11"));
		dir12 = cursor.getString(cursor.getColumnIndex("imagen12"));
		// Closed once all twelve strings are copied out; the paths stay usable after this.
		cursor.close();
		
		// Same pattern for all twelve slots: cargaImagen must run first, because noexiste and
		// correctBmp only describe this path after that call.
		if (!dir1.equals("")) {
			cargaImagen(dir1);
			if (!noexiste) {
				im1.setVisibility(View.VISIBLE);
				im1.setImageBitmap(correctBmp);
				at1.update();
			} else {
				faltaimagen = true;
			}
		}
		
		if (!dir2.equals("")) {
			cargaImagen(dir2);
			if (!noexiste) {
				im2.setVisibility(View.VISIBLE);
				im2.setImageBitmap(correctBmp);
				at2.update();
			} else {
				faltaimagen = true;
			}
		}
		 
		if (!dir3.equals("")) {
			cargaImagen(dir3);
			if (!noexiste) {
				im3.setVisibility(View.VISIBLE);
				im3.setImageBitmap(correctBmp);
				at3.update();
			} else {
				faltaimagen = true;
			}
		}
		 
		if (!dir4.equals("")) {
			cargaImagen(dir4);
			if (!noexiste) {
				im4.setVisibility(View.VISIBLE);
				im4.setImageBitmap(correctBmp);
				at4.update();
			} else {
				faltaimagen = true;
			}
		}
		
		if (!dir5.equals("")) {
			cargaImagen(dir5);
			if (!noexiste) {
				im5.setVisibility(View.VISIBLE);
				im5.setImageBitmap(correctBmp);
				at5.update();
			} else {
				faltaimagen = true;
			}
		}
		
		if (!dir6.equals("")) {
			cargaImagen(dir6);
			if (!noexiste) {
				im6.setVisibility(View.VISIBLE);
				im6.setImageBitmap(correctBmp);
				at6.update();
			} else {
				faltaimagen = true;
			}
		}
		
		if (!dir7.equals("")) {
			cargaImagen(dir7);
			if (!noexiste) {
				im7.setVisibility(View.VISIBLE);
				im7.setImageBitmap(correctBmp);
				at7.update();
			} else {
				faltaimagen = true;
			}
		}
		
		if (!dir8.equals("")) {
			cargaImagen(dir8);
			if (!noexiste) {
				im8.setVisibility(View.VISIBLE);
				im8.setImageBitmap(correctBmp);
				at8.update();
			} else {
				faltaimagen = true;
			}
		}
		
		if (!dir9.equals("")) {
			cargaImagen(dir9);
			if (!noexiste) {
				im9.setVisibility(View.VISIBLE);
				im9.setImageBitmap(correctBmp);
				at9.update();
			} else {
				faltaimagen = true;
			}
		}
		
		if (!dir10.equals("")) {
			cargaImagen(dir10);
			if (!noexiste) {
				im10.setVisibility(View.VISIBLE);
				im10.setImageBitmap(correctBmp);
				at10.update();
			} else {
				faltaimagen = true;
			}
		}
		
		if (!dir11.equals("")) {
			cargaImagen(dir11);
			if (!noexiste) {
				im11.setVisibility(View.VISIBLE);
				im11.setImageBitmap(correctBmp);
				at11.update();
			} else {
				faltaimagen = true;
			}
		}
		
		if (!dir12.equals("")) {
			cargaImagen(dir12);
			if (!noexiste) {
				im12.setVisibility(View.VISIBLE);
				im12.setImageBitmap(correctBmp);
				at12.update();
			} else {
				faltaimagen = true;
			}
		}
		
		// One dialog for any number of failed slots; pictures that did load stay shown and the
		// activity stays open.
		if (faltaimagen) {
			TextView alerta = new TextView(this);
			alerta.setText(R.string.noexisteimagenedit);
			alerta.setGravity(Gravity.CENTER);

			AlertDialog alertDialog = new AlertDialog.Builder(ChuletaImagen.this)
		    .setPositiveButton("OK", null)
		    .setView(alerta).create();
			alertDialog.show();	
		}
	}
	
	/**
	 * Unlike the missing-picture dialog, this one cannot be cancelled, so its button is the only
	 * way out, and pressing it finishes the activity. Nothing in this class calls it.
	 */
	public void alerta() {
		
		TextView alerta = new TextView(this);
		alerta.setText(R.string.noexistetxt);
		alerta.setGravity(Gravity.CENTER);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChuletaImagen.this)
	    .setView(alerta)
	    .setCancelable(false)
	    .setPositiveButton("Ok", new DialogInterface.OnClickListener() { 
	        public void onClick(DialogInterface dialog, int whichButton){ 
	        	finish();
	        }});
		alertDialog.create();
		alertDialog.show();	
	}
	
	/**
	 * Decodes the file at dir into correctBmp, rotated by its EXIF orientation. A file that cannot
	 * be read or decoded sets noexiste and leaves correctBmp as the previous call left it.
	 */
	public void cargaImagen(String dir){
		
		// Cleared first so a failure from an earlier slot does not carry over to this one.
		noexiste = false;
		int targetW = 20;
		int  targetH = 20;
		
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// Bounds-only decode: fills outWidth and outHeight without loading any pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(dir, bmOptions);

		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;
		int scaleFactor = Math.min(photoW/targetW, photoH/targetH);
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;
		// RGB_565 stores 2 bytes a pixel instead of 4 for ARGB_8888, so a 1000 by 750 picture
		// takes about 1.5 MB instead of 3 MB.
		bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		
		try {
	         File f=new File(dir);
	         ExifInterface exif = new ExifInterface(f.getPath());
	         // A file with no orientation tag reads as ORIENTATION_NORMAL and keeps angle 0.
	         int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

	         int angle = 0;

	         // Only the three plain rotations are mapped; any other value, mirrored ones included,
	         // leaves angle 0.
	         if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
	              angle = 90;
	         } 
	         else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
	             angle = 180;
	         } 
	         else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
	             angle = 270;
	         }

	         Matrix mat = new Matrix();
	         mat.postRotate(angle);

	         // Decodes at a quarter of each side: a 4000 by 3000 photo becomes about 1000 by 750,
	         // a sixteenth of the pixels.
	         bmOptions.inSampleSize=4;
	         // A missing file fails here at the latest with FileNotFoundException, an IOException,
	         // so it ends in the catch below.
	         FileInputStream in = new FileInputStream(f);
	         Bitmap bmp = BitmapFactory.decodeStream(in,null,bmOptions);
	         in.close();
	         // A file that is not a picture decodes to null; it counts as missing.
	         if (bmp == null) {
	        	 throw new IOException("Cannot decode " + dir);
	         }
	         // Applies the rotation; for 90 or 270 width and height swap, so 1000 by 750 becomes
	         // 750 by 1000.
	         correctBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);

	        } catch (IOException e) {
	        	// consultar does not show correctBmp for this path once noexiste is set.
	        	noexiste = true;
	        }
	}

	/**
	 * Each call shifts the last stamp into prevTime; calls at 1000 and 1300 ms give 300, which is
	 * at most 400, and swap the pictures for the clock. Nothing in this class calls it.
	 */
	public void dobleclick2(View v){
		
		prevTime = thisTime;
		thisTime = SystemClock.uptimeMillis();
		if ((thisTime - prevTime) <= DOUBLE_CLICK_MAX_DELAY) {   
			negro.setVisibility(View.VISIBLE);
			scroll.setVisibility(View.INVISIBLE);
		}
	}
	
	public void dobleclick(View v){
	}
	
	/**
	 * Reverse of dobleclick2: two taps within 400 ms bring the pictures back and hide the clock.
	 */
	public void negroclick(View v){
		
		prevTime = thisTime;
		thisTime = SystemClock.uptimeMillis();
		if ((thisTime - prevTime) <= DOUBLE_CLICK_MAX_DELAY) {   
			scroll.setVisibility(View.VISIBLE);
			negro.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Shows the time at once, unpadded (9:5:3), and the runnable replaces it with the padded form
	 * a second later.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    final Calendar c = Calendar.getInstance();
	    mHour = c.get(Calendar.HOUR_OF_DAY);
	    mMinute = c.get(Calendar.MINUTE);
	    mSecond = c.get(Calendar.SECOND);
	    // Display the current time
	    negro.setText(mHour + ":"+mMinute+":"+mSecond);
	    mHandler.postDelayed(mUpdate, 1000);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    // removes any pending posts of callbacks to the runnable
	    // that will prevent it from running further.
	    mHandler.removeCallbacks(mUpdate);
	    
		EasyTracker.getInstance(this).activityStop(this);
	}
	
	/**
	 * Swaps to the clock at once, with no 400 ms check, and returns false so the tap is reported
	 * as not handled.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {
		negro.setVisibility(View.VISIBLE);
		scroll.setVisibility(View.INVISIBLE);
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
}
