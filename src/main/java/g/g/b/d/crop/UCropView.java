/*
 * Inflates a layout holding a crop view and an overlay view and keeps both as final fields. It
 * links them so that whenever the crop view reports a new crop ratio, the overlay takes it as its
 * target aspect ratio and redraws. Both children are configured from one styled attribute set
 * built from the XML attributes.
 */
package g.g.b.d.crop;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixriza.sdk.media.R;
import com.ixriza.sdk.media.crop.CropImageView;

import io.reactivex.annotations.NonNull;

/**
 * Compound View that wraps {@link CropView} and {@link OverlayView}.
 */
public class UCropView extends FrameLayout {

	public final CropView cropImageView;
	public final OverlayView overlayView;

	public UCropView( Context context, AttributeSet attrs ) {
		this( context, attrs, 0 );
	}

	/**
	 * Returning false lets children show their pressed state at once, instead of after the delay
	 * used by scrolling containers.
	 */
	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	public UCropView( Context context, AttributeSet attrs, int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
		LayoutInflater.from( context ).inflate( R.layout.ixriza_im_avatar_ucrop_view, this, true );
		cropImageView = findViewById( R.id.image_view_crop );
		overlayView = findViewById( R.id.view_overlay );

		cropImageView.setCropBoundsChangeListener(new CropImageView.CropBoundsChangeListener() {
			@Override
			public void onCropBoundsChangedRotate(float cropRatio) {
				if (overlayView != null){
					overlayView.setTargetAspectRatio(cropRatio);
					overlayView.postInvalidate();
				}
			}
		});

		// Both children must read the attributes before recycle, since a TypedArray cannot be used
		// once it is recycled.
		TypedArray cropImageAttr = context.obtainStyledAttributes( attrs, R.styleable.ucrop_UCropView );
		overlayView.initAttributes( cropImageAttr );
		cropImageView.initAttributes(cropImageAttr);
		cropImageAttr.recycle();
	}

	/**
	 * @return {@link CropView} - main component for cropping image.
	 */
	@NonNull
	public CropView getCropImageView() {
		return cropImageView;
	}

	/**
	 * @return {@link OverlayView} - a custom view handles drawing overlay and touch events.
	 */
	@NonNull
	public OverlayView getOverlayView() {
		return overlayView;
	}
}
