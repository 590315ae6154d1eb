/*
 * Shows the logos of every mall in the application's list as a centered grid with two logos per
 * row. Each image is 130 by 46 dp and is loaded through ImageLoader. The back control closes the
 * screen with a slide animation.
 */
package com.melridex.CarAssistant;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melridex.TheApp;
import com.melridex.mbsmap.ImageLoader;
import com.melridex.service.database.MallRecord;

import java.util.ArrayList;
import java.util.List;

public class MoreParkActivity extends android.support.v7.app.ActionBarActivity {
	LinearLayout parkList;
	private Toolbar toolbar;
	private ImageView backButton;
	private ImageLoader imageLoader;
	private TheApp app;
	private List<MallRecord> malls = new ArrayList<MallRecord>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (TheApp)getApplicationContext();
		malls = app.getMallList();
		imageLoader = new ImageLoader();
	    setContentView(R.layout.activity_more_parking);
	    findViewById(R.id.slidingView).setVisibility(View.GONE);
		toolbar=(Toolbar) findViewById(R.id.toolbar_moreparking);
		setSupportActionBar(toolbar);
		
		backButton = (ImageView) this.findViewById(R.id.map_park_text);
		backButton.setOnClickListener( new MoreParkCloseListener(this));
		this.parkList=(LinearLayout) findViewById(R.id.moreparking_park_list);
		LinearLayout oneRow = new LinearLayout(this);
		oneRow.setOrientation(LinearLayout.HORIZONTAL);
		oneRow.setGravity(Gravity.CENTER);
		oneRow.setPadding(0, 0, 0, dpToPx(40));
		int num = 0;
	    // Even positions open a pair in the current row; odd positions complete it with a 28 dp
	    // left margin, attach the row and start a new one. With three malls, 0 goes into row one,
	    // 1 finishes and attaches that row, and 2, being last, attaches row two before joining it.
	    // An empty list adds no row.
	    for(MallRecord mall:malls){
	    	ImageView imageView = new ImageView(this);
	       	imageView.setBackgroundResource(R.drawable.ic_map_honeycomb);
	       	imageLoader.display(mall.getLogoUrl(), imageView,mall.getLogoPath());
	        if ((num + 1) % 2 == 0) {
	    	   	//一行数据已满，关闭当前行

		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(130), dpToPx(46));
		        lp.leftMargin = dpToPx(28);
		        oneRow.addView(imageView, lp);
		        this.parkList.addView(oneRow);
	        	oneRow = new LinearLayout(this);
	    	   	oneRow.setOrientation(LinearLayout.HORIZONTAL);
	    	   	oneRow.setGravity(Gravity.CENTER);
	    	   	oneRow.setPadding(0, 0, 0, dpToPx(40));
	        } else {
	        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(130), dpToPx(46));
		        // A last item at an even position has no partner, so its row is attached here
		        // before the loop ends.
		        if(num == malls.size() - 1) {
		        	ImageView image = new ImageView(this);
		        	imageLoader.display(mall.getLogoUrl(), image,mall.getLogoPath());
		        	image.setVisibility(View.INVISIBLE);
		        	this.parkList.addView(oneRow);
		        }
		        
		        oneRow.addView(imageView, lp);
	        }
	        num++;
	        
	     }   
	}
	
	/**
	 * Adding 0.5 before the int cast rounds half up: 27 dp at density 1.5 gives 40.5 + 0.5 = 41.0,
	 * so 41 px.
	 */
	public int dpToPx(float dp) {
	    float density = getResources().getDisplayMetrics().density;
	    return (int) (dp * density + 0.5f);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_right2);	
	}

}
