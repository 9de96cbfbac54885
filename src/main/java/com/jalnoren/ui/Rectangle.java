/*
 * Keeps a mutable axis-aligned box as origin and size, tests points against it and computes its
 * overlap with another box; the public constructor starts every field at zero.
 */
package com.jalnoren.ui;

public class Rectangle
{
	private	int	height;
	private	int	width;
	private int y;
	private int x;
	
	public Rectangle()
	{
		this.height = 0;
		this.width = 0;
		this.y = 0;
		this.x = 0;
	}
	
	/**
	 * Edges count as inside: with x 10 and width 5, both 10 and 15 pass, so a zero-size box still
	 * contains its own origin.
	 */
	public boolean contains( int x, int y )
	{
		return this.x <= x &&
			   this.y <= y &&
			   this.x + this.width >= x &&
			   this.y + this.height >= y;
	}
	
	public int getHeight()
	{
		return this.height;
	}
	
	/**
	 * Takes the larger origin and the smaller far edge on each axis: (0,0,10,10) against
	 * (5,5,10,10) gives (5,5,5,5), while boxes that only touch or lie apart give null.
	 */
	public Rectangle getIntersectionRect( Rectangle rect1 )
	{
		int x = rect1.x > this.x ? rect1.x : this.x;
		int y = rect1.y > this.y ? rect1.y : this.y;
		
		int xMax = rect1.x + rect1.width;
		int thisXMax = this.x + this.width;
		
		xMax = thisXMax < xMax ? thisXMax : xMax;
		
		int yMax = rect1.y + rect1.height;
		int thisYMax = this.y + this.height;
		
		yMax = thisYMax < yMax ? thisYMax : yMax;
		
		xMax -= x;
		yMax -= y;
		
		if ( xMax <= 0 )
			return null;
		if ( yMax <= 0 )
			return null;
		
		return new Rectangle( x, y, xMax, yMax );
	}
	
	public int getWidth()
	{
		return this.width;
	}
	
	public int getX()
	{
		return this.x;
	}
	
	public int getY()
	{
		return this.y;
	}
	
	public void setHeight( int height )
	{
		this.height = height;
	}
	
	public void setWidth( int width )
	{
		this.width = width;
	}
	
	public void setX( int x )
	{
		this.x = x;
	}
	
	public void setY( int y )
	{
		this.y = y;
	}
	
	private Rectangle(int x1, int y1, int width1, int height1)
	{
		this.x = x1;
		this.y = y1;
		this.width = width1;
		this.height = height1;
	}
}
