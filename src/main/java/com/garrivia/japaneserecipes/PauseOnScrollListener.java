package com.garrivia.japaneserecipes;

import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses image loading while a RecyclerView scrolls or flings and resumes it when scrolling stops.
 * State changes are then forwarded to an optional delegate listener.
 */
public class PauseOnScrollListener extends RecyclerView.OnScrollListener {

	private ImageLoader imageLoader;

	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private final RecyclerView.OnScrollListener delegate;

	/**
	 * @param imageLoader   {@linkplain ImageLoader} instance
	 * @param pauseOnScroll Whether {@linkplain ImageLoader#pause() pause}
	 *                      ImageLoader during touch scrolling
	 * @param pauseOnFling  Whether {@linkplain ImageLoader#pause() pause}
	 *                      ImageLoader during fling
	 */
	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
		// A null delegate means nothing is forwarded.
		this(imageLoader, pauseOnScroll, pauseOnFling, null);
	}

	/**
	 * @param imageLoader   {@linkplain ImageLoader} instance
	 * @param pauseOnScroll Whether {@linkplain ImageLoader#pause() pause}
	 *                      ImageLoader during touch scrolling
	 * @param pauseOnFling  Whether {@linkplain ImageLoader#pause() pause}
	 *                      ImageLoader during fling
	 * @param customListener Your custom {@link RecyclerView.OnScrollListener}
	 *                       for the {@linkplain RecyclerView}
	 */
	public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, RecyclerView.OnScrollListener customListener) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		delegate = customListener;
	}
	
	@Override
	public void onScrollStateChanged(RecyclerView view, int scrollState) {
        switch (scrollState) {
            case RecyclerView.SCROLL_STATE_IDLE:
            	try {
					// Idle always resumes, whatever the flags are, so a pause from either mode is
					// undone once scrolling stops.
					imageLoader.resume();
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
            	try {
					if (pauseOnScroll) {
						imageLoader.pause();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
            	try {
					if (pauseOnFling) {
						imageLoader.pause();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
                break;
        }
		// The delegate is called after the loader state changes, even if pause or resume threw.
		if (delegate != null) {
			delegate.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
        try { 
	        	if (delegate != null) {
				delegate.onScrolled(view, dx, dy);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}

}
