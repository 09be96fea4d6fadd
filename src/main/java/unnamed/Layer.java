package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something a {@link Stage} holds, updates and draws in depth order:
 * a {@link SpriteLayer} or a {@link TextPanel}.
 */
public abstract class Layer
{
    /** Gradient filler for backgrounds that fade between two colours. */
    protected static Painter painter = new DitherGradientPainter();
    /** The canvas (text layout and overlay). */
    protected GameHost screen = GameEngine.canvas;
    /** When false the stage skips {@link #refresh()}. */
    public boolean enabled = true;
    /** When false the stage neither paints the layer nor calls {@link #updateFrames()}. */
    protected boolean active = true;
    protected boolean paused = false;
    /** Draw order; layers at depth 40 or more are drawn over the stage's own paint. */
    protected int depth;

    public int getDepth()
    {
        return depth;
    }

    public void setDepth(int depth)
    {
        this.depth = depth;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isPaused()
    {
        return paused;
    }

    public void setPaused(boolean paused)
    {
        this.paused = paused;
    }

    /** Advances animations by the frame time; called while active. */
    public abstract void updateFrames();

    /** Reads input and selection; called while enabled. */
    public abstract void refresh();

    public abstract void paint(Graphics g);

    /** Gives back the assets and touch zones the layer holds. */
    public abstract void release();
}
