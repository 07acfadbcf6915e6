/*
 * Opens a titleless, cancelable dialog built from the personal ingredient layout and used here as
 * a country code prompt. Its text field gets a country code hint. Its card view is wired to a
 * SimCountryClickListener, which gets this listener, the field and the dialog. DevOptionsFragment
 * attaches this listener to the SIM country row and passes in the TextView that shows the current
 * code.
 */
package com.garrivia.japaneserecipes.OtherFragments;

import android.app.Dialog;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.garrivia.japaneserecipes.R;

class CountryCodeDialogListener implements View.OnClickListener {
    final DevOptionsFragment fragment;
    final TextView countryView;

    CountryCodeDialogListener(DevOptionsFragment fragment, TextView countryView) {
        this.fragment = fragment;
        this.countryView = countryView;
    }

    @Override
    public void onClick(View v) {
        // custom dialog
        final Dialog dialog = new Dialog(fragment.getActivity());
        dialog.setCancelable(true);
        // requestWindowFeature must run before setContentView, because Android refuses feature
        // requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.personal_ingredient_dialog);
        final EditText editText = (EditText) dialog
                .findViewById(R.id.editText_import);
        editText.setHint("Enter country code");
        CardView cross = (CardView) dialog.findViewById(R.id.card_view);
        cross.setOnClickListener(new SimCountryClickListener(this, editText, dialog));
        dialog.show();
    }
}
