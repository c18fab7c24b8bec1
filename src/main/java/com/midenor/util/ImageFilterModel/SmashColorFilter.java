package com.midenor.util.ImageFilterModel;

/**
 * Create Smashed Color image filter.
 * 
 */
public class SmashColorFilter implements IImageFilter
{

	/**
	 * Initializes a new instance of the {@link SmashColorFilter} class.
	 */
	public SmashColorFilter()
	{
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
		// create edge detection filter
		ParamEdgeDetectFilter pde = new ParamEdgeDetectFilter();
		pde.K00 = 1;
		pde.K01 = 2;
		pde.K02 = 1;
		pde.Threshold = 0.25f;
		pde.DoGrayConversion = false;
		pde.DoInversion = false;

		// create blender
		ImageBlender ib = new ImageBlender();
		ib.Mode = ImageBlender.BlendMode.LinearLight;
		ib.Mixture = 2.5f;
		// The base layer is a clone, so it is a separate copy from the image handed to the edge
		// filter and blended over.
		return ib.Blend(imageIn.clone(), pde.process(imageIn));
	}

}
