/*
 * Restyles each row after SimpleAdapter has bound its text. It colours the main text's background
 * by line name and picks text size and colour from the row position and which of the three texts
 * are empty. It also shows a toggle or a checkbox, depending on Global.SpAdapterCallingActivity,
 * and sets it from the row's on/off text. When the user flips that control, the change is written
 * to Global.lineinclusion and Global.linesExcluded (toggle) or to Global.linefiltration and
 * Global.routesLinesExcl (checkbox). Global.SpAdapterCallingActivity must hold the right screen
 * name before the list binds, because every getView call reads it.
 */
package com.norlarix.parismetro;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.List;

public class SpAdapter extends SimpleAdapter{
	
	private Context myContext;
	/**
	 * Taken from the main text of the first row bound, before this method has changed any colour.
	 * It is reused to restore the default colours on rows whose views are recycled.
	 */
	ColorStateList textCols;

	public SpAdapter(Context context, List<HashMap<String, String>> l, int resource, String[] from, int[] to) {
		super(context, l, resource, from, to);
		myContext = context;
	}
	
    @Override   
    public View getView (final int position, View convertView, ViewGroup parent) {   
        // The base class copies this row's "from" keys into the "to" views, so the texts read
        // below are this row's data. The view may be a recycled one, so every style set below has
        // to be reset on each call.
        View vi = super.getView(position, convertView, parent);   

        TextView mainText = (TextView) vi.findViewById(R.id.line);
        TextView fromText = (TextView) vi.findViewById(R.id.fnam);
        TextView toText = (TextView) vi.findViewById(R.id.tnam);
		TextView onofftxt = (TextView) vi.findViewById(R.id.onofftext);
	    ToggleButton onofftoggle = (ToggleButton) vi.findViewById(R.id.onoff);
        CheckBox onoffcheck = (CheckBox) vi.findViewById(R.id.checkBox);

        if (textCols == null) {
            textCols = mainText.getTextColors();
        }

        // A recycled view keeps its previous row's background, so a name that matches none of the
        // tests below would otherwise show a stale line colour.
        mainText.setBackgroundColor(Color.TRANSPARENT);
        // Row 0 gets the captured default colours and later rows get white. The header and
        // empty-text rules further down can still override this.
        if (position > 0) {
            mainText.setTextColor(myContext.getResources().getColor(R.color.white));
        }
        else {
            mainText.setTextColor(textCols);
        }
        fromText.setBackgroundColor(Color.TRANSPARENT);
        toText.setBackgroundColor(Color.TRANSPARENT);

        String name = mainText.getText().toString();
        String fromName = fromText.getText().toString();
        String toName = toText.getText().toString();

    	if (name.equals("Line 1")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L1));
    	}
    	if (name.equals("Line 2")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L2));
    	}
    	if (name.equals("Line 3")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L3));
    	}
    	if (name.equals("Line 3bis")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L3b));
    	}
    	if (name.equals("Line 4")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L4));
    	}
    	if (name.equals("Line 5")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L5));
    	}
    	if (name.equals("Line 6")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L6));
    	}
    	if (name.equals("Line 7")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L7));
    	}
    	if (name.equals("Line 7bis")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L7b));
    	}
    	if (name.equals("Line 8")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L8));
    	}
    	if (name.equals("Line 9")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L9));
    	}
    	if (name.equals("Line 10")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L10));
    	}
    	if (name.equals("Line 11")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L11));
    	}
    	if (name.equals("Line 12")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L12));
    	}
    	if (name.equals("Line 13")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L13));
    	}
    	if (name.equals("Line 14")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.L14));
    	}
   	
    	if (name.equals("RER A")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.RA));
    	}
    	if (name.equals("RER B")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.RB));
    	}
    	if (name.equals("RER C")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.RC));
    	}
    	if (name.equals("RER D")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.RD));
    	}
    	if (name.equals("RER E")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.RE));
    	}
    	if (name.equals("Orlyval")) {
    		mainText.setBackgroundColor(myContext.getResources().getColor(R.color.OV));
    	}
    	
    	// Outside the two filter screens, row 0 is a header drawn medium in the default colours.
    	// On the filter screens row 0 falls through to the same rules as every other row.
    	if (position == 0 && (!Global.SpAdapterCallingActivity.equals("FilterLines") && !Global.SpAdapterCallingActivity.equals("InPlaceFilterLines"))){
    		mainText.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
            mainText.setTextColor(textCols);
    	} else {
    		// Any row with an empty name and a non-empty from text gets the back colour on all
    		// three texts, even where a line colour was set above for row 0.
    		if (name.equals("") && !fromName.equals("")) {
    			mainText.setBackgroundColor(myContext.getResources().getColor(R.color.back));
    			fromText.setBackgroundColor(myContext.getResources().getColor(R.color.back));
    			toText.setBackgroundColor(myContext.getResources().getColor(R.color.back));
    			mainText.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
        	}     	
    		if (!name.equals("") && !fromName.equals(""))  {
    			mainText.setTextAppearance(myContext, android.R.style.TextAppearance_Small);
    			mainText.setTextColor(myContext.getResources().getColor(R.color.white));
        	}
    		if (!name.equals("") && toName.equals(""))  { 
    			mainText.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
    			mainText.setTextColor(myContext.getResources().getColor(R.color.white));
        	}
    	}
        // Any on/off text other than exactly "OFF" checks the control, including an empty text.
        String onofftxtval = onofftxt.getText().toString();
    	// On any other calling screen neither branch runs, and the controls' visibility is left
    	// unchanged.
    	if (Global.SpAdapterCallingActivity.equals("FilterLines")){
    		onofftoggle.setVisibility(View.VISIBLE);
    		onoffcheck.setVisibility(View.GONE);
    		if (onofftxtval.equals("OFF")) {
    			onofftoggle.setChecked(false);
    		} else {
    			onofftoggle.setChecked(true);
    		}
    	}
    	if (Global.SpAdapterCallingActivity.equals("InPlaceFilterLines")){
    		onofftoggle.setVisibility(View.GONE);
    		onoffcheck.setVisibility(View.VISIBLE);
    		if (onofftxtval.equals("OFF")) {
    			onoffcheck.setChecked(false);
    		} else {
    			onoffcheck.setChecked(true);
    		}
    	}

         // A listener left on a recycled row from an earlier call still fires for the setChecked
         // calls above. Comparing against the row's on/off text stops that from changing data, as
         // long as the text is exactly "ON" or "OFF"; each change is written back into that text.
         onofftoggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
 			// Both fields are overwritten on every callback, so they carry nothing from one change
 			// to the next.
 			String currentonoff = "";
 			String wasonoff = "";
         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        	 if (buttonView.isChecked()) {
        		 currentonoff = "ON";
 			} else {
 				currentonoff = "OFF";
 			}
        	 // The row is reached through the button's parent, so the toggle must sit directly in
        	 // the row beside fnam and onofftext. The line is keyed by the fnam text rather than
        	 // by position, which stays correct on a recycled row.
        	 View linesview = (View) buttonView.getParent();
        	 TextView t = (TextView) linesview.findViewById(R.id.fnam);
 			 String l = t.getText().toString();
             t = (TextView) linesview.findViewById(R.id.onofftext);
             wasonoff = t.getText().toString();
 			if (!currentonoff.equals(wasonoff)) {
 				// Every entry whose "line" equals the key gets the new include value and is marked
 				// "Y". The contains checks keep each line at most once in linesExcluded.
 				if (Global.lineinclusion != null && Global.lineinclusion.size() > 0) {
 					int x = Global.lineinclusion.size();
 					HashMap<String, String> line = new HashMap<String, String>();
 					for (int i = 0; i < x; i++) {
 						line = Global.lineinclusion.get(i);
 						if (line.get("line").equals(l)){
 							line.put("include", currentonoff);
 							line.put("changed", "Y");
                             if (currentonoff.equals("OFF") && !Global.linesExcluded.contains(l)){
                                 Global.linesExcluded.add(l);
                             }
                             if (currentonoff.equals("ON") && Global.linesExcluded.contains(l)){
                                 Global.linesExcluded.remove(l);
                            }
 						}
 					}
 				}
 				// The toast shows at most once while Global.toastFilterOnce is empty, since it is
 				// then set to "done", and only when toasts are switched on.
 				if (Global.toggleToast.equals("ON") && Global.toastFilterOnce.equals("")) {
                     Toast toastFilter = Toast.makeText(myContext,
                             myContext.getResources().getString(R.string.filterToast1) +
                                     String.format(myContext.getResources().getString(R.string.filterToast2), myContext.getResources().getString(R.string.filterSave)),
                             Toast.LENGTH_SHORT);
                     toastFilter.show();
 					Global.toastFilterOnce = "done";
 				} 
 				// Writing the new state into the row's text makes a repeat of the same state a
 				// no-op at the comparison above. It also makes the next bind of this row show that
 				// state.
 				t.setText(currentonoff);
 			}
         }
         });
        // Follows the toggle's flow but updates Global.linefiltration and Global.routesLinesExcl,
        // with no toast. Both listeners are attached on every bind, whichever control is visible.
        onoffcheck.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            String currentonoff = "";
            String wasonoff = "";
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    currentonoff = "ON";
                } else {
                    currentonoff = "OFF";
                }
                View linesview = (View) buttonView.getParent();
                TextView t = (TextView) linesview.findViewById(R.id.fnam);
                String l = t.getText().toString();
                t = (TextView) linesview.findViewById(R.id.onofftext);
                wasonoff = t.getText().toString();
                if (!currentonoff.equals(wasonoff)) {
                    if (Global.linefiltration != null && Global.linefiltration.size() > 0) {
                        int x = Global.linefiltration.size();
                        HashMap<String, String> line = new HashMap<String, String>();
                        for (int i = 0; i < x; i++) {
                            line = Global.linefiltration.get(i);
                            if (line.get("line").equals(l)){
                                line.put("include", currentonoff);
                                line.put("changed", "Y");
                                if (currentonoff.equals("OFF") && !Global.routesLinesExcl.contains(l)){
                                    Global.routesLinesExcl.add(l);
                                }
                                if (currentonoff.equals("ON") && Global.routesLinesExcl.contains(l)){
                                    Global.routesLinesExcl.remove(l);
                                }
                            }
                        }
                    }
                    t.setText(currentonoff);
                }
            }
        });
        return vi;   
    }   

}
