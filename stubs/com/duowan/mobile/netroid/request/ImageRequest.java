// Stand-in for Netroid's ImageRequest (com.duowan.mobile.netroid.request): decodes the answer into a Bitmap,
// scaled down to fit maxWidth x maxHeight when given.
package com.duowan.mobile.netroid.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;

import java.io.IOException;

public class ImageRequest extends Request<Bitmap> {
    private final int mMaxWidth;
    private final int mMaxHeight;

    public ImageRequest(String url, int maxWidth, int maxHeight) {
        super(Method.GET, url, null);
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    public Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (mMaxWidth > 0 || mMaxHeight > 0) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
            int scale = 1;
            while ((mMaxWidth > 0 && options.outWidth / (scale * 2) >= mMaxWidth)
                    || (mMaxHeight > 0 && options.outHeight / (scale * 2) >= mMaxHeight)) {
                scale *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length, options);
        if (bitmap == null) {
            return Response.error(new ParseError(new IOException("not an image: " + getUrl())));
        }
        return Response.success(bitmap, response);
    }
}
