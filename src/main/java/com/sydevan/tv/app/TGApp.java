/*
 * Sets up process-wide state when the Android application starts: a static handle to itself,
 * shared fonts, the image loader, per-category color and title maps, display metrics and a map of
 * named input keys. onCreate fills these fields, so any code that reads them or calls getInstance
 * before it has run sees nulls or empty maps. The partnerName string resource decides whether the
 * OUYA controller is set up and which key codes go into mCustomKeys.
 */
package com.sydevan.tv.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.sydevan.tv.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import tv.ouya.console.api.OuyaController;

public class TGApp extends Application {

	/**
	 * Keyed by category name from the cat_list array; the value is the resolved color, or -1 when
	 * no color resource has that name.
	 */
	public static Map<String, Integer> mColorsMap = new HashMap<String, Integer>();
	public static Map<String, String> mTitlesMap = new HashMap<String, String>();

	// Fonts for whole app
	public static Typeface FACE_ROCKWELL;
	public static Typeface FACE_ROCKWELLBOLD;
	public static Typeface FACE_COOPER;

	private DisplayMetrics mDisplayMetrics;

	/**
	 * Maps enter, back, red, green, yellow and blue to key codes stored as decimal strings, or to
	 * -1 when the partner has no mapping.
	 */
	public HashMap<String, String> mCustomKeys = null;

	private static TGApp instanceAplication;

	/**
	 * Returns null until onCreate has run.
	 */
	public static TGApp getInstance() {
        return instanceAplication;
    }

	@Override
	public void onCreate() {
		super.onCreate();

		instanceAplication = this;

		FACE_ROCKWELL = Typeface.createFromAsset(getAssets(), "fonts/rockwell.ttf");
		FACE_ROCKWELLBOLD = Typeface.createFromAsset(getAssets(), "fonts/rockwell_bold.ttf");
		FACE_COOPER = Typeface.createFromAsset(getAssets(), getString(R.string.cooper_font));

		setImageLoader();

		final String packageName = getPackageName();
		// Both arrays are read with the same index, so cat_list_title must have at least as many
		// entries as cat_list, or the loop throws ArrayIndexOutOfBoundsException.
		final String[] catArrayString = getResources().getStringArray(R.array.cat_list);
		final String[] catTitlesArrayString = getResources().getStringArray(R.array.cat_list_title);

		//Initialize colors map
		for(int i=0;i<catArrayString.length;i++){
			int colorId = getResources().getIdentifier(catArrayString[i], "color", packageName);
			// getIdentifier returns 0 when no color resource has this name, and that case is
			// stored as -1.
			mColorsMap.put(catArrayString[i], (colorId == 0) ? -1 : getResources().getColor(colorId));
			mTitlesMap.put(catArrayString[i], catTitlesArrayString[i]);
		}

		//determine display metrics
		mDisplayMetrics = getBaseContext().getResources().getDisplayMetrics();

		//Do a basic sdk initialization.
		if (getString(R.string.partnerName).equalsIgnoreCase("ouya")) {
			OuyaController.init(this);
		}

		setCustomKeys();
	}

	/**
	 * Replaces any earlier map on each call. For the OUYA partner the codes come from KeyEvent
	 * gamepad constants, for example KEYCODE_BUTTON_A for enter; for any other partner every key
	 * gets -1.
	 */
	public void setCustomKeys(){

		mCustomKeys = new HashMap<String, String>();

		if (getResources().getString(R.string.partnerName).equalsIgnoreCase("ouya")) {
			mCustomKeys.put("enter", Integer.toString(KeyEvent.KEYCODE_BUTTON_A)); //Gamepad enter
			mCustomKeys.put("back", Integer.toString(KeyEvent.KEYCODE_BUTTON_B)); //Gamepad back
			mCustomKeys.put("red", Integer.toString(KeyEvent.KEYCODE_BUTTON_Y)); //Gamepad colour buttons
			mCustomKeys.put("green", Integer.toString(KeyEvent.KEYCODE_BUTTON_R1));
			mCustomKeys.put("yellow", Integer.toString(KeyEvent.KEYCODE_BUTTON_L1));
			mCustomKeys.put("blue", Integer.toString(KeyEvent.KEYCODE_BUTTON_X));
		} else {
			mCustomKeys.put("enter", "-1");
			mCustomKeys.put("back", "-1");
			mCustomKeys.put("red", "-1");
			mCustomKeys.put("green", "-1");
			mCustomKeys.put("yellow", "-1");
			mCustomKeys.put("blue", "-1");
		}

	}

	public DisplayMetrics getDisplayMetrics() {
		return mDisplayMetrics;
	}

	//This function configures universal image loader
	private void setImageLoader() {

		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());

		ImageLoader imageLoader = ImageLoader.getInstance();

		// getDimension returns pixels as a float, and the cast drops the fraction, so 120.7
		// becomes 120.
		int image_width = (int) getResources().getDimension(R.dimen.fct_row_image_width);
		int image_height = (int) getResources().getDimension(R.dimen.fct_row_image_height);

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.memoryCacheExtraOptions(image_width, image_height)
				.discCacheExtraOptions(image_width, image_height,Bitmap.CompressFormat.JPEG, 75)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(3 * 1024 * 1024)) 
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showStubImage(R.drawable.ui_stub)
				.cacheInMemory()
				.cacheOnDisc()
				.showImageForEmptyUri(R.drawable.ui_stub)
				.build()).build();
		// ImageLoader has to be initialised before it displays any image, and onCreate runs this
		// before any activity can load images.
		imageLoader.init(config);
	}

}
