/*
 * Renders a scrolling view into an off-screen image and repaints only what scrolled into view.
 * drawScrolled draws the previous buffer shifted by the scroll delta and has the camera paint the
 * uncovered edge strips, or the whole area when there is no previous buffer. It records its origin
 * so this buffer can be the next call's source.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DoubleBuffer 
{
    private Image buffer = null;
    private Graphics graphics;
    private Camera camera;
    private int lastX = 0;    // 最后一帧绘制帧的起始位置
    private int lastY = 0; 
    private int height, width;
    
    private DoubleBuffer() 
    {
        
    }
    
    /**
     * Only way to build an instance; graphics comes from the new image, so all drawing lands in
     * buffer.
     */
    public static DoubleBuffer create(Camera cameraObj, int buffWidth, int buffHeight)
    {
    	DoubleBuffer db = new DoubleBuffer();
        db.buffer = Image.createImage(buffWidth, buffHeight);
        db.camera = cameraObj;
        db.width = buffWidth;
        db.height = buffHeight;
        db.graphics = db.buffer.getGraphics();
        return db;
    }
    
    public final Image getImage() 
    {
    	return buffer;
    }
    
    public final void drawScrolled(DoubleBuffer oldBuffer, int newX, int newY) 
    {
    	       
        // Clears to black first, so any area neither copied nor repainted shows no pixels from an
        // earlier frame.
        graphics.setColor(0x00000000);
        graphics.fillRect(0,0,width,height);
                
        if (oldBuffer == null) 
        {
        	camera.paintArea(graphics, newX, newY, width, height);
        }
        else 
        {        	
        	// Copy piece of old buffer
        	graphics.drawImage(oldBuffer.buffer, oldBuffer.lastX - newX, oldBuffer.lastY - newY, Graphics.LEFT | Graphics.TOP); 	
 
            // Example: old origin 100, new 110, width 240 gives dx = -10; the old image lands at
            // -10 and covers columns 0 to 229, so only the 10-pixel strip from world x 340 is
            // repainted.
            int dx = oldBuffer.lastX - newX;
            int dy = oldBuffer.lastY - newY; 
        	
            // If scrolling to the left, we only need a vertical strip
            if (dx < 0) 
            {
            	camera.paintArea(graphics, (newX + (oldBuffer.width  + dx)), newY, width - (oldBuffer.width + dx), height);
            }
            else 
            // If scrolling to the right, we only need a vertical strip
            if (dx > 0) 
            {
            	camera.paintArea(graphics, newX, newY, dx, height);
            }
            
            // If scrolling up
            if (dy < 0) { // Up
            	
            	camera.paintArea(graphics, newX, (newY + (oldBuffer.height + dy)), width, height - (oldBuffer.height + dy));
            }
            else
            // If scrolling down
            if (dy > 0) { // Down
            	
            	camera.paintArea(graphics, newX, newY, width, dy);
            }
        }
        // Saved so this buffer can be passed as oldBuffer on the next scroll.
        lastX = newX;
        lastY = newY; 
    }
    
    public final void setCamera(Camera cameraObject)
    {
    	camera = cameraObject;
    }
    public final Camera getCamera()
    {
    	return camera;
    }
}
