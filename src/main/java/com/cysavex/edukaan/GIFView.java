/*
 * Plays an animated GIF decoded with Movie, centred in the view. One of the two loaders reads a
 * raw resource or an asset into gifMovie. onDraw then picks the frame from the time elapsed since
 * the first draw and invalidates itself, so drawing repeats for as long as a movie is loaded.
 */
package com.cysavex.edukaan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GIFView extends View {

	private Movie gifMovie;
	private long moviestart;

	public GIFView(Context context) throws IOException{
		super(context);
	}
	
	public GIFView(Context context, AttributeSet attrs) throws IOException {
		super(context, attrs);
	}

	public GIFView(Context context, AttributeSet attrs, int defStyle) throws IOException {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public void loadGIFResource(Context c, int id) {
		// From Honeycomb on, the view is switched to a software layer before the Movie is drawn on
		// its canvas.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		InputStream is = null;
		// parse decoder stream

		is = c.getResources().openRawResource(id);
		gifMovie = Movie.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike loadGIFResource, this loader leaves the layer type unchanged.
	 */
	public void loadGIFAsset( Context c, String filename) {
		InputStream is = null;
		try {
			is = c.getResources().getAssets().open(filename);
			gifMovie = Movie.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gifMovie != null) {
			
			long now = SystemClock.uptimeMillis();
			// moviestart stays 0 until the first draw, so playback starts then; it is never reset,
			// so a newly loaded GIF continues on the same clock.
			if (moviestart == 0)
				moviestart = now;

			// Get canvas dimensions
			int canvasWidth = canvas.getWidth();
			int canvasHieght = canvas.getHeight();

			// Compute loader dimensions
			int loaderWidth = gifMovie.width();
			int loaderHeight = gifMovie.height();

			// Places the movie's centre at the canvas centre; for example, a 100-wide GIF on a
			// 300-wide canvas is drawn at x = 100.
			int absoluteHorizontalCenter = (canvasWidth / 2)
					- (loaderWidth / 2);
			int absoluteVerticalCenter = (canvasHieght / 2)
					- (loaderHeight / 2);

			// Single-frame movies report a duration of 0
			int duration = gifMovie.duration();
			// Elapsed time wraps modulo the duration so the GIF loops: 2500 ms elapsed with a 1000
			// ms GIF shows time 500.
			int relTime = duration == 0 ? 0 : (int) ((now - moviestart) % duration);

			gifMovie.setTime(relTime);
			gifMovie.draw(canvas, absoluteHorizontalCenter,
					absoluteVerticalCenter);
			// Requesting another draw after every frame keeps the animation running.
			this.invalidate();
		}
		
	}
}
