/*
 * Lists strings, each with a switch whose state lives in a caller-supplied Boolean array at the
 * same index. getView binds the text and switch, and the switch listener writes each user change
 * back into that array, which getCheckList returns so the caller can read the choices.
 */
package com.zalnenor.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zalnenor.app.R;

import java.util.List;

public class UAListAdapter extends ArrayAdapter<String> {
  
  private final List<String> values;
  /**
   * Indexed by list position; it must be at least as long as values and hold no nulls, since
   * setChecked unboxes each element.
   */
  private Boolean[] checkList;

  private StateListDrawable thumbStates;
  
  public UAListAdapter(Context context, List<String> values, Boolean[] checkList) {
    super(context, R.layout.list_ua_item, values);
    this.values = values;
    this.checkList = checkList;

    thumbStates = new StateListDrawable();
    thumbStates.addState(new int[] {android.R.attr.state_checked }, new ColorDrawable(Color.RED));
    thumbStates.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(Color.GREEN));
    thumbStates.addState(new int[] { }, new ColorDrawable(Color.YELLOW));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.list_ua_item, null, true);
      
      holder = new ViewHolder((TextView) convertView.findViewById(R.id.text_view), (Switch) convertView.findViewById(R.id.switch_view));
      convertView.setTag(holder);
    }else {
      // A recycled row always carries the holder set when it was inflated.
      holder = (ViewHolder) convertView.getTag();
    }

    holder.textView.setText(values.get(position));
    
    // detach the recycled view's listener so setChecked doesn't write into the previous row's state
    holder.switchView.setOnCheckedChangeListener(null);
    holder.switchView.setChecked(checkList[position]);
    // The position is stored on the switch because the view is reused; the listener reads it at
    // click time, so it always writes the row currently shown.
    holder.switchView.setTag(position);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
    }
    
    holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (Integer)buttonView.getTag();
        
        // Writes into the shared array in place, so getCheckList reflects the change with no
        // separate save step.
        checkList[position] = isChecked;
        Log.d("AppTest", "UAListAdapter -> isChecked["+position+"]: "+isChecked);
      }
    });

    return convertView;
  }

  private class ViewHolder {
    public TextView textView;
    public Switch switchView;

    private ViewHolder(TextView textView, Switch switchView) {
      this.textView = textView;
      this.switchView = switchView;
    }
  }
  
  public Boolean[] getCheckList(){
    // The same array given to the constructor, not a copy.
    return checkList;
  }
}
