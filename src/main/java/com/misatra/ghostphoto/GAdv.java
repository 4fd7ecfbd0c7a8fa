/*
 * Loads Google Mobile Ads for an Activity: an interstitial that reloads itself whenever it is
 * closed, and the banner in the activity's layout. Both are built with the test device IDs listed
 * in resources. The constructor does all the loading, so it must receive an Activity whose content
 * view already contains the banner. showAD then shows the interstitial after a delay.
 */
package com.misatra.ghostphoto;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

 public class GAdv extends Application {

		 private static String TAG = "GAdv";
		 private Context myActivity;
		   Activity activity;
		 public InterstitialAd interstitial;
		    public GAdv(Context ctx) {
		       
		      
		       
		        myActivity = ctx;
		        // The cast fails for a context that is not an Activity, and the activity is needed
		        // to look up the banner view.
		        activity = (Activity)ctx;
		         interstitial = new InterstitialAd(myActivity);
		         
		          interstitial.setAdUnitId(myActivity.getString(R.string.adv_inter));
		          AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		          String[] devices = myActivity.getResources().getStringArray(R.array.devices_id);
		          int i ;
		          // Each listed device ID is registered as a test device; an empty array adds
		          // none.
		          for(i=0;i<devices.length;i++)
		        	  adRequestBuilder.addTestDevice(devices[i]);
		         final AdRequest adRequest = adRequestBuilder.build();
		              
		        
		        
		          interstitial.setAdListener(new AdListener() {
		            public void onAdLoaded() {
		                  
		            }
		            // Reloading with the same request on close keeps an interstitial ready for the
		            // next showAD.
		            public void onAdClosed() {
		            	interstitial.loadAd(adRequest);
		            }
		          });
		         
		          interstitial.loadAd(adRequest);
		          
		          // findViewById returns null unless the layout containing adv_bottom is already
		          // set, and loadAd would then fail.
		          AdView mAdView = (AdView) activity.findViewById(R.id.adv_bottom);
		          AdRequest.Builder adRequestBuilder2 = new AdRequest.Builder();
		          for(i=0;i<devices.length;i++)
		        	  adRequestBuilder2.addTestDevice(devices[i]);
		         final AdRequest adRequest2 = adRequestBuilder2.build();
		          mAdView.loadAd(adRequest2);
		          
		          
		        
		    }
		    
		   
		   /**
		    * The ad is shown after delayMillis, only if it has loaded by then; otherwise nothing
		    * happens.
		    */
		   public void  showAD(int delayMillis)
		   {
			   // The Handler binds to the calling thread's Looper, so showAD needs a thread that
			   // has one, such as the main thread.
			   android.os.Handler handler = new android.os.Handler();
			    handler.postDelayed(new Runnable() {
			       public void run() {
			    	   if (interstitial != null && interstitial.isLoaded())
			      		{
			      			interstitial.show();

			      		}
			    		
			    	
			      
			       }
			    }, delayMillis);
		   }
   }
