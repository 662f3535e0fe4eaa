import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class ImageWidget extends Widget {
	protected Image image = null;
	protected boolean visible = false;
	
	
	////////////////////////////////
	// Constructor        		  //
	////////////////////////////////
	public ImageWidget() {}
	
	
	////////////////////////////////
	// Release image              //
	////////////////////////////////
	public void reset() {
		image = null;
		System.gc();
	}
	
	
	////////////////////////////////
	// Setup image                //
	////////////////////////////////
	public void loadImage(String filename, int width, int height, int x, int y, int backColor) {
		// A negative backColor means a transparent background
		super.setBounds(width + 2, height + 2, x - 1, y - 1, backColor); // include room for a 1px border around the image for clipping purposes
		// Only a negative backColor clears visible here; otherwise the flag keeps its earlier
		// value.
		if (backColor < 0) visible = false; // Image has a transparent background
		try {
			image = Image.createImage(filename);
		}
		catch (Exception e) { // Image could not be loaded
			// Any load failure leaves image null, and paint still draws it.
			image = null;
		}
	}
	
	
	////////////////////////////////
	// Set visible?               //
	////////////////////////////////
	protected void setVisible(boolean v) {
		visible = v;
		// Once shown, a transparent background is painted in colour 0.
		if (backColor < 0) backColor = 0;
	}
	

	////////////////////////////////
	// Paint background colour    //
	////////////////////////////////
	protected void paintBackground(Graphics g) {
		// Prepare background (or don't if background is transparent)
		if (visible == true) {
			g.setClip(x, y, width, height);
			g.setColor(backColor);
			g.fillRect(x, y, width, height);
		}
	}
	
	
	////////////////////////////////
	// Repaint                    //
	////////////////////////////////
	public void paint(Graphics g) {
		// Paint the background
		paintBackground(g);
	
		// Paint the image
		g.setClip(x, y, width, height);
		// Draw one pixel inside the bounds to leave room for the border added in loadImage.
		g.drawImage(image, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
	}
}
