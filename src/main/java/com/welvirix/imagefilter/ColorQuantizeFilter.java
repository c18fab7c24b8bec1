/*
 * Posterizes an image in place by snapping each RGB channel of every pixel down to one of a few
 * evenly spaced levels, then returns the same image.
 */
package com.welvirix.imagefilter;

import com.welvirix.util.IImageFilter;
import com.welvirix.util.Image;

public class ColorQuantizeFilter implements IImageFilter {
    
	private float levels = 5;
	
	
	@Override
	public Image process(Image imageIn) {
		for (int x = 0; x < imageIn.getWidth(); x++)
		{
			for (int y = 0; y < imageIn.getHeight(); y++)
			{
				int r = imageIn.getRComponent(x, y);
				int g = imageIn.getGComponent(x, y);
				int b = imageIn.getBComponent(x, y);

				// The channel is scaled to 0..levels, truncated and scaled back: with 5 levels,
				// r=200 gives 200/255*5≈3.92, truncated to 3, then 3/5*255=153.
				float quanR = (int) (r * (1.0f / 255)
						* levels) / levels * 255;
				float quanG = (int) (g * (1.0f / 255)
						* levels) / levels * 255;
				float quanB = (int) (b * (1.0f / 255)
						* levels) / levels * 255;

				// Clamping keeps the int cast within 0..255.
				if (quanR > 255)
				{
					r = 255;
				}
				else if (quanR < 0)
				{
					r = 0;
				}
				else 
				{
					r = (int) quanR;
				}
				
				if (quanG > 255)
				{
					g = 255;
				}
				else if (quanG < 0)
				{
					g = 0;
				}
				else 
				{
					g = (int) quanG;
				}
				
				if (quanB > 255)
				{
					b = 255;
				}
				else if (quanB < 0)
				{
					b = 0;
				}
				else 
				{
					b = (int) quanB;
				}
												
				imageIn.setPixelColor(x, y, r, g, b);
			}
		}

		return imageIn;
	}
}
