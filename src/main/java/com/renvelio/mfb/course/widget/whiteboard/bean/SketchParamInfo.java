/*
 * Holds the parameters for one whiteboard stroke: type, colour, size, optional text, and start and
 * end points. Instances are made only through Builder, whose values are copied into private fields
 * that have getters but no setters, so an instance keeps its values after build.
 */
package com.renvelio.mfb.course.widget.whiteboard.bean;

/**
 * 创建一笔图形的参数，由 Builder 构建
 */
public class SketchParamInfo {
    //类型，见 SketchRecordType
    private String type;
    private int color;
    private float size;
    //文字内容，仅 text 使用
    private String text;
    private SketchPoint startPoint;
    private SketchPoint endPoint;

    private SketchParamInfo(Builder builder) {
        type = builder.type;
        color = builder.color;
        size = builder.size;
        text = builder.text;
        // The points are copied by reference, and SketchPoint is mutable, so changing a point
        // after build changes this instance too.
        startPoint = builder.startPoint;
        endPoint = builder.endPoint;
    }

    public String getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public float getSize() {
        return size;
    }

    public String getText() {
        return text;
    }

    public SketchPoint getStartPoint() {
        return startPoint;
    }

    public SketchPoint getEndPoint() {
        return endPoint;
    }

    public static class Builder {
        private String type;
        private int color;
        private float size;
        private String text;
        private SketchPoint startPoint;
        private SketchPoint endPoint;

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setSize(float size) {
            this.size = size;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setStartPoint(SketchPoint startPoint) {
            this.startPoint = startPoint;
            return this;
        }

        public Builder setEndPoint(SketchPoint endPoint) {
            this.endPoint = endPoint;
            return this;
        }

        /**
         * Nothing is checked here: any field left unset stays null, 0 or 0f, and the same builder
         * can be reused to build further instances.
         */
        public SketchParamInfo build() {
            return new SketchParamInfo(this);
        }
    }
}
