package com.midenor.util.ImageFilterModel;

/**
 * Palette class.
 *
 */
public class Palette
{

	/**
	 * The length.
	 *  
	 */
	public int Length;

	/**
	 * Red components.
	 *  
	 */
	public int[] Red;

	/**
	 * Green components.
	 *  
	 */
	public int[] Green;

	/**
	 * Blue components.
	 *  
	 */
	public int[] Blue;

	/**
	 * Initializes a new instance of the <see cref="Palette"/> class.
	 * 
	 * @param length The length.
	 */
	public Palette(int length)
	{
		// Red, Green and Blue each get exactly length entries, so Length matches the array sizes
		// after construction.
		Length = length;
		this.Red = new int[length];
		this.Green = new int[length];
		this.Blue = new int[length];

	}

}
