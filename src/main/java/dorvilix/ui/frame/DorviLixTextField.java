/*
 * A hand-painted AWT text field that keeps its own text string and edits it through its own key
 * listener. update fills a pale background with a darker border while focused and a lighter one
 * otherwise, then draws the text near the vertical middle. Gaining focus starts a Blinker thread
 * that calls blink every 300 ms to flip the blinker flag and repaint. Losing focus clears the flag
 * and interrupts the thread so its loop returns.
 */
package dorvilix.ui.frame;

import dorvilix.ui.E4;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class DorviLixTextField extends Panel implements KeyListener, FocusListener
{
	/**
	 * Initial content: keys append to it and backspace trims it, just as with typed text.
	 */
	String text = "START";
	Color back;
	Color borderFocus;
	Color border;
	Blinker blinkerThread;
	Image hider = null;
	E4 app;

	boolean blinker = false;

	public DorviLixTextField()
			throws HeadlessException
	{
		back = new Color( 255, 255, 200 );
		borderFocus = new Color( 100, 100, 100 );
		border = new Color( 210, 210, 210 );

		this.addFocusListener( this );
		this.addKeyListener( this );

		// The thread is created but not started here; focusGained replaces it with a fresh,
		// started one.
		blinkerThread = new Blinker( this, this );
	}

	public DorviLixTextField( E4 app )
			throws HeadlessException
	{
		this.app = app;

		back = new Color( 255, 255, 200 );
		borderFocus = new Color( 100, 100, 100 );
		border = new Color( 210, 210, 210 );

		this.addFocusListener( this );
		this.addKeyListener( this );

		blinkerThread = new Blinker( this, this );
	}

	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		this.text = text;
		repaint();
		return;
	}



	public void update( Graphics g )
	{
		int h = getHeight();
		// base is half the height and the text baseline sits 5 pixels below it, so a height of 20
		// gives a baseline at y 15.
		int base = h >> 1;
		int w = getWidth();

		if (hasFocus())
		{
			g.setColor(back);
			g.fillRect(0,0,w,h);
			g.setColor(borderFocus);
			g.drawRect(0,0,w-1,h-1);
		}
		else
		{
			g.setColor(back);
			g.fillRect(0,0,w,h);
			g.setColor(border);
			g.drawRect(0,0,w-1,h-1);
		}

		g.setColor(new Color(0,0,0));

		if (!blinker)
		{
			this.setBackground( back );
		}
		// Text is drawn only while hider is null.
		if (hider == null)
			g.drawString( text, 10, base + 5 );
	}

	public void paint( Graphics g )
	{
		update(g);
	}

	public void keyTyped( KeyEvent k )
	{
	}

	public void keyPressed( KeyEvent k )
	{
		// Backspace does nothing on empty text. Every other key press with a key char appends it.
		if (k.getKeyCode() == KeyEvent.VK_BACK_SPACE)
		{
			if (text.length() > 0)
			{
				text = text.substring(0,text.length()-1);
			}
			System.out.println(text);
		}
		else if (k.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
		{
			text += k.getKeyChar();
		}
		repaint();
	}

	public void keyReleased( KeyEvent k )
	{
		repaint();
	}

	public void focusGained( FocusEvent f )
	{
		// A new Blinker is made each time because a Thread can be started only once.
		blinkerThread = new Blinker( this, this );
		blinkerThread.start();
		repaint();
	}

	public void focusLost( FocusEvent f )
	{
		blinker = false;
		// interrupt wakes the sleep in run, whose catch returns and ends the thread.
		blinkerThread.interrupt();
		blinkerThread = null;
		System.gc();
		repaint();
	}
	public void blink()
	{
		blinker = !(blinker);
		repaint();
	}

	/**
	 * Flips the target's blink flag every 300 ms until interrupted.
	 */
	static class Blinker extends Thread
	{
		DorviLixTextField target;
		Blinker(DorviLixTextField g, DorviLixTextField f)
		{
			target = f;
		}
		public void run()
		{
			while (true)
			{
				try
				{
					sleep(300);
					target.blink();
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}


}
