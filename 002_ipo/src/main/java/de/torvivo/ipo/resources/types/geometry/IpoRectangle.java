/*
 * Bean for an integer rectangle given by its corner x, y and its width and height, all 0 until
 * set. It can be turned into an AWT Rectangle.
 */
package de.torvivo.ipo.resources.types.geometry;

import de.torvivo.ipo.core.annotation.IpoBean;
import de.torvivo.ipo.core.annotation.IpoParam;

import java.awt.Rectangle;

@IpoBean(name = "IpoRectangle", version = "0.1", description = "2D Rectangle", releaseDate = "2012/04/27", author = "mmuster")
public class IpoRectangle {

	int x;

	int y;

	int width;

	int height;

	public int getX() {
		return x;
	}

	@IpoParam(position = 1)
	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	@IpoParam(position = 2)
	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	@IpoParam(position = 3)
	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	@IpoParam(position = 4)
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Builds a new Rectangle on each call from the current fields. For example, x=5, y=10,
	 * width=20, height=30 gives a rectangle at (5,10) sized 20 by 30. Later setter calls do not
	 * change a Rectangle already returned.
	 */
	public Rectangle asRectangle() {
		return new Rectangle(getX(), getY(), getWidth(), getHeight());
	}
	
}
