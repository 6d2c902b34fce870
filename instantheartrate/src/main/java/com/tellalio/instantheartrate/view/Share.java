/*
 * Activity that shows a ShareList for the bpm passed in the "bpm" extra and, once an item is
 * picked, starts that item's sharing intent and closes itself.
 */
package com.tellalio.instantheartrate.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tellalio.instantheartrate.social.ShareList;
import com.tellalio.android.common.Log;

public class Share extends Activity
{
  public static final String EXTRA_BPM = "bpm";
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    ShareList shareList = new ShareList(this);
    // A missing extra is shared as "0".
    shareList.setShareBpm(String.valueOf(getIntent().getIntExtra(EXTRA_BPM, 0)));
    shareList.setOnShareListener(new ShareList.OnShareListener()
    {
      
      @Override
      public void onItemShare(Intent sharingIntent, String shareName, String shareLabel)
      {
        Log.e("onItemShare");
        Share.this.startActivity(sharingIntent);
        Share.this.finish();
      }
    });
    setContentView(shareList);
  }

}
