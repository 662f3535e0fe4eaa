/*
 * Shows one frame of a packed image by clipping to that frame's size and shifting the image so the
 * frame lands in the clip; loadSprite must run before paint, which indexes its byte table.
 */
import javax.microedition.lcdui.Graphics;

class AnimatedSprite extends ImageWidget {
	public int frame = 0;
	public byte[] frameData = null;
	/**
	 * Stride of each frame's record in frameData: width, height, x offset and y offset, each
	 * masked to 0 to 255.
	 */
	public int frameSize = 4;
	
	
	////////////////////////////////
	// Constructor        		  //
	////////////////////////////////
	public AnimatedSprite() {}
	
	
	////////////////////////////////
	// Reset                      //
	////////////////////////////////
	public void reset() {
		frameData = null;
		System.gc();
	}
	
	
	////////////////////////////////
	// Setup image                //
	////////////////////////////////
	public void loadSprite(String filename, String datafile, int dataSize, int width, int height, int x, int y, int backColor, int firstFrame) {
		super.loadImage(filename, width, height, x, y, backColor);
		System.gc();
		frameData = FootballCanvas.readResource(datafile, dataSize);
		frame = firstFrame;
	}
	
	
	////////////////////////////////
	// Repaint                    //
	////////////////////////////////
	public void paint(Graphics g) {
		// Paint the background
		paintBackground(g);
		
		// Paint the image
		g.setClip(x + 1, y + 1, frameData[frame * frameSize] & 0xFF, frameData[(frame * frameSize) + 1] & 0xFF);
		// For example, frame 2 reads bytes 8 to 11.
		g.drawImage(image, x + 1 - (frameData[(frame * frameSize) + 2] & 0xFF), y + 1 - (frameData[(frame * frameSize) + 3] & 0xFF), Graphics.TOP | Graphics.LEFT);
	}
}
