/*
 * ViewGroup that shows the map as a grid of square bitmap tiles, each placed by its column and row
 * and scaled with the map view. loadTiles computes the scrolled area, recycles off-screen children
 * and starts a TileLoadTask, which calls createTile from its background thread and adds the
 * resulting views here on the UI thread. tileCache maps tiles to soft references of their views
 * and is read on both threads, hence a ConcurrentHashMap. recycleTiles keeps up to 18 removed
 * views for createTile to reuse. onLayout positions active children, and draw paints an optional
 * background drawable after the children.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

class TileMapLayout extends ViewGroup
{
	ScrollableMapView	mapView;
	/**
	 * Scale used by onMeasure; it is set to the map view's scale after each layout and each
	 * finished load.
	 */
	protected float		scale;
	/**
	 * Scale at which tiles are rendered at natural size; onLayout scales children by mapView.scale
	 * / baseScale.
	 */
	protected float		baseScale;
	/**
	 * Zoom level this layout's tiles belong to; clearAll sets it to -1.
	 */
	protected int		currentLevel;
	protected boolean	loaded;
	/**
	 * Set when a load or createTile finds that the zoom level no longer matches.
	 */
	boolean				stale;
	int					tileSize;
	/**
	 * In mode 0, children are recycled only once their count exceeds this.
	 */
	int					maxChildren;
	int					mapWidth;
	int					mapHeight;
	/**
	 * Mode 0 renders base tiles and checks for zoom changes; mode 1 re-renders every tile and
	 * recycles all children on each load.
	 */
	public int			mode;
	boolean				ready;
	private Drawable	background;
	private final Rect	srcRect;
	private final Rect	dstRect;
	private int			gravity;
	protected boolean	fillParent;
	boolean				needsLayout;
	protected boolean	loading;
	/**
	 * Soft references to removed tile views, with capacity 18, created on the first recycleTiles
	 * call.
	 */
	ArrayBlockingQueue	recycledTiles;
	/**
	 * Block offsets in load order, so the column or row at offset 1 is visited before 0 and 2.
	 */
	static int[] OFFSETS = {1, 0, 2};
	protected Map		tileCache;		//SoftReference
	boolean				cancelled;
	/**
	 * Marker ids checked by recycleOffscreenTiles; a cached tile whose padded area overlaps a
	 * listed marker's clipRect is dropped from the cache.
	 */
	protected static ArrayList trackIds = null;
	private Animation	fadeAnimation;
	
	public TileMapLayout(Context context, ScrollableMapView scrollableMapView, float scale, int mapWidth, int mapHeight)
	{
		super(context);
		tileSize = 256;
		maxChildren = 25;
		this.scale = -1f;
		currentLevel = 0;
		ready = false;
		loaded = false;
		recycledTiles = null;
		tileCache = new ConcurrentHashMap();
		srcRect = new Rect();
		dstRect = new Rect();
		gravity = Gravity.FILL;
		fillParent = true;
		mapView = scrollableMapView;
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		baseScale = scale;
		this.scale = baseScale;
		stale = false;
		cancelled = false;
		loading = false;
		mode = 0;
	}

	final ScaledImageView createTile(Tile tile, Bitmap bitmap) throws IOException
	{
		ScaledImageView imageView = null;
		// Called from the loader thread; in mode 0, a tile for an outdated level is not built,
		// stale is set and null is returned.
		if(currentLevel != mapView.zoomCounter.intValue() && mode == 0)
			stale = true;
		else
		{
			try
			{
				if(recycledTiles != null && recycledTiles.size() != 0)
				{
					// Polls recycled references until one still holds a view or the queue is
					// empty, and otherwise builds a new view.
					imageView = (ScaledImageView)((SoftReference)recycledTiles.poll()).get();
					
					for(; recycledTiles.size() > 0 && imageView == null; imageView = (ScaledImageView)((SoftReference)recycledTiles.poll()).get());
					if(imageView == null)
						imageView = new ScaledImageView(getContext());
				} else
					imageView = new ScaledImageView(getContext());
				
				// An inactive view is set to GONE by onLayout.
				if(bitmap == null)
					imageView.active = false;
				else
					imageView.active = true;
				imageView.setImageBitmap(bitmap);
				imageView.setBackgroundColor(0);
				imageView.bitmap = bitmap;
				imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_START);
				imageView.setTag(tile);
			}
			catch(Exception e)
			{
				// Any failure is rethrown as IOException, which the load passes catch before
				// moving to the next tile.
				throw new IOException("Generate new tile map failed !");
			}
		}
		return imageView;
	}
	
	/**
	 * A 230 ms alpha fade from transparent to opaque; fillAfter holds the end state until
	 * FadeInListener clears the animation.
	 */
	private void fadeIn(ImageView imageView)
	{
		fadeAnimation = new AlphaAnimation(0f, 1f);
		fadeAnimation.setDuration(230L);
		fadeAnimation.setRepeatCount(0);
		fadeAnimation.setAnimationListener(new FadeInListener(this, imageView));
		fadeAnimation.setFillAfter(true);
		imageView.setAnimation(fadeAnimation);
		fadeAnimation.startNow();
	}

	// lets TileLoadTask start the private fade-in
	static void startFadeIn(TileMapLayout tileMapLayout, ImageView imageView)
	{
		tileMapLayout.fadeIn(imageView);
	}
	
	/**
	 * For each cached tile, builds its rectangle clipped at the scaled map size and padded by 5
	 * pixels, and removes the tile from the cache when it intersects the clipRect of any marker in
	 * trackIds. A tile wholly past the map edge, an inverted rectangle, or an empty trackIds or
	 * cache leaves the outer loop, so the remaining tiles are not examined; the break after a
	 * removal only ends the marker search.
	 */
	protected void recycleOffscreenTiles()
	{
		Object[] tiles = tileCache.keySet().toArray();
		for(int i = 0, len = tiles.length; i < len; i++)
		{
			Tile tile = (Tile)tiles[i];
			int right = tileSize + tile.x * tileSize,
				bottom = tileSize + tile.y * tileSize;
			if(right > mapView.mapData.mapWidth * mapView.scale)
			{
				right = (int)(mapView.mapData.mapWidth * mapView.scale);
				if(right <= tile.x * tileSize)
					break;
			}
			if(bottom > mapView.mapData.mapHeight * mapView.scale)
			{
				bottom = (int)(mapView.mapData.mapHeight * mapView.scale);
				if(bottom <= tile.y * tileSize)
					break;
			}
			if(right < tile.x * tileSize || bottom < tile.y * tileSize)
				break;
			
			right += 5;
			bottom += 5;
			// e.g. tile (3,0) with 256-pixel tiles and a map 900 wide at scale 1: right becomes
			// 900, giving the rectangle 763,-5 to 905,261.
			Rect tileRect = new Rect(tile.x * tileSize - 5, tile.y * tileSize - 5, right, bottom);
			
			if(trackIds != null && !trackIds.isEmpty() && !tileCache.isEmpty())
			{
				Iterator trackIt = trackIds.iterator();
				do
				{
					if(!trackIt.hasNext())
						break;
					Long trackId = (Long)trackIt.next();
					PathData path = mapView.findMarkerInList(trackId.longValue());
					if(path != null && path.clipRect != null)
						if(tileRect != null && Rect.intersects(path.clipRect, tileRect))
						{
							tileCache.remove(tile);
							break;
						}
				} while(true);
			} else
			{
				break;
			}
		}
	}
	
	public void setTileSize(int tileSize)
	{
		this.tileSize = tileSize;
	}

	/**
	 * Removes every child whose tile rectangle misses rect (all children when rect is null), drops
	 * its cache entry, and queues the view for reuse while fewer than 18 are queued.
	 */
	protected void recycleTiles(Rect rect)
	{
		if(recycledTiles == null)
			recycledTiles = new ArrayBlockingQueue(18);
		int childCount = getChildCount();
		for(int i = childCount - 1; i >= 0; i--)
		{
			ScaledImageView imageView = (ScaledImageView)getChildAt(i);
			Tile tile = (Tile)imageView.getTag();
			if(imageView != null)
			{
				Rect tileRect = new Rect(tile.x * tileSize, tile.y * tileSize, 
						tile.x * tileSize + imageView.getScaledWidth(), tile.y * tileSize + 
						imageView.getHeight());
				if(rect == null || !Rect.intersects(rect, tileRect))
				{
					// The placeholder tag keeps the recycled view from naming a real tile until
					// createTile tags it again; removeViewInLayout removes it without requesting a
					// layout.
					imageView.setTag(new Tile(-1, -1));
					imageView.recycle();
					removeViewInLayout(imageView);
					if(tileCache.containsKey(tile))
						tileCache.remove(tile);
					if(recycledTiles.size() < 18)
						recycledTiles.add(new SoftReference(imageView));
				}
			}
		}
	}

	/**
	 * Starts one TileLoadTask per call, passing currentLevel so that the task can detect a zoom
	 * change while it runs; cancelled is set true here and cleared when the task finishes.
	 */
	protected void loadTiles()
	{
		cancelled = true;
		// The area starts at the non-negative scroll position and spans the scaled content, capped
		// at the map size plus one tile; e.g. scrollX 100, content 2000 at scale 1, map width 800
		// and tileSize 256 give right = min(2100, 1156) = 1156.
		float left = Math.max(mapView.getScrollX(), 0);
		float top = Math.max(mapView.getScrollY(), 0);
		float viewWidth = mapView.contentWidth * mapView.scale;
		float viewHeight = mapView.contentHeight * mapView.scale;
		float realWidth = mapView.mapWidth;
		float realHeight = mapView.mapHeight;
		viewWidth = left + viewWidth;
		float limit = realWidth + left + tileSize;
		viewWidth = Math.min(viewWidth, limit);
		viewHeight = top + viewHeight;
		limit = realHeight + top + tileSize;
		viewHeight = Math.min(viewHeight, limit);
		Rect rect = new Rect(0, 0, 0, 0);
		// Mode 0 keeps children within one tile of the visible window; any other mode removes
		// every child.
		if(mode == 0)
		{
			if(getChildCount() > maxChildren)
			{
				rect.left = Math.max(0, mapView.getScrollX() - tileSize);
				rect.top = Math.max(0, mapView.getScrollY() - tileSize);
				rect.right = mapView.getWidth() + mapView.getScrollX() + tileSize;
				rect.bottom = mapView.getHeight() + mapView.getScrollY() + tileSize;
				recycleTiles(rect);
			}
		} else
			recycleTiles(null);
		(new TileLoadTask(this, left, top, viewHeight, viewWidth)).execute(new Integer[] {
			Integer.valueOf(currentLevel)
		});
	}

	/**
	 * Resets each child to scale 1, removes any that are still wider than one tile along with
	 * their cache entries, then requests a layout.
	 */
	protected void clearAnimations()
	{
		for(int i = getChildCount() - 1; i >= 0; i--)
		{
			ScaledImageView imageView = (ScaledImageView)getChildAt(i);
			imageView.clearAnimation();
			imageView.setScale(1.0F);
			if(imageView.getScaledWidth() > tileSize)
			{
				removeView(imageView);
				imageView.recycle();
				Tile tile = (Tile) imageView.getTag();
				if(tileCache != null && tileCache.containsKey(tile))
					tileCache.remove(tile);
			}
		}

		requestLayout();
	}

	protected void clearAll()
	{
		// In mode 0, createTile then refuses tiles for any zoomCounter value other than -1.
		currentLevel = -1;
		int childCount = getChildCount();
		tileCache.clear();
		for(int i = 0; i < childCount; i++)
		{
			ScaledImageView imageView = (ScaledImageView)getChildAt(i);
			imageView.clearAnimation();
			imageView.recycle();
		}

		removeAllViews();
	}

	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		if(background == null)
			return;
		
		Drawable drawable = background;
		// onLayout and onSizeChanged set needsLayout, so the background bounds are recomputed only
		// after a layout or size change.
		if(needsLayout)
		{
			needsLayout = false;
			Rect srcRect = this.srcRect;
			Rect dstRect = this.dstRect;
			int sw = getRight() - getLeft();
			int sh = getBottom() - getTop();
			if(fillParent)
				srcRect.set(0, 0, sw, sh);
			else
				srcRect.set(getPaddingLeft(), getPaddingTop(), sw - getPaddingRight(), sh - getPaddingBottom());
			sw = drawable.getIntrinsicWidth();
			sh = drawable.getIntrinsicHeight();
			// With the default FILL gravity, the drawable covers srcRect: the whole view when
			// fillParent is true, otherwise the padded area.
			Gravity.apply(gravity, sw, sh, srcRect, dstRect);
			drawable.setBounds(dstRect);
		}
		drawable.draw(canvas);
	}

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();
		if(background != null && background.isStateful())
			background.setState(getDrawableState());
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		return new android.view.ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int childCount = getChildCount();
		needsLayout = true;
		// e.g. mapView.scale 2 with baseScale 1 gives f 2, so tile (3,1) with 256-pixel tiles sits
		// at left + 1536, top + 512.
		float f = mapView.scale / baseScale;
		float scaledTileSize = tileSize * f;
		for(int i = 0; i < childCount; i++)
		{
			ScaledImageView imageView = (ScaledImageView)getChildAt(i);
			if(!imageView.active)
			{
				imageView.setVisibility(android.view.View.GONE);
			} else
			{
				imageView.setVisibility(android.view.View.VISIBLE);
				if(imageView.getVisibility() != android.view.View.GONE)
				{
					Tile tile = (Tile)imageView.getTag();
					imageView.setScale(f);
					int w = imageView.getScaledWidth();
					int h = imageView.getScaledHeight();
					int x = (int)(left + tile.x * scaledTileSize);
					int y = (int)(top + tile.y * scaledTileSize);
					imageView.layout(x, y, w + x, h + y);
				}
			}
		}

		scale = mapView.scale;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Requests the content size at the current scale, resolved against the parent's measure
		// specs.
		int maxWidth = (int)(mapView.contentWidth * scale);
		int maxHeight = (int)(mapView.contentHeight * scale);
		maxWidth = resolveSize(maxWidth, widthMeasureSpec);
		maxHeight = resolveSize(maxHeight, heightMeasureSpec);
		setMeasuredDimension(maxWidth, maxHeight);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		needsLayout = true;
	}

	@Override
	protected boolean verifyDrawable(Drawable drawable)
	{
		return super.verifyDrawable(drawable) || drawable == background;
	}
}
