/*
 * Helpers that draw map icons. parseFillColor reads a fill colour from an SVG style string,
 * parsePath turns path data into an Android Path, and drawShape uses both to paint each item of an
 * ItemCollection with one of two given paints. parsePath carries the current point and the last
 * control point from one command to the next, so smooth curves can mirror it. parseRect widens a
 * comma-separated box and createTextBitmap draws text into a new bitmap.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * svg工具函数
 */
public class SvgPathUtils {


    /**
     * Returns null for null text or null or empty bounds. Text is drawn at x = width/2 and
     * baseline y = boxHeight/2 + height/2, with integer division. Example: bounds 40×20 and height
     * 10 give x 20 and y 15.
     */
    public static Bitmap createTextBitmap(String text, Rect bounds, int height, float scale, Paint paint) {

        if (text == null || bounds == null || bounds.isEmpty()) {

            return null;
        }

        int width = bounds.width();
        int boxHeight = bounds.height();

        // ARGB_8888 uses 4 bytes per pixel, e.g. 40×20 gives 3200 bytes.
        Bitmap bmt = Bitmap.createBitmap(width, boxHeight, Bitmap.Config.ARGB_8888);

        if (bmt != null) {

            Canvas canvas = new Canvas(bmt);
            canvas.drawText(text, width/2, boxHeight/2 + height/2, paint);
        }

        return bmt;
    }


