/*
 * Loads a DOM map document into a MapRenderer's item lists. The root element's attributes set the
 * scale ratio and map type, and a change of type switches colours and may start icon loading. Each
 * item element then becomes a PathData, filled from its attributes and filed into one renderer
 * list chosen by its "type" attribute. For most kinds a placement origin is also derived from a
 * comma-separated rect attribute. The parser registers itself with the IconManager singleton while
 * parsing; dirty records that a parse started icon loading, onStateChanged clears it, and release
 * unregisters the parser.
 */
package com.melridex.mbsmap;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class MapXmlParser implements MapStateListener {
	/**
	 * Renderer that receives the parsed items; release sets it to null, after which parse returns
	 * false.
	 */
	MapRenderer map;
	/**
	 * Set to true when a parse starts icon loading, either because loadNextLevel returned true or
	 * because loadIcons was called; reset by onStateChanged.
	 */
	private boolean dirty = false;

	public MapXmlParser(MapRenderer map) {
		this.map = map;
	}

	/**
	 * Reads "x,y,w,h,a" into rect as left=x, top=y, right=x+w, bottom=y+h, and returns the angle
	 * a, converted from radians to whole degrees with 180/3.14 and truncated; e.g.
	 * "10,20,30,40,0.5" gives 10,20,40,60 and (int)(90/3.14)=28. A null source leaves rect
	 * untouched and returns 0.
	 */
	private static int parseRectDegrees(String source, RectF rect) {
		String[] parts;
		int degrees = 0;

		if (source != null) {
			parts = source.split(",");

			if (parts != null) {
				if (rect == null)
					rect = new RectF();

				if (parts[0] != null)
					rect.left = Float.valueOf(parts[0]);

				if (parts[1] != null)
					rect.top = Float.valueOf(parts[1]);

				if (parts[2] != null)
					rect.right = rect.left + Float.valueOf(parts[2]);

				if (parts[3] != null)
					rect.bottom = rect.top + Float.valueOf(parts[3]);

				if (parts[4] != null)
					degrees = (int) ((180 * Float.valueOf(parts[4])) / 3.14f);
			}
		}

		return degrees;
	}

	/**
	 * Like parseRectDegrees, but the second value is the bottom edge and the top is bottom minus
	 * height, and the angle comes back unchanged in radians; e.g. "10,50,30,20,0.5" gives left 10,
	 * bottom 50, right 40, top 30 and returns 0.5. Anything other than exactly five parts leaves
	 * rect untouched and returns 0.
	 */
	private static float parseRectRadians(String source, RectF rect) {
		String[] parts;
		float radians = 0f;

		if (source != null) {
			parts = source.split(",");

			if (parts != null && parts.length == 5) {
				if (rect == null)
					rect = new RectF();

				if (parts[0] != null)
					rect.left = Float.valueOf(parts[0]);

				if (parts[1] != null)
					rect.bottom = Float.valueOf(parts[1]);

				if (parts[2] != null)
					rect.right = rect.left + Float.valueOf(parts[2]);

				if (parts[3] != null)
					rect.top = rect.bottom - Float.valueOf(parts[3]);

				if (parts[4] != null)
					radians = Float.valueOf(parts[4]);
			}
		}

		return radians;
	}

	/**
	 * Drops the renderer reference and stops IconManager callbacks to this parser.
	 */
	void release() {
		map = null;
		IconManager.getInstance().removeListener(this);
	}

	@Override
	public int getClassTag() {
		return MapConstants.CLASS_TAG_MAP_PARSER;
	}

	/**
	 * Any state change clears dirty, whether or not valid is true.
	 */
	@Override
	public void onStateChanged(boolean valid) {
		dirty = false;
	}

	/**
	 * Returns true only when the whole document is read without an exception; a null document, a
	 * missing root or renderer, or any thrown exception leaves it false.
	 */
	protected boolean parse(Document doc) {
		boolean parsed = false;
		if (doc != null) {
			IconManager iconManager = IconManager.getInstance();
			// Registration happens before loadNextLevel or loadIcons can be called below, so their
			// state changes reach onStateChanged.
			iconManager.addListener(this, true);
			// Items from any earlier parse are cleared here; lists that are found null below are
			// created on first use.
			map.clearItems();
			try {
				Element root = doc.getDocumentElement();
				if (root == null)
					return false;
				if (map == null)
					return false;
				// getAttribute returns "" for a missing attribute, so a missing scale makes
				// Double.valueOf throw and the parse ends with false.
				map.scaleRatio = Double.valueOf(root.getAttribute("scale"));
				String mapType = root.getAttribute("t");
				int type;
				// An empty or non-numeric t attribute makes parseInt throw, ending the parse with
				// false.
				if (mapType != null) {
					type = Integer.parseInt(mapType);
					// Theme and icon work runs only when the type differs from the renderer's
					// current one; storing the type afterwards means parsing another document of
					// the same type skips it.
					if (map.mapType != type) {
						switch (type) {
						case 256:
							map.applyTheme();
							iconManager.setDelayEnabled(true);
							if (iconManager.loadNextLevel())
								dirty = true;
							break;
						case 512:
							map.restoreColors();
							iconManager.setDelayEnabled(true);
							if (iconManager.loadNextLevel())
								dirty = true;
							break;
						default:
							map.restoreColors();
							break;
						}
						map.mapType = type;
					}
				}
				// These three lists are created here because the branches below add to them
				// without a null check.
				if (map.borderPolygons == null)
					map.borderPolygons = new ArrayList<PathData>();
				if (map.lines == null)
					map.lines = new ArrayList<PathData>();
				if (map.markers == null)
					map.markers = new ArrayList<PathData>();
				// The item tag name and the attribute names for the flag, path data, rect and
				// extra values are resolved at runtime through NetUtil.decryptParam.
				final String gPath = NetUtil.decryptParam("dW5pdC"), gFake = NetUtil.decryptParam("ZmFrZS"), gData = NetUtil
						.decryptParam("ZC");
				String gRect = NetUtil.decryptParam("cmVjdC"), gMax = NetUtil.decryptParam("bWF4cmVjdA");
				NodeList paths = root.getElementsByTagName(gPath);
				if (paths != null) {
					for (int i = 0; i < paths.getLength(); i++) {
						Element node = (Element) paths.item(i);
						PathData pathData = new PathData();
						String id = node.getAttribute("id");
						// Elements with an empty id are skipped; an id that is not a number makes
						// Long.valueOf throw and aborts the whole parse.
						if (id == null || id.length() <= 0)
							continue;
						pathData.id = Long.valueOf(id);
						String kind = node.getAttribute("type");
						(pathData.label) = node.getAttribute("name");
						(pathData.visible) = node.getAttribute(gFake).equals("1");
						(pathData.tag) = node.getAttribute("rno");
						(pathData.description) = node.getAttribute("icon");
						pathData.extra = node.getAttribute(gMax);
						pathData.parsePathData(node.getAttribute(gData));
						// Each kind goes to its own list and gets a fixed itemType value.
						if (kind.equals(ServerUrls.getSegment(0, 3))) {
							// Kinds are compared against slices of ServerUrls.getSegment in order,
							// and the first match wins; a kind that matches none of them is
							// dropped.
							if (map.routes == null)
								map.routes = new ArrayList<PathData>();
							String source = node.getAttribute(gRect);
							if (source != null && !source.equals("")) {
								pathData.pathBounds = new RectF();
								// For this kind, angle holds the rotation in radians.
								pathData.angle = parseRectRadians(source, pathData.pathBounds);
								// Rotate the center of the bounds around their bottom-left corner
								float centerY = pathData.pathBounds.bottom;
								// Example with bounds left 10, top 30, right 40, bottom 50 and
								// angle π/2: the centre (25,40) lies at offset (15,-10) from
								// (10,50), giving x = 10 + (40-50)·1 = 0 and y = 50 - 15·1 = 35.
								float x = (float) (pathData.pathBounds.left
										+ (pathData.pathBounds.centerX() - pathData.pathBounds.left)
												* Math.cos(pathData.angle)
										+ (pathData.pathBounds.centerY() - centerY) * Math.sin(pathData.angle));
								float y = (float) (centerY
										+ (pathData.pathBounds.centerY() - centerY) * Math.cos(pathData.angle)
										- (pathData.pathBounds.centerX() - pathData.pathBounds.left)
												* Math.sin(pathData.angle));
								pathData.origin = new PointF(x, y);
							}
							pathData.itemType = 1;
							map.routes.add(pathData);
						} else if (kind.equals("PLP")) {
							if (map.labeledPolygons == null)
								map.labeledPolygons = new ArrayList<PathData>();
							String source = node.getAttribute(gRect);
							if (source != null && !source.equals("")) {
								pathData.pathBounds = new RectF();
								pathData.angle = parseRectRadians(source, pathData.pathBounds);
								float centerY = pathData.pathBounds.bottom;
								float x = (float) (pathData.pathBounds.left
										+ (pathData.pathBounds.centerX() - pathData.pathBounds.left)
												* Math.cos(pathData.angle)
										+ (pathData.pathBounds.centerY() - centerY) * Math.sin(pathData.angle));
								float y = (float) (centerY
										+ (pathData.pathBounds.centerY() - centerY) * Math.cos(pathData.angle)
										- (pathData.pathBounds.centerX() - pathData.pathBounds.left)
												* Math.sin(pathData.angle));
								pathData.origin = new PointF(x, y);
							}
							pathData.itemType = 7;
							map.labeledPolygons.add(pathData);
						} else if (kind.equals("STYLEMT")) {
							if (map.polylines == null)
								map.polylines = new ArrayList<PathData>();
							@SuppressWarnings("unused")
							String style = node.getAttribute("style");
							pathData.itemType = 9;
							map.polylines.add(pathData);
						} else if (kind.equals("ZEBRA")) {
							if (map.dashedPolylines == null)
								map.dashedPolylines = new ArrayList<PathData>();
							// Only this kind keeps its style attribute, in source.
							pathData.source = node.getAttribute("style");
							pathData.itemType = 0xA;
							map.dashedPolylines.add(pathData);
						} else if (kind.equals(ServerUrls.getSegment(3, 5))) {
							// Polygons, border polygons and lines get no itemType assigned here.
							if (map.polygons == null)
								map.polygons = new ArrayList<PathData>();
							map.polygons.add(pathData);
						} else if (kind.equals(ServerUrls.getSegment(5, 10))) {
							map.borderPolygons.add(pathData);
						} else if (kind.equals(ServerUrls.getSegment(10, 15))) {
							map.lines.add(pathData);
						} else if (kind.equals(ServerUrls.getSegment(15, 20))) {
							String source = node.getAttribute(gRect);
							if (source != null && !source.equals("")) {
								pathData.pathBounds = new RectF();
								// Here angle keeps whole degrees, and the origin moves inward from
								// the top-left corner by an eighth of the width, e.g. width 32
								// gives an inset of 4.
								pathData.angle = parseRectDegrees(source, pathData.pathBounds);
								float inset = pathData.pathBounds.width() / 8;
								float left = pathData.pathBounds.left + inset;
								float top = pathData.pathBounds.top + inset;
								pathData.origin = new PointF(left, top);
								// For type 256 the bounds grow to four times their size from the
								// top-left corner; e.g. 32 by 16 becomes 128 by 64. Height is read
								// after right changes, which does not affect it.
								if (Integer.valueOf(mapType) == 256) {
									(pathData.pathBounds).right = (pathData.pathBounds).left
											+ pathData.pathBounds.width() * 4;
									(pathData.pathBounds).bottom = (pathData.pathBounds).top
											+ pathData.pathBounds.height() * 4;
								} else if (Integer.valueOf(mapType) == 512) {
								} else {
									// For other types, icon set "10" is requested when the item's
									// icon is not in primaryIcons and secondaryIcons is null, and
									// the parser is marked dirty.
									if (iconManager.primaryIcons.get(pathData.description) == null
											&& iconManager.secondaryIcons == null) {
										dirty = true;
										iconManager.loadIcons("10");
									}
								}
								// Markers are only added when a rect attribute is present.
								pathData.itemType = 2;
								map.markers.add(pathData);
							}
						} else if (kind.equals(ServerUrls.getSegment(20, 24))) {
							if (map.selectedPolygons == null)
								map.selectedPolygons = new ArrayList<PathData>();
							map.selectedPolygons.add(pathData);
						} else if (kind.equals(ServerUrls.getSegment(28, 31))) {
							if (map.labels == null)
								map.labels = new ArrayList<PathData>();
							String source = node.getAttribute(gRect);
							if (source != null && !source.equals("")) {
								pathData.pathBounds = new RectF();
								pathData.angle = parseRectRadians(source, pathData.pathBounds);
								float inset = pathData.pathBounds.width() / 8;
								float left = pathData.pathBounds.left + inset;
								float top = pathData.pathBounds.top + inset;
								pathData.origin = new PointF(left, top);
							}
							// Labels get a top-left inset origin like markers, but with a radian
							// angle and no itemType.
							map.labels.add(pathData);
						} else if (kind.equals(ServerUrls.getSegment(31, 36))) {
							if (map.dashedLines == null)
								map.dashedLines = new ArrayList<PathData>();
							pathData.itemType = 6;
							map.dashedLines.add(pathData);
						} else if (kind.equals(ServerUrls.getSegment(44, 50))) {
							// This kind is not added to any list; only the top-left corner of its
							// rect is kept, as the renderer's touchPoint.
							String source = node.getAttribute(gRect);
							if (source != null && !source.equals("")) {
								pathData.pathBounds = new RectF();
								parseRectDegrees(source, pathData.pathBounds);
								map.touchPoint = new PointF(pathData.pathBounds.left, pathData.pathBounds.top);
							}
						} else if (map.mapType == 256 || map.mapType == 512) {
							if (kind.equals(ServerUrls.getSegment(24, 28))) {
								String source = node.getAttribute(gRect);
								if (source != null && !source.equals("")) {
									pathData.pathBounds = new RectF();
									// The angle passes through whole degrees before
									// Math.toRadians, so 0.5 rad becomes 28° and then about 0.4887
									// rad.
									pathData.angle = (float) Math.toRadians(parseRectDegrees(source, pathData.pathBounds));
									float centerY = pathData.pathBounds.bottom;
									float x = (float) (pathData.pathBounds.left
											+ (pathData.pathBounds.centerX() - pathData.pathBounds.left)
													* Math.cos(pathData.angle)
											+ (pathData.pathBounds.centerY() - centerY)
													* Math.sin(pathData.angle));
									float y = (float) (centerY
											+ (pathData.pathBounds.centerY() - centerY) * Math.cos(pathData.angle)
											- (pathData.pathBounds.centerX() - pathData.pathBounds.left)
													* Math.sin(pathData.angle));
									pathData.origin = new PointF(x, y);
								}
								if (map.circleLabels == null)
									map.circleLabels = new ArrayList<PathData>();
								pathData.itemType = 3;
								map.circleLabels.add(pathData);
							} else if (map.mapType == 256) {
								// These four kinds are read only for type 256.
								if (kind.equals(ServerUrls.getSegment(36, 41))) {
									if (map.textItems == null)
										map.textItems = new ArrayList<PathData>();
									String source = node.getAttribute(gRect);
									if (source != null && !source.equals("")) {
										pathData.pathBounds = new RectF();
										pathData.angle = (float) Math.toRadians(parseRectDegrees(source, pathData.pathBounds));
										float centerY = pathData.pathBounds.bottom;
										float x = (float) (pathData.pathBounds.left
												+ (pathData.pathBounds.centerX() - pathData.pathBounds.left)
														* Math.cos(pathData.angle)
												+ (pathData.pathBounds.centerY() - centerY)
														* Math.sin(pathData.angle));
										float y = (float) (centerY + (pathData.pathBounds.centerY() - centerY)
												* Math.cos(pathData.angle)
												- (pathData.pathBounds.centerX() - pathData.pathBounds.left)
														* Math.sin(pathData.angle));
										pathData.origin = new PointF(x, y);
									}
									pathData.itemType = 5;
									map.textItems.add(pathData);
								} else if (kind.equals(ServerUrls.getSegment(41, 44))) {
									if (map.iconItems == null)
										map.iconItems = new ArrayList<PathData>();
									String source = node.getAttribute(gRect);
									if (source != null && !source.equals("")) {
										pathData.pathBounds = new RectF();
										pathData.angle = parseRectRadians(source, pathData.pathBounds);
										float centerY = pathData.pathBounds.bottom;
										float x = (float) (pathData.pathBounds.left
												+ (pathData.pathBounds.centerX() - pathData.pathBounds.left)
														* Math.cos(pathData.angle)
												+ (pathData.pathBounds.centerY() - centerY)
														* Math.sin(pathData.angle));
										float y = (float) (centerY + (pathData.pathBounds.centerY() - centerY)
												* Math.cos(pathData.angle)
												- (pathData.pathBounds.centerX() - pathData.pathBounds.left)
														* Math.sin(pathData.angle));
										pathData.origin = new PointF(x, y);
									}
									map.iconItems.add(pathData);
								} else if (kind.equals(ServerUrls.getSegment(53, 55))) {
									if (map.iconLabels == null)
										map.iconLabels = new ArrayList<PathData>();
									String source = node.getAttribute(gRect);
									if (source != null && !source.equals("")) {
										pathData.pathBounds = new RectF();
										pathData.angle = parseRectRadians(source, pathData.pathBounds);
										float centerY = pathData.pathBounds.bottom;
										float x = (float) (pathData.pathBounds.left
												+ (pathData.pathBounds.centerX() - pathData.pathBounds.left)
														* Math.cos(pathData.angle)
												+ (pathData.pathBounds.centerY() - centerY)
														* Math.sin(pathData.angle));
										float y = (float) (centerY + (pathData.pathBounds.centerY() - centerY)
												* Math.cos(pathData.angle)
												- (pathData.pathBounds.centerX() - pathData.pathBounds.left)
														* Math.sin(pathData.angle));
										pathData.origin = new PointF(x, y);
									}
									pathData.itemType = 4;
									map.iconLabels.add(pathData);
								} else if (kind.equals(ServerUrls.getSegment(50, 53))) {
									if (map.circles == null)
										map.circles = new ArrayList<PathData>();
									String source = node.getAttribute(gRect);
									if (source != null && !source.equals("")) {
										pathData.pathBounds = new RectF();
										pathData.angle = parseRectRadians(source, pathData.pathBounds);
										float centerY = pathData.pathBounds.bottom;
										float x = (float) (pathData.pathBounds.left
												+ (pathData.pathBounds.centerX() - pathData.pathBounds.left)
														* Math.cos(pathData.angle)
												+ (pathData.pathBounds.centerY() - centerY)
														* Math.sin(pathData.angle));
										float y = (float) (centerY
												+ (pathData.pathBounds.centerY() - centerY)
														* Math.cos(pathData.angle)
												- (pathData.pathBounds.centerX() - pathData.pathBounds.left)
														* Math.sin(pathData.angle));
										pathData.origin = new PointF(x, y);
									}
									map.circles.add(pathData);
								}
							}
						}
					}
				}
				// Reached only after every item element has been handled.
				parsed = true;
			} catch (Exception e) {
			}
		}
		return parsed;
	}

	/**
	 * Stays true from a parse that started icon loading until the next onStateChanged call.
	 */
	boolean isDirty() {
		return dirty;
	}
}
