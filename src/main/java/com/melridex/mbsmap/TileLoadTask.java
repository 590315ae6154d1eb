/*
 * Background task that renders the map tiles covering a scrolled area and passes each finished
 * tile to the UI thread. Rendering runs in three passes: a 3x3 block from the top-left tile, then
 * columns right of that block, then rows below it. Tiles already held in the layout's
 * soft-reference cache are skipped unless mode is 1. Each bitmap is wrapped by createTile and
 * published, and addTiles then adds it as a child, fades it in and caches it. Rendering stops
 * early when the zoom level changes in mode 0 or zoom is locked, and onLoadFinished then settles
 * the layout's flags.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Random;

class TileLoadTask extends AsyncTask
{
	final TileMapLayout	tileLayout;
	/**
	 * The area to cover, in scrolled pixel coordinates; the constructor takes bottom before right,
	 * matching the call in TileMapLayout.loadTiles.
	 */
	final float			left;
	final float			top;
	final float			bottom;
	final float			right;
	
	TileLoadTask(TileMapLayout tileMapLayout, float left, float top, float bottom, float right)
	{
		super();
		tileLayout = tileMapLayout;
		this.left = left;
		this.top = top;
		this.bottom = bottom;
		this.right = right;
	}

	protected Void loadTilesInBackground(Integer params[])
	{
		int currZoom = params[0];
		// Anchor tile of the first pass; e.g. left 600 with 256-pixel tiles gives column 2.
		int tileNumX = (int)Math.floor(left / tileLayout.tileSize);
		int tileNumY = (int)Math.floor(top / tileLayout.tileSize);
		SoftReference cachedTileRef = null;
		int yExcess = 0;
		int xExcess = 0;
		for(int i = 0; i < TileMapLayout.OFFSETS.length; i++)
		{
			// Row offset 2 is skipped when tileSize * 2 reaches bottom, e.g. 512 against a bottom
			// of 400, and yExcess moves the later passes up one row.
			if(i == 2 && tileLayout.tileSize * i >= bottom)
			{
				yExcess++;
				continue;
			}
			for(int j = 0; j < TileMapLayout.OFFSETS.length; j++)
			{
				// The same test drops column offset 2 against right; xExcess grows once for each
				// row that skips it.
				if(j == 2 && tileLayout.tileSize * j >= right)
				{
					xExcess++;
					continue;
				}
				Tile tile = new Tile(TileMapLayout.OFFSETS[j] + tileNumX, TileMapLayout.OFFSETS[i] + tileNumY);
				if(tileLayout.tileCache != null)
				{
					cachedTileRef = (SoftReference)tileLayout.tileCache.get(tile);
					// A tile is rendered when it is absent from the cache, when its soft reference
					// has been cleared, or always in mode 1.
					if(!tileLayout.tileCache.containsKey(tile) || 
							cachedTileRef == null || 
							cachedTileRef.get() == null || 
							tileLayout.mode == 1)
						try
						{
							// currZoom is the layout level captured when the task started; in mode
							// 0 a change means the tiles would be outdated, so stale is set and
							// the task ends.
							if(currZoom != tileLayout.mapView.zoomCounter.intValue() && 
									tileLayout.mode == 0)
							{
								tileLayout.stale = true;
								return null;
							}
							if(tileLayout.mapView.zoomLocked)
								return null;
							Bitmap bitmap = null;
							// Mode 0 draws the base map tile; any other mode uses renderPathTile.
							if(tileLayout.mode == 0)
								bitmap = tileLayout.mapView.mapData.renderTile(tile.x, tile.y, 
										tileLayout.tileSize, tileLayout.mapView.scale, 
										tileLayout.mapView.mapKey);
							else
								bitmap = tileLayout.mapView.mapData.renderPathTile(tile.x, tile.y, 
										tileLayout.tileSize, tileLayout.mapView.scale, 
										tileLayout.mapView.mapKey);
							
							if(bitmap != null)
							{
								// publishProgress hands the view to addTiles on the UI thread.
								// createTile returns null for an outdated level, which addTiles
								// skips, and its IOException is swallowed so the scan goes on.
								publishProgress(new ScaledImageView[]{
										tileLayout.createTile(tile, bitmap)
								});
							}
						}
						catch(IOException e) { }
				}
			}
		}

		// e.g. top 0, 256-pixel tiles and no skipped row give nextRowY 768.
		float nextRowY = top + tileLayout.tileSize * (TileMapLayout.OFFSETS.length - yExcess);
		float nextColumnX = left + tileLayout.tileSize * (TileMapLayout.OFFSETS.length - xExcess);
		// The second pass covers the first block's rows, from nextColumnX through right inclusive.
		for(float y = top; y < nextRowY; y += tileLayout.tileSize)
		{
			int tileY = (new Double(Math.floor(y / tileLayout.tileSize))).intValue();
			for(float x = nextColumnX; x <= right; x += tileLayout.tileSize)
			{
				int tileX = (new Double(Math.floor(x / tileLayout.tileSize))).intValue();
				Tile tile = new Tile(tileX, tileY);
				cachedTileRef = (SoftReference)tileLayout.tileCache.get(tile);
				// Cached tiles are skipped except in mode 1, the inverse of the first pass's test.
				if(tileLayout.tileCache.containsKey(tile) && 
						cachedTileRef != null && cachedTileRef.get() != null && 
						tileLayout.mode != 1)
					continue;
				
				try
				{
					if(currZoom != tileLayout.mapView.zoomCounter.intValue() && 
							tileLayout.mode == 0)
					{
						tileLayout.stale = true;
						return null;
					}
					
					if(tileLayout.mapView.zoomLocked)
						return null;
					Bitmap bitmap = null;
					if(tileLayout.mode == 0)
						bitmap = tileLayout.mapView.mapData.renderTile(tile.x, tile.y, 
								tileLayout.tileSize, tileLayout.mapView.scale, 
								tileLayout.mapView.mapKey);
					else
						bitmap = tileLayout.mapView.mapData.renderPathTile(tile.x, tile.y, 
								tileLayout.tileSize, tileLayout.mapView.scale, 
								tileLayout.mapView.mapKey);
					
					if(bitmap != null)
					{
						publishProgress(new ScaledImageView[] {
							tileLayout.createTile(tile, bitmap)
						});
					}
					continue;
				}
				catch(IOException e) { }
			}
		}

		// The third pass covers every remaining row down to bottom, across the full width from
		// left; a zoom change or lock leaves both loops.
		loop1: for(; nextRowY <= bottom; nextRowY += tileLayout.tileSize)
		{
			int tileY = (new Double(Math.floor(nextRowY / tileLayout.tileSize))).intValue();
			for(float x = left; x <= right; x += tileLayout.tileSize)
			{
				int tileX = (new Double(Math.floor(x / tileLayout.tileSize))).intValue();
				Tile tile = new Tile(tileX, tileY);
				cachedTileRef = (SoftReference)tileLayout.tileCache.get(tile);
				if(tileLayout.tileCache.containsKey(tile) && 
						cachedTileRef != null && cachedTileRef.get() != null && 
						tileLayout.mode != 1)
					continue;
				
				try
				{
					if(currZoom != tileLayout.mapView.zoomCounter.intValue() && 
							tileLayout.mode == 0)
					{
						tileLayout.stale = true;
						break loop1;
					}
					
					if(tileLayout.mapView.zoomLocked)
						break loop1;
					Bitmap bitmap = null;
					if(tileLayout.mode == 0)
						bitmap = tileLayout.mapView.mapData.renderTile(tile.x, tile.y, 
								tileLayout.tileSize, tileLayout.mapView.scale, 
								tileLayout.mapView.mapKey);
					else
						bitmap = tileLayout.mapView.mapData.renderPathTile(tile.x, tile.y, 
								tileLayout.tileSize, tileLayout.mapView.scale, 
								tileLayout.mapView.mapKey);
					
					if(bitmap != null)
					{
						publishProgress(new ScaledImageView[] {
							tileLayout.createTile(tile, bitmap)
						});
					}
					continue;
				}
				catch(IOException e) { }
			}
		}
		return null;
	}
	
	/**
	 * Runs on the UI thread after the passes, including after early returns. A run without a zoom
	 * change marks an unloaded layout as loaded. A stale run on an unloaded layout clears stale,
	 * and once loaded is true, stale is left as it is.
	 */
	protected void onLoadFinished(Void result)
	{
		tileLayout.loading = false;
		tileLayout.cancelled = false;
		tileLayout.scale = tileLayout.mapView.scale;
		if(!tileLayout.stale && !tileLayout.loaded)
			tileLayout.loaded = true;
		else
		if(tileLayout.stale && !tileLayout.loaded)
		{
			tileLayout.stale = false;
		}
		tileLayout.cancelled = false;
	}

	protected void addTiles(ScaledImageView imageView[])
	{
		for(int i = 0, len = imageView.length; i < len; i++)
		{
			ScaledImageView newTile = imageView[i];
			if(newTile != null)
			{
				Tile tile = (Tile)newTile.getTag();
				newTile.setId(new Random().nextInt());
				// -2 is WRAP_CONTENT for both sides.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
				// The tile size is clipped at the content edge; e.g. content width 1000 at base
				// scale 1 with column 3 gives min(256, 1000 - 768) = 232.
				int tileW = Math.min(tileLayout.tileSize, (int)Math.ceil(tileLayout.mapView.contentWidth * tileLayout.baseScale - tile.x * tileLayout.tileSize));
				int tileH = Math.min(tileLayout.tileSize, (int)Math.ceil(tileLayout.mapView.contentHeight * tileLayout.baseScale - tile.y * tileLayout.tileSize));
				newTile.setBaseWidth(tileW);
				newTile.setBaseHeight(tileH);
				tileLayout.addView(newTile, layoutParams);
				// Tiles added while loading is true, or while the layout is hidden, appear without
				// a fade.
				if((!tileLayout.loading) && (tileLayout.getVisibility() == View.VISIBLE))
					TileMapLayout.startFadeIn(tileLayout, newTile);
				// Soft references let the garbage collector reclaim tile views, and the load
				// passes then render those tiles again.
				tileLayout.tileCache.put(tile, new SoftReference(newTile));
			}
		}
	}

	@Override
	protected Object doInBackground(Object params[])
	{
		// execute must pass an Integer array whose first element is the zoom level; the raw
		// AsyncTask types are cast here to the typed helpers.
		return loadTilesInBackground((Integer[])params);
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		onLoadFinished((Void)result);
	}
	
	@Override
	protected void onProgressUpdate(Object values[])
	{
		addTiles((ScaledImageView[])values);
	}
}
