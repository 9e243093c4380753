package com.renvelio.mfb.course.widget.whiteboard.function.factory;

import com.renvelio.mfb.course.widget.whiteboard.bean.SketchParamInfo;
import com.renvelio.mfb.course.widget.whiteboard.bean.SketchPoint;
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
     * Any type not matched below, including null, falls through to DrawAndEraser, so free-hand and
     * eraser strokes need no branch of their own. Paint style is set before generatePath runs.
     */
    public static BaseSketch createSketch(SketchParamInfo sketchParam) {
        String shapeType = sketchParam.getType();
        BaseSketch mShape;
        if ("line".equals(shapeType) || "dashed".equals(shapeType)) {
            mShape = new Line(shapeType);
        } else if ("circle".equals(shapeType) || "circle-fill".equals(shapeType)) {
            mShape = new Circle(shapeType);
        } else if ("rect".equals(shapeType) || "rect-fill".equals(shapeType)) {
            mShape = new Rectangle(shapeType);
        } else if ("triangle".equals(shapeType) || "triangle-fill".equals(shapeType)) {
            mShape = new Triangle(shapeType);
        } else if ("arrow".equals(shapeType)) {
            mShape = new Arrow(shapeType);
        } else if ("text".equals(shapeType)) {
            // Text keeps the fixed type "text" and takes its content from the parameter; other
            // shapes ignore the text.
            mShape = new Text("text", sketchParam.getText());
        } else {
            mShape = new DrawAndEraser(shapeType);
        }
        mShape.setPaintStyle(sketchParam.getColor(), sketchParam.getSize());
        mShape.generatePath(sketchParam.getStartPoint(), sketchParam.getEndPoint());
        return mShape;
    }

    /**
     * Free-hand form: no end point and empty text.
     */
    public static SketchParamInfo createSketchParm(String type, int color, float size, SketchPoint startPoint) {
        return createSketchParm(type, color, size, startPoint, "");
    }

    /**
     * Text form: the end point stays null.
     */
    public static SketchParamInfo createSketchParm(String type, int color, float size, SketchPoint startPoint, String text) {
        return createSketchParm(type, color, size, startPoint, null, text);
    }

    /**
     * Two-point shape form: text defaults to empty.
     */
    public static SketchParamInfo createSketchParm(String type, int color, float size, SketchPoint startPoint, SketchPoint endPoint) {
        return createSketchParm(type, color, size, startPoint, endPoint, "");
    }

    /**
     * Every overload ends here, so defaults for missing fields are decided only in the overloads
     * above.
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
