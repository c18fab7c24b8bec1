package com.midenor.util.ImageFilterModel;

/**
 * Vignette filter.
 *
 */
public class VignetteFilter implements IImageFilter
{

	/**
	 * Size.
	 *  
	 */
	public float Size;

	/**
	 * Initializes a new instance of the <see cref="VignetteFilter"/> class.
	 */
	public VignetteFilter()
	{
		Size = 0.5f;
	}

	/**
	 * Process image.
	 * 
	 * @param imageIn The input image.
	 * @return Returns processed image.
	 */
	@Override
	public Image process(Image imageIn)
	{
		int x, y;
		int cx = imageIn.getWidth() >> 1;
		int cy = imageIn.getHeight() >> 1;

		// center
		int distance;
		int border = cx * cx + cy * cy;
		// Worked example: a 100x80 image gives cx=50, cy=40, border=4100; Size 0.5 makes
		// dist0=2050 and dist1=2050.
		int dist0 = (int) (border * (1 - Size));
		int dist1 = border - dist0;

		// color
		int r, g, b;
		int ri, gi, bi;

		// fixed ratio
		int ratio = imageIn.getWidth() > imageIn.getHeight() ? ((imageIn.getHeight() << 15) / imageIn.getWidth())
				: ((imageIn.getWidth() << 15) / imageIn.getHeight());

		// for each pixel
		for (x = 0; x < imageIn.getWidth(); x++)
		{
			for (y = 0; y < imageIn.getHeight(); y++)
			{
				// colors
				r = imageIn.getRComponent(x, y);
				g = imageIn.getGComponent(x, y);
				b = imageIn.getBComponent(x, y);

				// get distance 2
				int x2 = (cx - x);
				int y2 = (cy - y);

				// fixed correction
				if (imageIn.getWidth() > imageIn.getHeight())
				{
					// Only the long axis is shrunk, so the falloff is measured as if the image
					// were square on its short side.
					x2 = (x2 * ratio) >> 15;
				}
				else
				{
					y2 = (y2 * ratio) >> 15;
				}
				distance = x2 * x2 + y2 * y2;

				// out of circle
				if (distance > dist0)
				{
					// gradient (0..256)
					int factor = (border - distance << 8) / dist1;
					// Squaring gives 0..65536, so the >>16 below scales each channel by 0..1 with
					// a quadratic falloff.
					factor *= factor;
					// colors
					ri = (r * factor) >> 16;
					gi = (g * factor) >> 16;
					bi = (b * factor) >> 16;
					// check ranges
					if (ri > 255)
						ri = 255;
					else if (ri < 0)
						ri = 0;
					r = ri;
					if (gi > 255)
						gi = 255;
					else if (gi < 0)
						gi = 0;
					g = gi;
					if (bi > 255)
						bi = 255;
					else if (bi < 0)
						bi = 0;
					b = bi;
				}
				imageIn.setPixelColor(x, y, r, g, b);
			}
		}

		// Pixels are written into imageIn itself, so the caller's image is changed and returned.
		return imageIn;
	}

}
