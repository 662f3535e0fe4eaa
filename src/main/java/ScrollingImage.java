/*
 * Shows one page of a horizontal image strip by clipping to the inner area and shifting the image
 * left by offset page widths.
 */
import javax.microedition.lcdui.Graphics;

class ScrollingImage extends ImageWidget {
	public int offset = 0;
	
	
	////////////////////////////////
	// Constructor        		  //
	////////////////////////////////
	public ScrollingImage() {}
	
	
	////////////////////////////////
	// Setup image                //
	////////////////////////////////
	public void loadScrolled(String filename, int width, int height, int x, int y, int backColor, int scrollOffset) {
		super.loadImage(filename, width, height, x, y, backColor);
		offset = scrollOffset;
	}
	
	
	////////////////////////////////
	// Repaint                    //
	////////////////////////////////
	public void paint(Graphics g) {
		// Paint the background
		paintBackground(g);
		
		// Paint the image
		g.setClip(x + 1, y + 1, width - 2, height - 1);
		// For example, width 42 gives pages of 40 px, so offset 2 draws from x + 1 - 80.
		g.drawImage(image, x + 1 - (offset * (width - 2)), y + 1, Graphics.TOP | Graphics.LEFT);
	}
}