    /**
     * Each coordinate is scaled by scaleValue and then shifted by (x, y); relative deltas are only
     * scaled. Command codes come from AppSession.transformChar.
     */
    public static Path parsePath(final String path, float scaleValue, boolean start, float x, float y){


        // A null path gives null; an empty one gives an empty Path.
        if (path == null) {

            return null;
        }

        int length = path.length();
        PathScanner scanner = new PathScanner(path, 0);
        scanner.skipWhitespace();

        Path shape = new Path();

        // lastX and lastY hold the current point and controlX and controlY the last second control
        // point, both already scaled and shifted.
        float controlY = 0.0F;
        boolean moved = false;
        float lastY = 0.0F;
        float lastX = 0.0F;
        float controlX = 0.0F;

        while (scanner.pos < length) {

            // One command character is mapped to an int code; each case reads its first group of
            // numbers, then loops while scanner.hasNext() holds for repeated groups.
            int cmd = AppSession.transformChar(path.charAt(scanner.pos));
            scanner.advance();
            boolean curve;

            switch (cmd) {

                // Codes 9 and 41 close the subpath and read no numbers.
                case 9:
                case 41: {

                    shape.close();
                    curve = false;
                    break;
                }

                // Relative move. Each further pair becomes a relative line, and lastX and lastY
                // add up the deltas. Only a move that opens the path is also shifted by (x, y).
                case 22: {

                    // E.g. scale 2, offset (10, 5) and first pair (3, 4) give rMoveTo(16, 13); a
                    // later move with (3, 4) gives (6, 8).
                    float dx = scanner.nextFloat() * scaleValue + (moved ? 0 : x);
                    float dy = scanner.nextFloat() * scaleValue + (moved ? 0 : y);

                    if (!moved) {

                        moved = true;
                    }

                    shape.rMoveTo(dx, dy);
                    lastX += dx;
                    lastY += dy;

                    while (scanner.hasNext()) {

                        float nextDx = scanner.nextFloat() * scaleValue;
                        float nextDy = scanner.nextFloat() * scaleValue;
                        shape.rLineTo(nextDx, nextDy);
                        lastX += nextDx;
                        lastY += nextDy;
                    }

                    curve = false;
                    break;
                }

                // Vertical line: only y is read, scaled and shifted; x stays at lastX.
                case 45: {

                    lastY = scanner.nextFloat() * scaleValue + y;
                    shape.lineTo(lastX, lastY);

                    while (scanner.hasNext()) {

                        lastY = scanner.nextFloat() * scaleValue + y;
                        shape.lineTo(lastX, lastY);
                    }

                    curve = false;
                    break;
                }

                // Each group holds the second control point and the end point. E.g. last point
                // (10, 10) and last control (6, 8) give a first control point of (14, 12).
                case 48: {

                    float x1 = scanner.nextFloat() * scaleValue + x;
                    float y1 = scanner.nextFloat() * scaleValue + y;
                    float x2 = scanner.nextFloat() * scaleValue + x;
                    float y2 = scanner.nextFloat() * scaleValue + y;
                    // 第一个控制点取上一控制点关于当前点的对称点
                    shape.cubicTo(lastX * 2.0F - controlX, lastY * 2.0F - controlY, x1, y1, x2, y2);

                    if (!moved) {

                        moved = true;
                    }

                    controlY = y1;

                    while (scanner.hasNext()) {

                        float nextX1 = scanner.nextFloat() * scaleValue + x;
                        float nextY1 = scanner.nextFloat() * scaleValue + y;
                        float nextX2 = scanner.nextFloat() * scaleValue + x;
                        float nextY2 = scanner.nextFloat() * scaleValue + y;
                        shape.cubicTo(x2 * 2.0F - x1, y2 * 2.0F - controlY, nextX1, nextY1, nextX2, nextY2);
                        controlY = nextY1;
                        x1 = nextX1;
                        y2 = nextY2;
                        x2 = nextX2;
                    }

                    // Keeps the last group's second control point for a following smooth curve.
                    curve = true;
                    controlX = x1;
                    lastY = y2;
                    lastX = x2;
                    break;
                }

                // Absolute move; further pairs become absolute lines to each point.
                case 54: {

                    lastX = scanner.nextFloat() * scaleValue + x;
                    lastY = scanner.nextFloat() * scaleValue + y;

                    if (!moved) {

                        moved = true;
                    }

                    shape.moveTo(lastX, lastY);

                    while (scanner.hasNext()) {

                        lastX = scanner.nextFloat() * scaleValue + x;
                        lastY = scanner.nextFloat() * scaleValue + y;
                        shape.lineTo(lastX, lastY);
                    }

                    curve = false;
                    break;
                }

                // Absolute line to each pair.
                case 55: {

                    lastX = scanner.nextFloat() * scaleValue + x;
                    lastY = scanner.nextFloat() * scaleValue + y;

                    if (!moved) {

                        moved = true;
                    }

                    shape.lineTo(lastX, lastY);

                    while (scanner.hasNext()) {

                        lastX = scanner.nextFloat() * scaleValue + x;
                        lastY = scanner.nextFloat() * scaleValue + y;
                        shape.lineTo(lastX, lastY);
                    }

                    curve = false;
                    break;
                }

                // Horizontal line: only x is read; y stays at lastY.
                case 59: {

                    lastX = scanner.nextFloat() * scaleValue + x;
                    shape.lineTo(lastX, lastY);

                    while (scanner.hasNext()) {

                        lastX = scanner.nextFloat() * scaleValue + x;
                        shape.lineTo(lastX, lastY);
                    }

                    curve = false;
                    break;
                }

                // Absolute cubic: each group of six numbers gives two control points and an end
                // point; the second control point is kept for a following smooth curve.
                case 64: {

                    float x1 = scanner.nextFloat() * scaleValue + x;
                    float y1 = scanner.nextFloat() * scaleValue + y;
                    controlX = scanner.nextFloat() * scaleValue + x;
                    controlY = scanner.nextFloat() * scaleValue + y;
                    lastX = scanner.nextFloat() * scaleValue + x;
                    lastY = scanner.nextFloat() * scaleValue + y;
                    shape.cubicTo(x1, y1, controlX, controlY, lastX, lastY);

                    if (!moved) {

                        moved = true;
                    }

                    while (scanner.hasNext()) {

                        float nextX1 = scanner.nextFloat() * scaleValue + x;
                        float nextY1 = scanner.nextFloat() * scaleValue + y;
                        controlX = scanner.nextFloat() * scaleValue + x;
                        controlY = scanner.nextFloat() * scaleValue + y;
                        lastX = scanner.nextFloat() * scaleValue + x;
                        lastY = scanner.nextFloat() * scaleValue + y;
                        shape.cubicTo(nextX1, nextY1, controlX, controlY, lastX, lastY);
                    }

                    curve = true;
                    break;
                }

                // Unknown codes read no numbers; scanning goes on after any whitespace.
                default:
                    curve = false;
                    break;
            }

            // 非曲线命令时控制点与当前点重合
            if (!curve) {

                controlY = lastY;
                controlX = lastX;
            }

            scanner.skipWhitespace();
        }

        return shape;
    }

