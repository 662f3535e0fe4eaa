/**
 * Holds the size, position and background colour that the image and bar widgets draw from;
 * setBounds sets all five, setPosition moves without resizing, and reset is an empty hook that
 * subclasses override to release data.
 */
class Widget {
	protected int width, height, x, y, backColor = 0;
	
	
	////////////////////////////////
	// Constructor        		  //
	////////////////////////////////
	public Widget() {}
	
	
	////////////////////////////////
	// Setup bounds               //
	////////////////////////////////	
	public void setBounds(int w, int h, int px, int py, int bc) {
		width = w;
		height = h;
		x = px;
		y = py;
		backColor = bc;
	}
	
	
	////////////////////////////////
	// Reset                      //
	////////////////////////////////
	public void reset() {}
	
	
	////////////////////////////////
	// Set position               //
	////////////////////////////////
	public void setPosition(int px, int py) {
		x = px;
		y = py;
	}
}
