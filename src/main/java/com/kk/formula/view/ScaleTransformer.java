/*
 * Page transformer that shrinks pages as they move off centre and never goes below the floor scale
 * given to the constructor.
 */
package com.kk.formula.view;

import android.view.View;

public class ScaleTransformer extends PageTransformer {

	private float scale;
	
	public ScaleTransformer(float scale) {
		this.scale = scale;
	}
	
	@Override
	protected void transform(View view, float position) {
		transformPage(view, position);
	}

	@Override
	public void transformPage(View view, float position) {
		  // For example, with scale 0.8, position -0.1 gives 0.9 and -0.5 clamps to 0.8. The right
		  // side mirrors this with 1 - position. Positions outside -1..1 leave the scale
		  // unchanged.
		  if (position >= -1 && position <= 0) {
	            if (position > scale - 1) {
                	 view.setScaleX(1 + position);
	                 view.setScaleY(1 + position);  
	            } else {
	                view.setScaleX(scale);
	                view.setScaleY(scale);
	            }
	       } else if (position > 0 && position <= 1) {
	            if (position < 1 - scale) {
	                view.setScaleX(1 - position);
	                view.setScaleY(1 - position);
	            } else {
	                view.setScaleX(scale);
	                view.setScaleY(scale);
	            }
	        }
    }
}
