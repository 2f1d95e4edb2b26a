/*
 * Pairs an image URL with the ImageView it is meant for, and both are fixed at construction.
 */
package com.quavorio.picklejobsltd.model;

import android.widget.ImageView;

public class Image
{
	private String imageUrl;
	private ImageView imageView;

	public String getImageUrl()
	{
		return imageUrl;
	}

	public ImageView getImageView()
	{
		return imageView;
	}

	public Image(String url, ImageView imageView)
	{
		super();
		this.imageUrl = url;
		this.imageView = imageView;
	}

}
