/*
 * Click handler that shows one fixed fragment under a fixed tag through MainActivity's static
 * showFragment. It reads the host's support fragment manager at click time and passes false as the
 * last argument; any exception is only printed.
 */
package com.garrivia.japaneserecipes.Activities;

import android.support.v4.app.Fragment;
import android.view.View;

class FragmentOpenListener implements View.OnClickListener {

    private final String tag;
    private final MainActivity host;
    private final Fragment fragment;

    FragmentOpenListener(MainActivity _host, Fragment _fragment, String _tag) {
        this.host = _host;
        this.fragment = _fragment;
        this.tag = _tag;
    }

    @Override
    public void onClick(View v) {
        try {
            MainActivity.showFragment(this.fragment, this.tag, this.host.getSupportFragmentManager(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
