/*
 * Box used both for hit tests and for optional drawing. Shape 3 is a rectangle; every other shape
 * is tested as a circle whose diameter is width and whose top-left is x,y, while paint draws shape
 * 4 as an arc and anything else as a rectangle. intersects picks rectangle overlap,
 * circleOverlapsRect or circlesOverlap from the two shapes. intersectsRect routes the circle case
 * through the static scratch box and overwrites its fields. Rectangle tests, paint and collect
 * reject boxes with zero or negative size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Hitbox extends Element {
    public int x;
    public int y;
    public int width;
    public int height;
    public int shape = 3;
    public int group;
    public boolean filled;
    public boolean useColor;
    public int color;
    public static final Hitbox scratch = new Hitbox();
    public static Hitbox scratchA;
    public static Hitbox scratchB;

    /**
     * Copies geometry, group and shape only; the drawing fields filled, useColor and color stay as
     * they were.
     */
    public void copyTo(Hitbox target) {
        target.x = this.x;
        target.y = this.y;
        target.width = this.width;
        target.height = this.height;
        target.group = this.group;
        target.shape = this.shape;
    }

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * The rectangle test is half-open: a box at x 0 with width 10 contains 0..9 but not 10. The
     * circle test uses radius width/2, centred half a width in from x and from y, and excludes the
     * rim.
     */
    public boolean contains(int px, int py) {
        if (this.shape == 3) {
            return this.width > 0 && this.height > 0 && px >= this.x && py >= this.y && px < this.x + this.width && py < this.y + this.height;
        } else {
            px -= this.x + (this.width >> 1);
            py -= this.y + (this.width >> 1);
            int radius = this.width >> 1;
            return px * px + py * py < radius * radius;
        }
    }

    /**
     * Edges may touch: the inner rectangle may end exactly on this box's right or bottom edge.
     */
    public boolean containsRect(int rx, int ry, int rw, int rh) {
        return rx >= this.x && ry >= this.y && this.x + this.width >= rx + rw && this.y + this.height >= ry + rh && rw > 0 && rh > 0 && this.width > 0 && this.height > 0;
    }

    /**
     * Rectangles that only share an edge do not intersect (x 0 width 10 against x 10 gives false),
     * whereas the circle tests count touching as overlap.
     */
    public boolean intersects(Hitbox other) {
        if (this.shape == 3) {
            if (other.shape == 3) {
                return other.width + other.x > this.x && other.height + other.y > this.y && this.x + this.width > other.x && this.y + this.height > other.y && other.width > 0 && other.height > 0 && this.width > 0 && this.height > 0;
            } else {
                return circleOverlapsRect(other.x + (other.width >> 1), other.y + (other.width >> 1), other.width >> 1, this);
            }
        } else if (other.shape == 3) {
            return circleOverlapsRect(this.x + (this.width >> 1), this.y + (this.width >> 1), this.width >> 1, other);
        } else {
            return circlesOverlap(this.x + (this.width >> 1), this.y + (this.width >> 1), this.width >> 1, other.x + (other.width >> 1), other.y + (other.width >> 1), other.width >> 1);
        }
    }

    public boolean intersectsRect(int x, int y, int width, int height) {
        if (this.shape == 3) {
            return width + x > this.x && height + y > this.y && this.x + this.width > x && this.y + this.height > y && width > 0 && height > 0 && this.width > 0 && this.height > 0;
        } else {
            int radius = this.width >> 1;
            int centerX = this.x + radius;
            int centerY = this.y + radius;
            scratch.x = x;
            scratch.y = y;
            scratch.width = width;
            scratch.height = height;
            return circleOverlapsRect(centerX, centerY, radius, scratch);
        }
    }

    public boolean isEmpty() {
        return this.width <= 0 || this.height <= 0;
    }

    public String toString() {
        return this.x + "," + this.y + "," + this.width + "," + this.height;
    }

    /**
     * Shifts the box by the offset for one paint and shifts it back; transform is ignored.
     */
    public void paintAt(Graphics graphics, int dx, int dy, int transform) {
        this.x += dx;
        this.y += dy;
        this.paint(graphics);
        this.x -= dx;
        this.y -= dy;
    }

    /**
     * drawRect is given width - 1 and height - 1 because its outline covers one pixel more than
     * the size passed, while fillRect covers exactly width by height; the previous colour is
     * restored only when useColor set it.
     */
    public void paint(Graphics graphics) {
        if (this.width > 0 && this.height > 0) {
            int previousColor = 0;
            if (this.useColor) {
                previousColor = graphics.getColor();
                graphics.setColor(this.color);
            }

            if (this.shape == 4) {
                if (this.filled) {
                    graphics.fillArc(this.x, this.y, this.width - 1, this.height - 1, 0, 360);
                } else {
                    graphics.drawArc(this.x, this.y, this.width - 1, this.height - 1, 0, 360);
                }
            } else if (this.filled) {
                graphics.fillRect(this.x, this.y, this.width, this.height);
            } else {
                graphics.drawRect(this.x, this.y, this.width - 1, this.height - 1);
            }

            if (this.useColor) {
                graphics.setColor(previousColor);
            }
        }
    }

    public int getWidth(int index) {
        return this.width;
    }

    public int getHeight(int index) {
        return this.height;
    }

    public int getShape() {
        return this.shape;
    }

    /**
     * Touching counts: centres 10 apart with radii 4 and 6 give 100 <= 100, which is true.
     */
    public static boolean circlesOverlap(int x1, int y1, int r1, int x2, int y2, int r2) {
        x1 -= x2;
        y1 -= y2;
        int distanceSquared = x1 * x1 + y1 * y1;
        r2 += r1;
        return distanceSquared <= r2 * r2;
    }

    /**
     * Stores the overlap of two boxes and forces rectangle shape; with no overlap, width or height
     * comes out zero or negative, which isEmpty reports. E.g. 0,0,10,10 and 5,5,10,10 give
     * 5,5,5,5.
     */
    public void intersectionOf(Hitbox first, Hitbox second) {
        int firstRight = first.x + first.width;
        int firstBottom = first.y + first.height;
        int secondRight = second.x + second.width;
        int secondBottom = second.y + second.height;
        this.x = first.x >= second.x ? first.x : second.x;
        this.y = first.y >= second.y ? first.y : second.y;
        this.width = (firstRight <= secondRight ? firstRight : secondRight) - this.x;
        this.height = (firstBottom <= secondBottom ? firstBottom : secondBottom) - this.y;
        this.shape = 3;
    }

    /**
     * Compares distances from the rectangle's centre. Too far on either axis fails, and a centre
     * inside the band on either axis passes; otherwise the nearest corner decides. E.g. rect
     * 0,0,10,10 and a circle at 13,13 radius 3: distances 8,8 pass the first tests, then the
     * corner gap 3,3 gives 18 > 9, so false. Halves round down for odd sizes.
     */
    public static boolean circleOverlapsRect(int cx, int cy, int radius, Hitbox rect) {
        int halfWidth = rect.width >> 1;
        int halfHeight = rect.height >> 1;
        int distX = Math.abs(cx - rect.x - halfWidth);
        int distY = Math.abs(cy - rect.y - halfHeight);
        if (distX > halfWidth + radius) {
            return false;
        } else if (distY > halfHeight + radius) {
            return false;
        } else if (distX <= halfWidth) {
            return true;
        } else if (distY <= halfHeight) {
            return true;
        } else {
            distX -= halfWidth;
            distY -= halfHeight;
            return distX * distX + distY * distY <= radius * radius;
        }
    }

    /**
     * Returns the same array when it is large enough; otherwise returns a new one of at least 4
     * slots with only the first count filled with new boxes, and nothing is copied from the old
     * array.
     */
    public static Hitbox[] ensureCapacity(Hitbox[] boxes, int count) {
        if (boxes == null || boxes.length < count) {
            boxes = new Hitbox[Math.max(4, count)];

            for(int i = 0; i < count; ++i) {
                boxes[i] = new Hitbox();
            }
        }

        return boxes;
    }

    public int isValid() {
        return this.width > 0 && this.height > 0 ? 1 : 0;
    }

    public int collect(int transform, Hitbox[] out, int group) {
        // A negative group matches any group; the box is copied into out[0] only when found and
        // out is not empty.
        int found = this.width > 0 && this.height > 0 && (group < 0 || group == this.group) ? 1 : 0;
        if (found == 1 && out.length >= 1) {
            this.copyTo(out[0]);
        }

        return found;
    }
}
