import javax.microedition.lcdui.Graphics;

// Progress Bar
class ProgressBar extends Widget {
	public int fillColor, borderColor;
	public int value, fillWidth;
	public boolean bordered = false;
	
	
	////////////////////////////////
	// Constructor        		  //
	////////////////////////////////
	public ProgressBar() {}
	
	
	////////////////////////////////
	// Setup bar                  //
	////////////////////////////////               
	public void setup(int width, int height, int x, int y, int fillColor, int backColor, int borderColor) {
		super.setBounds(width, height, x, y, backColor);
		this.fillColor = fillColor;
		this.borderColor = borderColor;
		// A new bar starts at 1, not 0.
		setValue(1);
	}
	
	
	////////////////////////////////
	// Set New Value              // 
	////////////////////////////////
	public void setValue(int v) {
		// Check bounds
		if (v < 0) v = 0;
		else if (v > 100) v = 100;

		value = v;
		fillWidth = width - 2;
		// 16.16 fixed point, rounded down. With width 52 and value 37: 50 * 24248 >> 16 = 18
		// pixels. Stays within int while width - 2 is below 32768.
		fillWidth = (fillWidth * ((value << 16) / 100)) >> 16; // Calculate fill width with fast fixed-point maths
	}
	
	
	////////////////////////////////
	// Repaint                    //
	////////////////////////////////
	public void paint(Graphics g) {
		// Paint border/background
		g.setClip(x, y, width, height);
		// The hollow style never paints the centre, so backColor is not used.
		if (bordered) { // Draw a bordered progress bar (hollow center)
			g.setColor(borderColor);
			// Top line
			g.fillRect(x, y, width, 1);
			// Bottom line
			g.fillRect(x, y + (height - 1), width, 1);
			// Left line
			g.fillRect(x, y, 1, height);
			// Right line
			g.fillRect(x + (width - 1), y, 1, height);
		}
		else { // Draw standard progress bar (border with filled background)
			g.setColor(borderColor);
			g.fillRect(x, y, width, height);
			g.setColor(backColor);
			g.fillRect(x + 1, y + 1, width - 2, height - 2);
		}
		
		// Paint foreground fill
		g.setColor(fillColor);
		// The fill sits inside the 1px border in both styles.
		g.fillRect(x + 1, y + 1, fillWidth, height - 2);
	}
}
