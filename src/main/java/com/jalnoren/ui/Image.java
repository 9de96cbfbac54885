package com.jalnoren.ui;

/**
 * An image as Resources hands it out: its size, and a copy scaled to another size.
 */
public interface Image
{
	int getWidth();

	int getHeight();

	Image getResized(int width, int height);
}
