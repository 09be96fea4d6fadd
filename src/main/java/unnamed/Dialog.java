package unnamed;

/**
 * Framed message box with action buttons: the ids given to setItemIds
 * become touchable rows labelled strings.get(id), placed in the button
 * strip of the frame chosen by loadFrame; getSelectedId returns the id
 * of the button tapped this frame.
 */
public class Dialog extends ItemList
{
    /** Puts the list rows into the frame's button strip, then lays them out. */
    public void layout()
    {
        if(frame != null)
        {
            // the strip is the frame's group 2 rect, or else the part of the frame below the text area
            int[] strip = new int[5];
            if(frame.probe(0, strip, 2) > 0)
                setContentBounds(frameX + strip[0], frameY + strip[1], strip[2], strip[3]);
            else
                setContentBounds(areaX, areaY + areaHeight, areaWidth, frameY + frame.getOffsetY(0) + frameHeight - (areaY + areaHeight));
        }
        super.layout();
    }
}
