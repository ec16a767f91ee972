package javaxt.io;

import java.awt.image.BufferedImage;

/**
 * Stand-in for JavaXT's Image class, which no registry here serves. Only what Umbrella's Decoder
 * calls: wrapping a picture, its size, and setCorners, a perspective warp.
 */
public class Image {
	private BufferedImage image;

	public Image(BufferedImage image) {
		this.image = image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public BufferedImage getBufferedImage() {
		return image;
	}

	/**
	 * Moves the picture's upper-left, upper-right, lower-right and lower-left corners to the
	 * points given. What falls outside the moved picture is white.
	 */
	public void setCorners(float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3) {
		// the projective map of the unit square onto the four corners: (u,v) -> (x,y)
		double sx = x0 - x1 + x2 - x3, sy = y0 - y1 + y2 - y3;
		double dx1 = x1 - x2, dx2 = x3 - x2, dy1 = y1 - y2, dy2 = y3 - y2;
		double den = dx1 * dy2 - dx2 * dy1;
		double g = (sx * dy2 - dx2 * sy) / den, h = (dx1 * sy - sx * dy1) / den;
		double a = x1 - x0 + g * x1, b = x3 - x0 + h * x3, c = x0;
		double d = y1 - y0 + g * y1, e = y3 - y0 + h * y3, f = y0;
		// its inverse, (x,y) -> (u,v), from the adjugate
		double ia = e - f * h, ib = c * h - b, ic = b * f - c * e;
		double id = f * g - d, ie = a - c * g, iff = c * d - a * f;
		double ig = d * h - e * g, ih = b * g - a * h, ii = a * e - b * d;

		int width = (int) Math.ceil(Math.max(Math.max(x0, x1), Math.max(x2, x3)));
		int height = (int) Math.ceil(Math.max(Math.max(y0, y1), Math.max(y2, y3)));
		BufferedImage warped = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double w = ig * x + ih * y + ii;
				double u = (ia * x + ib * y + ic) / w, v = (id * x + ie * y + iff) / w;
				boolean inside = u >= 0 && u < 1 && v >= 0 && v < 1;
				warped.setRGB(x, y, inside ? image.getRGB((int) (u * image.getWidth()), (int) (v * image.getHeight())) : 0xFFFFFF);
			}
		}
		image = warped;
	}
}
