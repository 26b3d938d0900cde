/*
 * Shows a modal list of string options as borderless, centred radio buttons in a dialog. Clicking
 * a checked option sends its text to the caller's Handler under the key "value" and closes the
 * dialog. The description line is shown only when one is given.
 */
package ru.quasavia.sdk.view.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.quasavia.sdk.R;
import ru.quasavia.sdk.utils.SysTools;

public class Chooser {

	/**
	 * Shared by all callers, so each show call replaces it. The click listener dismisses whichever
	 * dialog the field holds at the time of the click.
	 */
	private static Dialog dialog;

    public static void show(final Context context, ArrayList<String> values, String description, final Handler okHandler){
        dialog = new Dialog(context, R.style.Theme_CustomDialog);
        dialog.setContentView(R.layout.dialog_chooser);
        final	RadioGroup radioGroup = dialog.findViewById(R.id.radiobuttons);

        radioGroup.setOrientation(LinearLayout.VERTICAL);
        View.OnClickListener rblistener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				  // The click is acted on only when the clicked button is the group's checked one.
				  // clearCheck then resets the group so no option stays marked.
				  if(view.getId() == radioGroup.getCheckedRadioButtonId()){
					  radioGroup.clearCheck();

					  // A null handler still lets the dialog close, but no choice is reported.
					  if(okHandler != null)
						  okHandler.sendMessage(SysTools.get("value",view.getTag().toString()));

					  dialog.dismiss();
				   }
			}
        };
		for(String s : values){
              RadioButton b = new RadioButton(context);
              b.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
              b.setButtonDrawable(android.R.color.transparent);
              b.setGravity(Gravity.CENTER);
              b.setBackgroundResource(R.drawable.list_item_selector);
              b.setPadding(
            		  (int)context.getResources().getDimension(R.dimen.padding_medium),
            		  (int)context.getResources().getDimension(R.dimen.padding_medium),
            		  (int)context.getResources().getDimension(R.dimen.padding_medium),
            		  (int)context.getResources().getDimension(R.dimen.padding_medium));
              b.setTextColor(context.getResources().getColor(R.color.text_gray));

              b.setOnClickListener(rblistener);
              // The tag holds the option string that is sent back on click, independently of the
              // displayed text.
              b.setTag(s);
              radioGroup.addView(b);
              b.setText(s);
          }
		TextView tv = dialog.findViewById(R.id.chooser_description);
		// If either the view or the description is missing, the description keeps the visibility
		// set in the layout.
		if(tv != null && description != null){
			tv.setText(description);
			tv.setVisibility(View.VISIBLE);
        }
        // No value is preselected, and an empty list gives a dialog with no options.
        dialog.show();
    }
}
