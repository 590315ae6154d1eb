/*
 * Holds one drawable map item: its attributes, the parsed coordinate lists and a command list that
 * indexes into them. parsePathData scans a command string into xCoords, yCoords and commands.
 * createPath and rebuildPath then walk the commands in order, giving each its point range in
 * appendSegment, which scales the points and adds moveTo, lineTo, cubicTo or close calls to an
 * android Path.
 */
package com.melridex.mbsmap;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;

public final class PathData
{
	public long				id;
	public String			label;
	public boolean			visible;
	public String			tag;
	public String			description;
	public String			extra;
	public float			angle;
	public Path				path;
	public RectF			pathBounds;
	public Rect				clipRect;
	public PointF			origin;
	public float			scale;
	public RectF			bounds;
	/**
	 * Holds NumberLetterPair entries, each pairing a command letter with the point index where
	 * that command's points start.
	 */
	public ArrayList		commands;
	/**
	 * parsePathData fills xCoords and yCoords together, one Float each per point, so the two lists
	 * keep the same length.
	 */
	public ArrayList		xCoords;
	public ArrayList		yCoords;
	public int				itemType;
	public String			source;
	
	public PathData()
	{
		id = 0L;
		label = null;
		visible = true;
		tag = null;
		description = null;
		extra = null;
		angle = 0.f;
		path = null;
		pathBounds = null;
		clipRect = null;
		origin = null;
		commands = new ArrayList();
		xCoords = new ArrayList();
		yCoords = new ArrayList();
		itemType = 0;
		source = null;
	}
	
	/**
	 * The lists are shallow ArrayList clones, and origin is always a new PointF, left at 0,0 when
	 * the source has none; scale, bounds and source are not copied.
	 */
	public PathData(PathData pathdata)
	{
		id = pathdata.id;
		label = pathdata.label;
		visible = pathdata.visible;
		tag = pathdata.tag;
		description = pathdata.description;
		extra = pathdata.extra;
		angle = pathdata.angle;
		path = new Path(pathdata.path);
		if(pathdata.pathBounds != null)
			pathBounds = new RectF(pathdata.pathBounds);
		if(pathdata.clipRect != null)
			clipRect = new Rect(pathdata.clipRect);
		origin = new PointF();
		if(pathdata.origin != null)
		{
			origin.x = pathdata.origin.x;
			origin.y = pathdata.origin.y;
		}
		if(pathdata.commands != null)
			commands = (ArrayList)pathdata.commands.clone();
		if(pathdata.xCoords != null)
			xCoords = (ArrayList)pathdata.xCoords.clone();
		if(pathdata.yCoords != null)
			yCoords = (ArrayList)pathdata.yCoords.clone();
		itemType = pathdata.itemType;
	}
	
	public void appendSegment(char letter, int startIndex, int endIndex, float scale, 
			Path path, float offsetX, float offsetY)
	{
		// command codes as returned by AppSession.transformChar
		switch(AppSession.transformChar(letter))
		{
			// Code 54 uses only the point at startIndex and ignores endIndex.
			case 54:
				// Each point maps to coordinate times scale plus offset; e.g. x 10 at scale 2 with
				// offset 5 gives 25.
				path.moveTo(((Float)xCoords.get(startIndex)).floatValue() * scale + offsetX, 
						((Float)yCoords.get(startIndex)).floatValue() * scale + offsetY);
				startIndex++;
				break;

			case 9:
			case 41:
				path.close();
				break;

			// Codes 45, 55 and 59 add one lineTo per point in the half-open range from startIndex
			// to endIndex; an empty range adds nothing.
			case 45:
			case 55:
			case 59:
			{
				int index = startIndex;
				do
				{
					if(index >= endIndex)
						break;
					float startX = ((Float)xCoords.get(index)).floatValue();
					float startY = ((Float)yCoords.get(index)).floatValue();
					path.lineTo(startX * scale + offsetX, startY * scale + offsetY);
					index++;
				} while(true);

				break;
			}

			// Code 64 consumes three points per cubicTo, so the range length must be a multiple of
			// three; e.g. start 4 and end 10 draw curves from points 4-6 and 7-9.
			case 64:
			{
				int index = startIndex;
				do
				{
					if(index >= endIndex)
						break;
					float x1 = ((Float)xCoords.get(index)).floatValue() * scale + offsetX;
					float y1 = ((Float)yCoords.get(index)).floatValue() * scale + offsetY;
					index++;
					float x2 = ((Float)xCoords.get(index)).floatValue() * scale + offsetX;
					float y2 = ((Float)yCoords.get(index)).floatValue() * scale + offsetY;
					index++;
					float x3 = ((Float)xCoords.get(index)).floatValue() * scale + offsetX;
					float y3 = ((Float)yCoords.get(index)).floatValue() * scale + offsetY;
					index++;
					path.cubicTo(x1, y1, x2, y2, x3, y3);
				} while(true);

				break;
			}
		}
	}
	
