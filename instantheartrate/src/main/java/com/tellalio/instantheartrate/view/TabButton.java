/*
 * Tab button that inflates the tabs_button layout and shows its icon and description views.
 * setImageRes and setDescription store each value and push it straight into the matching view. The
 * inflated view is only added as a child during layout, where it is sized to fill the button.
 */
package com.tellalio.instantheartrate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.instantheartrate.R;

public class TabButton extends ViewGroup
{
  /**
   * Root of the inflated layout, created without a parent and attached in onLayout.
   */
  private View parent;
  private String description;
  private int imageRes;
  private TextView descriptionView;
  private ImageView iconView;
  
  public TabButton(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init();

  }

  public TabButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init();
  }

  public TabButton(Context context)
  {
    super(context);
    init();
  }
  
  private void init()
  {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    parent = inflater.inflate(R.layout.tabs_button, null);
    if(parent != null)
    {
      iconView = (ImageView) parent.findViewById(R.id.tabs_button_icon);
      descriptionView = (TextView) parent.findViewById(R.id.tabs_button_description);
    }
    // init runs from the constructors, so imageRes is 0 and description is null here; the setters
    // below update these views.
    iconView.setImageResource(imageRes);
    descriptionView.setText(description);
  }
 
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // The child fills this button, in this button's own coordinates.
    parent.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
    parent.layout(0, 0, right - left, bottom - top);
    // The check keeps later layout passes from adding the same view again.
    if(parent.getParent() == null)
      addView(parent);
  }

  /**
   * Usable from construction on, because init runs in every constructor.
   */
  public void setDescription(String description)
  {
    this.description = description;
    descriptionView.setText(description);
  }
  public void setImageRes(int imageRes)
  {
    this.imageRes = imageRes;
    iconView.setImageResource(imageRes);
  }
  
}
