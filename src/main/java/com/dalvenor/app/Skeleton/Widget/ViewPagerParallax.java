/*
 * Draws one background bitmap behind the pager and slides a window across it as pages scroll,
 * giving a parallax shift. setBackgroundAsset, setupParallax and each layout call loadBackground,
 * which decodes a down-sampled bitmap sized to the view height and works out how far the window
 * moves per page. onPageScrolled and setCurrentItem record the page and fraction that onDraw uses
 * to place the window.
 */
package com.dalvenor.app.Skeleton.Widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Debug;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;

public class ViewPagerParallax extends ViewPager {

    private Bitmap pageBitmap;
    private int backgroundRes = -1;
    private int cachedRes = -1;
    private int cachedWidth = -1;
    private int cachedHeight = -1;
    private int cachedPageCount = -1;
    /**
     * Height of the decoded bitmap in pixels, after any down-sampling.
     */
    private int bitmapHeight;
    /**
     * Bitmap pixels per view pixel vertically; also scales the view width into the source
     * rectangle.
     */
    private float scaleRatio;
    private float parallaxStep;
    /**
     * Nothing in this class clears this flag, so once set the background stays off.
     */
    private boolean tooLarge = false;
    private int pageCount = 0;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    private boolean swipeEnabled = true;
    private boolean parallaxEnabled = true;
    int currentPage = -1;
    float pageOffset = 0;

    public ViewPagerParallax(Context context) {
	super(context);
    }

    public ViewPagerParallax(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    private void loadBackground() {
	// Runs only with a resource, a page count and a measured view, and only when size, resource or
	// page count differ from the last successful load.
	if (backgroundRes != -1 && pageCount != 0 && getWidth() != 0
		&& getHeight() != 0
		&& (cachedHeight != getHeight() || cachedWidth != getWidth() || cachedRes != backgroundRes || cachedPageCount != pageCount)) {
	    try {
	    	
	    	InputStream is = getContext().getResources().openRawResource(backgroundRes);
	    	BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
	    	onlyBoundsOptions.inJustDecodeBounds = true;
	    	
	    	BitmapFactory.decodeStream(is, null, onlyBoundsOptions);
		    bitmapHeight = onlyBoundsOptions.outHeight;
		    int bitmapWidth = onlyBoundsOptions.outWidth;
		    
		    scaleRatio = (float)bitmapHeight / (float)getHeight();
		    
		    onlyBoundsOptions.inJustDecodeBounds = false;
		    // Example: a 2400-pixel-high image in a 600-pixel view gives ratio 4, so it decodes at
		    // a quarter size, 600 pixels high, and scaleRatio below becomes 1.
		    // The decoder rounds the sample size down to a power of two, so the sizes below use the same.
		    onlyBoundsOptions.inSampleSize = Integer.highestOneBit(Math.round(scaleRatio));
		    
		    if (onlyBoundsOptions.inSampleSize > 1) {
		    	bitmapHeight /= onlyBoundsOptions.inSampleSize;
		    	bitmapWidth /= onlyBoundsOptions.inSampleSize;
		    }
		    
		    Runtime info = Runtime.getRuntime();
		    double hprof = Debug.getNativeHeapAllocatedSize() ;
		    double freeSize = (info.maxMemory() - ((double)info.totalMemory()-(double)info.freeMemory())) ;
		    // Free Java heap minus allocated native heap, in kilobytes; desiredSize assumes four
		    // bytes per pixel.
		    int allocSize = (int)((freeSize - hprof) / (1024));
		    int desiredSize = bitmapWidth*bitmapHeight*4/1024;
		    
		    // Skip the background if it would take more than a fifth of the free memory
		    if (desiredSize > (allocSize/5)) {
		    	tooLarge = true;
		    	return;
		    }
		    
		    scaleRatio = (float)bitmapHeight / (float)getHeight();
		    // Example: a 3000x1200 bitmap in a 500x600 view gives scaleRatio 2, 1000 spare view
		    // pixels, 500 per gap over two gaps, capped at half the width, 250, so 500 bitmap
		    // pixels per page.
		    parallaxStep = scaleRatio * Math.min(Math.max((float)bitmapWidth/scaleRatio - getWidth(), 0f) / (float)(pageCount-1), getWidth()/2);
		    // Rewinds the stream so the real decode starts from the beginning after the
		    // bounds-only pass.
		    is.reset();
		    
		    pageBitmap = BitmapFactory.decodeStream(is, null, onlyBoundsOptions);
                    is.close();
		} catch (IOException e) {
		    // A failed read clears the resource so later layouts do not retry it.
		    backgroundRes = -1;
		    return;
		}

		cachedHeight = getHeight();
		cachedWidth = getWidth();
		cachedRes = backgroundRes;
		cachedPageCount = pageCount;
	    }
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset,
		    int positionOffsetPixels) {
	super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	
	currentPage = position;
	pageOffset = positionOffset;
    }
    
    public void setupParallax() {
    	pageCount = 3;
    	loadBackground();
    }
    
        @Override
    protected void onDetachedFromWindow() {
	    if (pageBitmap!=null){
		    pageBitmap.recycle();
		    pageBitmap = null;
		    cachedRes = -1; // decoded again on the next layout
	    }
	super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if (!tooLarge && parallaxEnabled && pageBitmap != null) {
    		if (currentPage == -1)
    			currentPage = getCurrentItem();
    		
    		// The window moves parallaxStep bitmap pixels per page, e.g. left edge 750 halfway
    		// from page 1 to 2 with a step of 500, and is one view width wide in bitmap pixels.
    		srcRect.set((int)(parallaxStep*(currentPage+pageOffset)), 0, (int)(parallaxStep*(currentPage + pageOffset) + (getWidth()*scaleRatio)), bitmapHeight);
    		// The canvas scrolls with the pages, so offsetting by getScrollX keeps the background
    		// over the visible area.
    		dstRect.set(getScrollX(), 0, getScrollX() + canvas.getWidth(), canvas.getHeight());
    		canvas.drawBitmap(pageBitmap, srcRect, dstRect, null);
    	}
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    // Short-circuits, so the base class only sees the event when no fake drag is under way and
    // swiping is enabled.
    return (!isFakeDragging() && swipeEnabled && super.onInterceptTouchEvent(event));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
	super.onLayout(changed, l, t, r, b);
	if (!tooLarge && parallaxEnabled)
	    loadBackground();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

	return swipeEnabled && super.onTouchEvent(event);
    }

    public void setBackgroundAsset(int resource) {
	backgroundRes = resource;
	loadBackground();
    }
    
    @Override
    public void setCurrentItem(int item) {
    	super.setCurrentItem(item);
    	// Records the page at once so onDraw places the background correctly before any scroll
    	// callback arrives.
    	currentPage = item;
    }
}