	public void parsePathData(String dataStr)
	{
		if(dataStr == null || dataStr.length() == 0)
			return;
		int dataLen = dataStr.length();
		// index is the count of points read so far, and it becomes the start index of the next
		// command.
		short index = 0;
		char lastCmd = '\0';
		float x = 0.0f;
		float y = 0.0f;
		PathScanner scanner = new PathScanner(dataStr, 0);
		do
		{
			if(scanner.pos >= dataLen)
				break;
			scanner.skipWhitespace();
			// When hasNext holds, a point is read; otherwise the character at the scanner position
			// becomes the current command.
			if(scanner.hasNext())
			{
				switch(AppSession.transformChar(lastCmd))
				{
					// Codes 45 and 59 read one number and copy the other coordinate, so they need
					// an earlier point; both lists still gain one entry.
					case 45:
						// x is carried over from the previous point
						x = ((Float)xCoords.get(index - 1)).floatValue();
						y = scanner.nextFloat();
						break;

					case 59:
						// y is carried over from the previous point
						x = scanner.nextFloat();
						y = ((Float)yCoords.get(index - 1)).floatValue();
						break;

					default:
						x = scanner.nextFloat();
						y = scanner.nextFloat();
						break;
				}
				xCoords.add(Float.valueOf(x));
				yCoords.add(Float.valueOf(y));
				index++;
			} else
			{
				lastCmd = dataStr.charAt(scanner.pos);
				// e.g. after three points, a new command is stored with number 3.
				NumberLetterPair data = new NumberLetterPair(index, lastCmd);
				commands.add(data);
				scanner.advance();
			}
			scanner.skipWhitespace();
		} while(true);
	}
	
	/**
	 * Command i covers points from its own index up to the next command's index. The last command
	 * runs to xCoords.size(), unless its code is 41 or 9, which get an empty range.
	 */
	public Path createPath(float scale)
	{
		int k = commands.size();
		Path path = new Path();
		for(int i = 0; i < k; i++)
		{
			// For example, commands starting at points 0 and 1 over four points give the ranges 0
			// to 1 and 1 to 4.
			int endIndex = k <= i + 1 ? (AppSession.transformChar(((NumberLetterPair)commands.get(i)).letter) == 41 || 
					AppSession.transformChar(((NumberLetterPair)commands.get(i)).letter) == 9 ? 
							(int)((NumberLetterPair)commands.get(i)).number : xCoords.size()) : 
								(int)((NumberLetterPair)commands.get(i + 1)).number;
			appendSegment(((NumberLetterPair)commands.get(i)).letter, 
					(int)((NumberLetterPair)commands.get(i)).number, endIndex, scale, 
					path, 0f, 0f);
		}
		return path;
	}
	
	/**
	 * Same ranges as createPath. The new path replaces the field.
	 */
	public void rebuildPath(float scale)
	{
		// The old Path object is reset in place before the field is replaced, so any other holder
		// of it sees an empty path.
		if(path != null && !path.isEmpty())
			path.reset();
		int k = commands.size();
		Path newPath = new Path();
		for(int i = 0; i < k; i++)
		{
			int endIndex = k <= i + 1 ? (AppSession.transformChar(((NumberLetterPair)commands.get(i)).letter) == 41 || 
					AppSession.transformChar(((NumberLetterPair)commands.get(i)).letter) == 9 ? 
							(int)((NumberLetterPair)commands.get(i)).number : xCoords.size()) : 
							(int)((NumberLetterPair)commands.get(i + 1)).number;
			appendSegment(((NumberLetterPair)commands.get(i)).letter, 
					(int)((NumberLetterPair)commands.get(i)).number, endIndex, scale, 
					newPath, 0f, 0f);
		}
		path = newPath;
	}

}
