/*
 * Paints and drives a 16-pixel title strip for a frame, with a quit button in the leftmost
 * 16-pixel square, a tiled title background and a fixed caption. Pressing inside the quit square
 * arms quit, and releasing inside it exits the JVM; pressing elsewhere sets click, and dragging
 * moves the whole frame by the pointer's offset from the press point. Enter, exit and move events
 * set highlight flags that paintBuffer reads to pick normal, hover or pressed images. Painting
 * uses an off-screen buffer rebuilt when the frame width changes.
 */
package dorvilix.ui.frame;

import dorvilix.ui.E4;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class FrameTopDecoration extends Panel implements MouseListener, MouseMotionListener {
	int height = 16;
	E4 app;
	Frame frame;
	int x = 0;
	int y = 0;
	Image frame_quit;
	Image frame_quit_roll;
	Image frame_quit_press;
	Image frame_top_title;
	Image frame_top_title_roll;
	Image frame_top_title_press;
	Color back;
	Color fore;
	Color backhi;
	boolean expanded = true;
	boolean click = false;
	boolean quit = false;
	boolean mouseover = false;
	boolean quithilite = false;
	boolean hiliteexpand = false;
	int dx = 0;
	int dy = 0;
	int dx1 = 0;
	int dy1 = 0;
	boolean flag = false;
	int oldX, oldY;
	boolean firstDrag = true;
	int startX = 0;
	int startY = 0;
	public int bufferWidth, bufferHeight;
	public Image bufferImage;
	public Graphics bufferGraphics;

	public FrameTopDecoration( E4 app, Frame frame ) {
		this.frame = frame;
		this.x = frame.getX();
		this.y = frame.getY();
		this.app = app;

		this.setBackground(app.getColor("FrameTopDecorationBack"));

		frame_quit =
				app.getPreloader().getImage("gfx/" + app.getSkin() + "/frame_quit.gif");
		frame_quit_roll =
				app.getPreloader().getImage("gfx/" + app.getSkin() + "/frame_quit_roll.gif");
		frame_quit_press =
				app.getPreloader().getImage("gfx/" + app.getSkin() + "/frame_quit_press.gif");
		frame_top_title =
				app.getPreloader().getImage("gfx/" + app.getSkin() + "/frame_top_title.gif");
		frame_top_title_roll =
				app.getPreloader().getImage("gfx/" + app.getSkin() + "/frame_top_title_roll.gif");
		frame_top_title_press =
				app.getPreloader().getImage("gfx/" + app.getSkin() + "/frame_top_title_press.gif");

		back = app.getColor("FrameTopDecorationBack");
		backhi = app.getColor("FrameTopDecorationBackHi");
		fore = new Color( 0, 0, 0 );

		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

	public void paintBuffer( Graphics g ) {
		int n;
		// Hover tiles show while the pointer is over the strip and not pressed, and pressed tiles
		// while click is set. Tiles start at x 16, right of the quit square, and their count is
		// the full width divided by the tile width.
		if ((mouseover) & (!click)) {
			g.setColor( backhi );
			n = frame_top_title_roll.getWidth(null);
			n = getWidth() / n;
			for (int i = 0; i < n; i++) {
				g.drawImage( frame_top_title_roll, i * frame_top_title_roll.getWidth(null) + 16, 0, null );
			}
		} else if (!click) {
			for (int i = 0; i < getWidth() / frame_top_title.getWidth(null); i++) {
				g.drawImage( frame_top_title, i * frame_top_title.getWidth(null) + 16, 0, null );
			}
		} else {
			for (int i = 0; i < getWidth() / frame_top_title_press.getWidth(null); i++) {
				g.drawImage( frame_top_title_press, i * frame_top_title_press.getWidth(null) + 16, 0, null );
			}
		}
		g.setColor( fore );
		g.drawString( "DorviLix 2.7 - sponsored by www.sponsor-site.example ", 32, 12 );
		
		// quit
		if (quit) {
			g.setColor( new Color(255, 0, 0) );
			if (frame_quit_press != null) {
				g.drawImage( frame_quit_press, 0, 0, null );
			}
		} else if (quithilite) {
			g.setColor( new Color(255, 255, 0) );
			if (frame_quit_roll != null) {
				g.drawImage( frame_quit_roll, 0, 0, null );
			}
		} else {
			g.setColor( new Color(100, 100, 100) );
			if (frame_quit != null) {
				g.drawImage( frame_quit, 0, 0, null );
			}
		}
	}

	public void toggle() {
		expanded = !expanded;
	}

	public void mouseClicked( MouseEvent m ) {
		toggle();
		repaint();
	}

	public void mousePressed( MouseEvent m ) {
		// Frame origin minus press point; mouseDragged measures from startX and startY instead.
		dx = frame.getX() - m.getX();
		dy = frame.getY() - m.getY();
		if (firstDrag) {
			startX = m.getX();
			startY = m.getY();
		}
		int x = m.getX();
		int y = m.getY();
		int w = 16;
		int h = 16;
		// The quit square is x 0 to 15 and y 1 to 15, since y must be above 0.
		if ((x < w) & (x >= 0) & (y > 0) & (y < h)) {
			quit = true;
		} else {
			click = true;
		}
		repaint();
	}

	public void mouseReleased( MouseEvent m ) {
		click = false;
		dx = 0;
		dy = 0;
		firstDrag = true;
		int x = m.getX();
		int y = m.getY();
		int w = 16;
		int h = 16;
		// The JVM exits only when the press armed quit and the release is also inside the square;
		// a release elsewhere just disarms it below.
		if (quit) {
			if ((x < w) & (x >= 0) & (y > 0) & (y < h)) {
				System.exit( 0 );
			}
		}
		quit = false;
		repaint();
	}

	public void mouseEntered( MouseEvent m ) {
		mouseover = true;
		repaint();
	}

	public void mouseExited( MouseEvent m ) {
		mouseover = false;
		// Leaving the strip disarms quit, so coming back and releasing cannot exit.
		quit = false;
		quithilite = false;
		repaint();
	}

	public void mouseMoved( MouseEvent m ) {
		int x = m.getX();
		int y = m.getY();
		int w = getWidth();
		int h = 16;
		
		// expand
		if ((x >= w - 16) & (x < w) & (y >= 0) & (y < h)) {
			hiliteexpand = true;
		} else {
			hiliteexpand = false;
		}
		
		// quit
		if ((x < 16) & (x >= 0) & (y > 0) & (y < 16)) {
			quithilite = true;
		} else {
			quithilite = false;
			quit = false;
		}
		
		repaint();
	}

	public void mouseDragged( MouseEvent m ) {
		// The frame does not move while quit is armed.
		if (!quit) {
			Point f = frame.getLocationOnScreen();
			
			int mx = m.getX();
			int my = m.getY();
			
			// The strip moves with the frame, so after each move the pointer returns to startX
			// relative to it and each event adds only the new movement: pressing at x 100 and
			// dragging to 108 shifts the frame 8 right and puts the pointer back at x 100.
			int dx = mx - startX;
			int dy = my - startY;
			
			frame.setBounds( (int) f.getX()+dx, (int) f.getY()+dy, frame.getWidth(), frame.getHeight() );
			
		}
		repaint();
	}

	public void update( Graphics g ) {
		paint( g );
	}

	public void paint( Graphics gr ) {
		if ((bufferWidth != frame.getSize().width) ||
				(bufferHeight != 16) ||
				(bufferImage == null) || (bufferGraphics == null)) {
			resetBuffer();
		}
		if (bufferGraphics != null) {
			bufferGraphics.clearRect( 0, 0, bufferWidth, bufferHeight );
			this.paintBuffer( bufferGraphics );
			if (bufferImage != null) {
				bufferImage.flush();
			}
			gr.drawImage( bufferImage, 0, 0, this );

		}
	}

	/**
	 * The buffer is sized to the frame's width and a fixed 16-pixel height.
	 */
	public void resetBuffer() {
		bufferWidth = frame.getSize().width;
		bufferHeight = 16;

		if (bufferGraphics != null) {
			bufferGraphics.dispose();
			bufferGraphics = null;
		}
		if (bufferImage != null) {
			bufferImage.flush();
			bufferImage = null;
		}
		System.gc();

		bufferImage = this.createImage( bufferWidth, bufferHeight );
		bufferGraphics = bufferImage.getGraphics();
	}

}
