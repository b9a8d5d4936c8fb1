/*
 * Starts Picasso loads that fall back to a drawable when the image source is empty or missing.
 */
package com.evrelio.android.app.helper;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.renrelix.android.fw2.utils.CommonUtils;
import com.evrelio.android.app.R;

import java.io.File;

public final class PicassoHelper
{
	public static RequestCreator load(Context context, String imageUrl)
	{
		if (CommonUtils.isEmpty(imageUrl))
		{
			// An empty URL loads the default header drawable through the overload below.
			return load(context, R.drawable.ic_header_default, imageUrl);
		}
		return Picasso.with(context).load(imageUrl);
	}

	public static RequestCreator load(Context context, int errorRes, String imageUrl)
	{
		if (CommonUtils.isEmpty(imageUrl))
		{
			return Picasso.with(context).load(errorRes);
		}
		return Picasso.with(context).load(imageUrl);
	}

	public static RequestCreator load(Context context, File file)
	{
		// A missing file loads the default header drawable; file must not be null.
		if (!file.exists())
		{
			return Picasso.with(context).load(R.drawable.ic_header_default);
		}
		return Picasso.with(context).load(file);
	}

}