    /**
     * Reads left, top, right, bottom separated by commas, scales them and widens the box by 8 on
     * each side, truncating to int: "10,20,30,40" at scale 2 gives 12, 32, 68, 88. Null or empty
     * gives null; fewer than four parts or a non-number throws.
     */
    public static Rect parseRect(String rectPath, float scale) {

        if (rectPath != null && rectPath.length() > 0) {

            Rect rect = new Rect();;

            if (rectPath != null) {

                String[] array = rectPath.split(",");
                rect.left = (int) (Float.valueOf(array[0].trim()) * scale - 8);
                rect.top = (int) (Float.valueOf(array[1].trim()) * scale - 8);
                rect.right = (int) (Float.valueOf(array[2].trim()) * scale + 8);
                rect.bottom = (int) (Float.valueOf(array[3].trim()) * scale + 8);
            }

            return rect;
        }

        return null;
    }


    /**
     * Returns r, g, b from the last fill:#rrggbb entry in a ';'-separated style, e.g.
     * "stroke:none;fill:#ff8000" gives 255, 128, 0. A null style gives black, and a style without
     * a hex fill gives an empty map.
     */
    public static HashMap parseFillColor(String style) {

        HashMap map = new HashMap();

        if (style == null) {

            map.put("r", 0);
            map.put("g", 0);
            map.put("b", 0);
        } else {

            String[] array = style.split(";");

            for (String s : array) {

                String[] pair = s.split(":");

                if (pair.length == 2 && pair[0].equals("fill")) {

                    if (pair[1].startsWith("#")) {

                        String color = pair[1].substring(1);
                        int r = Integer.parseInt(color.substring(0, 2), 16);
                        int g = Integer.parseInt(color.substring(2, 4), 16);
                        int b = Integer.parseInt(color.substring(4), 16);
                        map.put("r", r);
                        map.put("g", g);
                        map.put("b", b);
                    }
                }
            }
        }

        return map;
    }

    /**
     * Each path is scaled by scaleH and shifted by frame, then drawn with fillPen or strokePen. An
     * item whose style gives an empty colour map keeps the choice made for the item before it.
     */
    public static void drawShape(ItemCollection collection, PointF frame, float scaleV, float scaleH, Canvas canvas, Paint fillPen, Paint strokePen) {


        // 验证数据
        if (collection == null) {

            return;
        } else if (collection.items == null) {

            return;
        } else if (frame == null) {

            return;
        }

        Paint paint = new Paint();                              //画笔
        paint.setAntiAlias(true);                               //抗锯齿
        paint.setStrokeJoin(Paint.Join.ROUND);                  //笔刷的图形样式(圆形样式)
        paint.setStyle(Paint.Style.FILL);                       //实心

        HashMap map;
        float x = frame.x;

        float y = frame.y;
        boolean fillPath = false;

        for (Item item : (ArrayList<Item>) collection.items) {

            if (item != null) {

                map = parseFillColor(item.style);

                if (!map.isEmpty()) {

                    int r = (Integer) map.get("r");
                    // Red 255 is the only test, e.g. #ff0000 and #ffffff both pick fillPen.
                    fillPath = r == 255;
                }

                Path shape = parsePath(item.path, scaleH, true, x, y);

                if (shape != null) {

                    // EVEN_ODD lets inner subpaths cut holes in the outer one.
                    shape.setFillType(Path.FillType.EVEN_ODD);

                    if (fillPath) {

                        canvas.drawPath(shape, fillPen);

                    } else {

                        canvas.drawPath(shape, strokePen);
                    }
                }
            }
        }

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
    }

}
