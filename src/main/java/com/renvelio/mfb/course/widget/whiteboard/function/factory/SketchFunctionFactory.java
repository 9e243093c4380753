/*
 * Turns drawing parameters into whiteboard shape objects. The createSketchParm overloads pack
 * type, colour, size, points and text into a SketchParamInfo through its builder. createSketch
 * reads that info back, picks a shape class by comparing the type string with SketchRecordType
 * constants, then applies colour and size and builds the path from the two points. Callers build
 * the parameters first and then pass them to createSketch.
 */
package com.renvelio.mfb.course.widget.whiteboard.function.factory;

import com.renvelio.mfb.course.widget.whiteboard.bean.SketchParamInfo;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchRecordType;
import com.renvelio.mfb.course.widget.whiteboard.function.Arrow;
import com.renvelio.mfb.course.widget.whiteboard.function.BaseSketch;
import com.renvelio.mfb.course.widget.whiteboard.function.Circle;
import com.renvelio.mfb.course.widget.whiteboard.function.DrawAndEraser;
import com.renvelio.mfb.course.widget.whiteboard.function.Line;
import com.renvelio.mfb.course.widget.whiteboard.function.Rectangle;
import com.renvelio.mfb.course.widget.whiteboard.function.Text;
import com.renvelio.mfb.course.widget.whiteboard.function.Triangle;

/**
 * 图形工厂
 *
 */
public class SketchFunctionFactory {

    /**
     * Each test calls equals on the constant, so a null type matches none of them. A null type, or
     * any type not listed here, such as freehand or eraser types, falls through to DrawAndEraser.
     */
    public static BaseSketch createSketch(SketchParamInfo sketchParam) {
        String shapeType = sketchParam.getType();
        BaseSketch mShape;
        if (SketchRecordType.STROKE_TYPE_LINE.equals(shapeType) || SketchRecordType.STROKE_TYPE_DOTTED_LINE.equals(shapeType)) {
            // The shape receives the matched type string itself, which is the only thing here that
            // separates a plain variant from its dotted or filled one.
            mShape = new Line(shapeType);
        } else if (SketchRecordType.STROKE_TYPE_CIRCLE.equals(shapeType) || SketchRecordType.STROKE_TYPE_CIRCLE_FILL.equals(shapeType)) {
            mShape = new Circle(shapeType);
        } else if (SketchRecordType.STROKE_TYPE_RECTANGLE.equals(shapeType) || SketchRecordType.STROKE_TYPE_RECTANGLE_FILL.equals(shapeType)) {
            mShape = new Rectangle(shapeType);
        } else if (SketchRecordType.STROKE_TYPE_TRIANGLE.equals(shapeType) || SketchRecordType.STROKE_TYPE_TRIANGLE_FILL.equals(shapeType)) {
            mShape = new Triangle(shapeType);
        } else if (SketchRecordType.STROKE_TYPE_ARROW.equals(shapeType)) {
            mShape = new Arrow(shapeType);
        } else if (SketchRecordType.STROKE_TYPE_TEXT.equals(shapeType)) {
            mShape = new Text(SketchRecordType.STROKE_TYPE_TEXT, sketchParam.getText());
        } else {
            mShape = new DrawAndEraser(shapeType);
        }
        // Style is set before the path is built. The end point is null when the info came from a
        // single-point or text overload.
        mShape.setPaintStyle(sketchParam.getColor(), sketchParam.getSize());
        mShape.generatePath(sketchParam.getStartPoint(), sketchParam.getEndPoint());
        return mShape;
    }

    /**
     * Single-point overload: text becomes the empty string and, through the text overload, the end
     * point becomes null.
     */
    public static SketchParamInfo createSketchParm(String type, int color, float size, SketchPoint startPoint) {
        return createSketchParm(type, color, size, startPoint, "");
    }

    public static SketchParamInfo createSketchParm(String type, int color, float size, SketchPoint startPoint, String text) {
        return createSketchParm(type, color, size, startPoint, null, text);
    }

    /**
     * Two-point overload for shapes; text is set to the empty string.
     */
    public static SketchParamInfo createSketchParm(String type, int color, float size, SketchPoint startPoint, SketchPoint endPoint) {
        return createSketchParm(type, color, size, startPoint, endPoint, "");
    }

    /**
     * Every other overload ends here; the values go to the builder unchanged, including a null end
     * point.
     */
    public static SketchParamInfo createSketchParm(String type, int color, float size, SketchPoint startPoint, SketchPoint endPoint, String text) {
        SketchParamInfo.Builder builder = new SketchParamInfo.Builder();
        builder.setColor(color)
                .setSize(size)
                .setType(type)
                .setText(text)
                .setStartPoint(startPoint)
                .setEndPoint(endPoint);
        return builder.build();
    }
}
