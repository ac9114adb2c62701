package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

/**
 * Crops the bitmap to the output aspect ratio and rounds its corners, leaving corners square whose
 * flag is false. Corners default to square until setSquareCorners is called.
 */
public class RoundedTransform implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;
    private float radius;
    private boolean squareTopLeft; // if false  the top-left corner will be square 
    private boolean squareTopRight; // if false  the top-right corner will be square 
    private boolean squareBottomLeft; // if false  the bottom-left corner will be square 
    private boolean squareBottomRight; // if false  the bottom-right corner will be square

    /**
     * dp is used as a pixel radius of the output size. ImageLoader passes an already converted
     * pixel value.
     */
    public RoundedTransform(Context context, float dp) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = dp;
    }

    public void setSquareCorners(boolean squareTopLeft, boolean squareTopRight, boolean squareBottomLeft, boolean squareBottomRight) {
        this.squareTopLeft = squareTopLeft;
        this.squareTopRight = squareTopRight;
        this.squareBottomLeft = squareBottomLeft;
        this.squareBottomRight = squareBottomRight;
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get(); // 原图
        int sourceWidth, sourceHeight;
        // Largest centred region of the source with the output's aspect ratio. With a 1000x800
        // source and 200x100 output, the region is 1000x500, offset 150 from the top. Equal output
        // sides take the shorter source side for both.
        if (outWidth > outHeight) {
            sourceWidth = source.getWidth();
            sourceHeight = (int) (sourceWidth * (outHeight / (float) outWidth));
            if (sourceHeight > source.getHeight()) {
                sourceHeight = source.getHeight();
                sourceWidth = (int) (sourceHeight * ((float) outWidth / outHeight));
            }
        } else if (outWidth < outHeight) {
            sourceHeight = source.getHeight();
            sourceWidth = (int) (sourceHeight * (outWidth / (float) outHeight));
            if (sourceWidth > source.getWidth()) {
                sourceWidth = source.getWidth();
                sourceHeight = (int) (sourceWidth * ((float) outHeight / outWidth));
            }
        } else {
            sourceWidth = sourceHeight = Math.min(source.getWidth(), source.getHeight());
        }
        // Radius converted to source pixels. In the example the factor is 500/100, so a 10 px
        // radius becomes 50.
        float radius = this.radius * ((float) sourceHeight / outHeight);
        Bitmap bitmap = bitmapPool.get(sourceWidth, sourceHeight,
                Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap
                    .createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        // Shifting the shader by half the unused source centres the crop; without it the top-left
        // region would be drawn.
        int dx = (source.getWidth() - sourceWidth) / 2;
        int dy = (source.getHeight() - sourceHeight) / 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        // draw  the top-left corner 
        if (!squareTopLeft) {
            // Repaints the rounded corner as a square block using the same shader.
            canvas.drawRect(0, 0, radius, radius, paint);
        }

        // draw  the top-right corner 
        if (!squareTopRight) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }

        // draw  the bottom-left corner 
        if (!squareBottomLeft) {
            canvas.drawRect(0, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }

        // draw  the bottom-right corner 
        if (!squareBottomRight) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }
        return BitmapResource.obtain(bitmap, bitmapPool);

    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        //no-op
    }

}
