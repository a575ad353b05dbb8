/*
 * Shows one advertisement full screen with no title bar. It reads a serialized AdvObj from the
 * "adv" extra and loads its large image into the ImageView with Picasso, using default_thumb_img
 * both while loading and on error.
 */
package com.bit.mizzimadailynews;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.bit.mizzimadailynews.object.AdvObj;
import com.squareup.picasso.Picasso;

public class FillScreen extends Activity {

	  @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      setContentView(R.layout.empty);
		  ImageView iv = (ImageView) findViewById(R.id.emptyAdv);
		  AdvObj advObj = (AdvObj) getIntent().getSerializableExtra("adv");
		// A missing "adv" extra gives a null advObj; the NullPointerException from getLargeImage
		// is caught and printed, and the image view keeps what the layout gave it.
		try{
		  Picasso.with(getApplicationContext())
					  .load(advObj.getLargeImage())
					  .placeholder(R.drawable.default_thumb_img)
					  .error(R.drawable.default_thumb_img)
					  .into(iv);
		  }catch(NullPointerException e){
			  e.printStackTrace();
		  }
	   }


}
