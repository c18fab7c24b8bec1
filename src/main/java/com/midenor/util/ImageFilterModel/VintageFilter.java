package com.midenor.util.ImageFilterModel;

/**
 * Vintage image filter.
 *
 */
public class VintageFilter implements IImageFilter
{

	/**
	 * Initializes a new instance of the <see cref="VintageFilter"/> class.
	 */
	public VintageFilter()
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
		// create gradient map filter
		GradientMapFilter gmf = new GradientMapFilter(Gradient.BlackSepia());
		gmf.ContrastFactor = 0.15f;
		// create blender
		ImageBlender ib = new ImageBlender();
		ib.Mixture = 0.7f;
		ib.Mode = ImageBlender.BlendMode.Overlay;
		// gradient
		Image image = ib.Blend(imageIn.clone(), gmf.process(imageIn));

		VignetteFilter vigette = new VignetteFilter();
		vigette.Size = 0.7f;
		// The vignette darkens the blended copy in place, so the result is that blend with darker
		// edges.
		return vigette.process(image);
	}

}
